/*
 * Manages player statistics on top of the StorageManager's cached PlayerStats objects. Kill,
 * death, edit and reset operations update those objects and save them. Each of them then
 * invalidates the leaderboard cache, which a delayed asynchronous task rebuilds. A rebuild sorts
 * one snapshot of every cached player once per supported stat, and stores both the ordered list
 * and a player-to-rank map. Rank and top-player lookups read those stored maps. They rebuild
 * synchronously only when nothing has been built yet.
 */
package org.brisaTor.aceCombat.stats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.brisaTor.aceCombat.config.ConfigManager;
import org.brisaTor.aceCombat.database.StorageManager;

public class StatsManager {

    private final StorageManager storageManager;
    private final EloCalculator eloCalculator;
    private final ConfigManager configManager;
    private final JavaPlugin plugin;

    // leaderboard cache
    private volatile boolean leaderboardDirty = true;
    /**
     * Guarantees at most one pending rebuild task, however many changes arrive during the delay.
     */
    private final AtomicBoolean rebuildScheduled = new AtomicBoolean(false);

    /**
     * Keyed by lowercase stat name, each list sorted highest first. A rebuild replaces whole
     * entries, so a reader holds either the old list or the new one.
     */
    private final Map<String, List<PlayerStats>> cachedLeaderboards = new ConcurrentHashMap<>();
    // precomputed ranks per stat
    private final Map<String, Map<UUID, Integer>> cachedRanks = new ConcurrentHashMap<>();

    /**
     * Both spellings of best killstreak get their own entries, so lookups by either name succeed.
     */
    private static final List<String> SUPPORTED_STATS = List.of(
            "kills", "deaths", "killstreak", "bestkillstreak", "best_killstreak",
            "elo", "kdr", "playtime"
    );

    /**
     * 300 ticks is 15 seconds at the server's normal 20 ticks per second. It batches bursts of
     * kills into one rebuild.
     */
    private static final int REBUILD_DELAY_TICKS = 300;

    public StatsManager(StorageManager storageManager, EloCalculator eloCalculator, ConfigManager configManager, JavaPlugin plugin) {
        this.storageManager = storageManager;
        this.eloCalculator = eloCalculator;
        this.configManager = configManager;
        this.plugin = plugin;

        // Builds the first leaderboards off the main thread as soon as the manager exists.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, this::rebuildLeaderboardCache);
    }

    private void invalidateLeaderboardCache() {
        leaderboardDirty = true;
        scheduleAsyncRebuild();
    }

    private void scheduleAsyncRebuild() {
        // Only the caller that flips the flag from false to true schedules a task; later
        // invalidations simply mark the cache dirty.
        if (rebuildScheduled.compareAndSet(false, true)) {
            Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, () -> {
                // The flag is cleared even when a sort throws, so later changes can still
                // schedule a rebuild.
                try {
                    rebuildLeaderboardCache();
                } finally {
                    rebuildScheduled.set(false);
                    // if another change came in while we were rebuilding, schedule again
                    if (leaderboardDirty) {
                        // Starts a new delayed rebuild for changes that arrived after the snapshot
                        // was taken.
                        invalidateLeaderboardCache();
                    }
                }
            }, REBUILD_DELAY_TICKS);
        }
    }

    private void rebuildLeaderboardCache() {
        // Cleared before the snapshot is taken, so a change made during the rebuild leaves the
        // cache dirty and schedules another.
        leaderboardDirty = false;
        // Copies the cached stats once, so every stat is ranked from the same player set.
        List<PlayerStats> all = new ArrayList<>(storageManager.getAllCachedStats());

        for (String stat : SUPPORTED_STATS) {
            // Each stat sorts its own copy, leaving the shared snapshot and the other lists
            // untouched.
            List<PlayerStats> sorted = new ArrayList<>(all);

            switch (stat) {
                // Comparators take b before a to sort descending; List.sort is stable, so ties
                // keep snapshot order.
                case "kills" -> sorted.sort((a, b) -> Integer.compare(b.getKills(), a.getKills()));
                case "deaths" -> sorted.sort((a, b) -> Integer.compare(b.getDeaths(), a.getDeaths()));
                case "killstreak" -> sorted.sort((a, b) -> Integer.compare(b.getKillstreak(), a.getKillstreak()));
                case "bestkillstreak", "best_killstreak" ->
                        sorted.sort((a, b) -> Integer.compare(b.getBestKillstreak(), a.getBestKillstreak()));
                case "elo" -> sorted.sort((a, b) -> Integer.compare(b.getElo(), a.getElo()));
                case "kdr" -> sorted.sort((a, b) -> Double.compare(b.getKdr(), a.getKdr()));
                // Playtime ranks include live session seconds, because getPlaytime adds the open
                // session.
                case "playtime" -> sorted.sort((a, b) -> Long.compare(b.getPlaytime(), a.getPlaytime()));
                default -> { }
            }

            cachedLeaderboards.put(stat, sorted);

            // precompute ranks
            Map<UUID, Integer> rankMap = new HashMap<>(sorted.size() * 2);
            for (int i = 0; i < sorted.size(); i++) {
                // Ranks are 1-based positions, so the first player in the sorted list gets rank 1
                // and the fifth gets rank 5. Tied players still get distinct ranks.
                rankMap.put(sorted.get(i).getUuid(), i + 1);
            }
            cachedRanks.put(stat, Collections.unmodifiableMap(rankMap));
        }
    }

    public PlayerStats loadStats(UUID uuid, String playerName) {
        PlayerStats stats = storageManager.loadStats(uuid, playerName);
        if (stats != null) {
            // Starts counting session playtime from the moment the stats are loaded.
            stats.startSession();
        }
        // Invalidates even when no stats were loaded, so a newly joined player appears on
        // leaderboards after the next rebuild.
        invalidateLeaderboardCache();
        return stats;
    }

    public PlayerStats getStats(UUID uuid) {
        if (uuid == null) return null;
        // Passes no name, so lookups by UUID only.
        return storageManager.getOrLoadStats(uuid, null);
    }

    public void recordKill(UUID killerUUID, UUID victimUUID) {
        if (!configManager.isStatsEnabled()) return;

        PlayerStats killerStats = getStats(killerUUID);
        PlayerStats victimStats = getStats(victimUUID);
        if (killerStats == null || victimStats == null) return;

        killerStats.incrementKills();
        victimStats.incrementDeaths();

        // calculateChange also returns 0 when Elo is off, so this check only avoids the work.
        if (configManager.isEloEnabled()) {
            int[] changes = eloCalculator.calculateDuelChanges(
                    killerStats.getElo(), victimStats.getElo());
            // setElo clamps at zero, so a loser near zero keeps a rating of 0 rather than going
            // negative.
            killerStats.setElo(killerStats.getElo() + changes[0]);
            victimStats.setElo(victimStats.getElo() + changes[1]);
        }

        killerStats.setDirty(true);
        victimStats.setDirty(true);
        storageManager.saveStats(killerStats);
        storageManager.saveStats(victimStats);

        invalidateLeaderboardCache();
    }

    public void recordDeath(UUID playerUUID) {
        if (!configManager.isStatsEnabled()) return;
        PlayerStats stats = getStats(playerUUID);
        if (stats == null) return;

        stats.incrementDeaths();
        stats.setDirty(true);
        storageManager.saveStats(stats);
        invalidateLeaderboardCache();
    }

    public int getKillstreak(UUID uuid) {
        PlayerStats stats = getStats(uuid);
        return stats != null ? stats.getKillstreak() : 0;
    }

    public int getKills(UUID uuid) {
        PlayerStats stats = getStats(uuid);
        return stats != null ? stats.getKills() : 0;
    }

    public int getDeaths(UUID uuid) {
        PlayerStats stats = getStats(uuid);
        return stats != null ? stats.getDeaths() : 0;
    }

    public int getElo(UUID uuid) {
        PlayerStats stats = getStats(uuid);
        // A player with no stats reports the configured starting rating, not 0.
        return stats != null ? stats.getElo() : configManager.getStartElo();
    }

    public int getBestKillstreak(UUID uuid) {
        PlayerStats stats = getStats(uuid);
        return stats != null ? stats.getBestKillstreak() : 0;
    }

    public double getKdr(UUID uuid) {
        PlayerStats stats = getStats(uuid);
        return stats != null ? stats.getKdr() : 0.0;
    }

    public long getPlaytime(UUID uuid) {
        PlayerStats stats = getStats(uuid);
        return stats != null ? stats.getPlaytime() : 0L;
    }

    /**
     * Examples: 59 → "59s", 3725 → "1h 2m" (seconds are dropped from one hour up), 90061 → "1d 1h
     * 1m".
     */
    public String formatPlaytime(long totalSeconds) {
        if (totalSeconds < 60) {
            return totalSeconds + "s";
        }

        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;

        if (minutes < 60) {
            return minutes + "m " + seconds + "s";
        }

        long hours = minutes / 60;
        minutes = minutes % 60;

        if (hours < 24) {
            return hours + "h " + minutes + "m";
        }

        long days = hours / 24;
        hours = hours % 24;

        return days + "d " + hours + "h " + minutes + "m";
    }

    public boolean editPlayerStat(UUID uuid, String statName, String operation, int value) {
        if (!configManager.isStatsEnabled() || uuid == null) return false;

        PlayerStats stats = storageManager.getOrLoadStats(uuid, null);
        if (stats == null) return false;

        // Only "bestkillstreak" is accepted here; the underscore spelling returns false.
        switch (statName.toLowerCase()) {
            case "kills" -> {
                int current = stats.getKills();
                int newValue = computeNewValue(current, operation, value);
                stats.setKills(newValue);
            }
            case "deaths" -> {
                int current = stats.getDeaths();
                int newValue = computeNewValue(current, operation, value);
                stats.setDeaths(newValue);
            }
            case "killstreak" -> {
                int current = stats.getKillstreak();
                int newValue = computeNewValue(current, operation, value);
                stats.setKillstreak(newValue);
            }
            case "bestkillstreak" -> {
                int current = stats.getBestKillstreak();
                int newValue = computeNewValue(current, operation, value);
                stats.setBestKillstreak(newValue);
            }
            case "elo" -> {
                int current = stats.getElo();
                int newValue = computeNewValue(current, operation, value);
                stats.setElo(newValue);
            }
            case "playtime" -> {
                long current = stats.getPlaytime();
                // The current value includes live session seconds and is capped to the int range
                // before the arithmetic. setPlaytime then restarts the session clock, so those
                // live seconds are not counted twice.
                long newValue = computeNewValue((int) Math.min(Integer.MAX_VALUE, current), operation, value);
                stats.setPlaytime(newValue);
            }
            default -> {
                return false;
            }
        }

        stats.setDirty(true);
        storageManager.saveStats(stats);
        invalidateLeaderboardCache();
        return true;
    }

    public boolean clearPlayerStats(UUID uuid) {
        if (!configManager.isStatsEnabled() || uuid == null) return false;
        PlayerStats stats = storageManager.getOrLoadStats(uuid, null);
        if (stats != null) {
            // Resets to the configured starting rating rather than the fixed default of 1000.
            stats.reset(configManager.getStartElo());
            storageManager.saveStats(stats);
            invalidateLeaderboardCache();
            return true;
        }
        return false;
    }

    public void clearAllStats() {
        if (!configManager.isStatsEnabled()) return;

        // Resets and saves every cached player first, then calls deleteAllPlayerData on storage.
        for (PlayerStats stats : storageManager.getAllCachedStats()) {
            stats.reset(configManager.getStartElo());
            storageManager.saveStats(stats);
        }
        storageManager.deleteAllPlayerData();
        invalidateLeaderboardCache();
    }

    public int getPlayerRank(String stat, UUID uuid) {
        if (!configManager.isStatsEnabled() || uuid == null) return -1;

        // Rebuilds inline only when no ranks exist at all; otherwise an existing rank map may lag
        // behind recent changes until the scheduled rebuild runs.
        if (leaderboardDirty && cachedRanks.isEmpty()) {
            rebuildLeaderboardCache();
        }

        String key = stat.toLowerCase();
        Map<UUID, Integer> rankMap = cachedRanks.get(key);
        // An unsupported stat name and a player missing from the map both give −1.
        if (rankMap == null) return -1;

        Integer rank = rankMap.get(uuid);
        return rank != null ? rank : -1;
    }

    public PlayerStats getTopPlayer(String stat, int rank) {
        if (rank < 1 || !configManager.isStatsEnabled()) return null;

        if (leaderboardDirty && cachedLeaderboards.isEmpty()) {
            rebuildLeaderboardCache();
        }

        String key = stat.toLowerCase();
        List<PlayerStats> sorted = cachedLeaderboards.get(key);
        if (sorted == null) return null;

        // Rank 1 maps to index 0; a rank past the end of the list returns null.
        if (rank - 1 < sorted.size()) {
            return sorted.get(rank - 1);
        }
        return null;
    }

    /**
     * Clamps every result to zero or more. Examples: current 3 with "remove" 5 gives 0; "add" 5 to
     * Integer.MAX_VALUE overflows addExact and returns Integer.MAX_VALUE. An unknown operation
     * leaves the current value unchanged.
     */
    private int computeNewValue(int current, String operation, int value) {
        try {
            return switch (operation.toLowerCase()) {
                case "add" -> Math.max(0, Math.addExact(current, value));
                case "remove" -> Math.max(0, Math.subtractExact(current, value));
                case "set" -> Math.max(0, value);
                default -> current;
            };
        } catch (ArithmeticException e) {
            // overflow or underflow, clamp to bounds
            return operation.equalsIgnoreCase("add") ? Integer.MAX_VALUE : 0;
        }
    }

}
