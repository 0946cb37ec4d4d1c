package org.brisaTor.aceCombat.database;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.brisaTor.aceCombat.AceCombat;
import org.brisaTor.aceCombat.stats.PlayerStats;

/**
 * Manages player statistics storage using YAML files.
 * Uses an on-demand loading architecture with an in-memory cache.
 * Supports offline UUID resolution for stat tracking of offline players.
 */
public class StorageManager {

    /**
     * The cache is the single live copy per UUID, so every save writes whatever object is held
     * here, and callers mutate that same instance.
     */
    private final JavaPlugin plugin;
    private final File dataFolder;
    private final Map<UUID, PlayerStats> cache = new ConcurrentHashMap<>();
    /**
     * Keys are lower-cased names, so lookups ignore case; an old name stays mapped after a rename
     * until the data is deleted.
     */
    private final Map<String, UUID> nameToUuidMap = new ConcurrentHashMap<>();

    public StorageManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.dataFolder = new File(plugin.getDataFolder(), "playerdata");
        if (!dataFolder.exists()) {
            // Creation failure is not checked, so a later save of a player file is where a missing
            // folder would show up, as a logged IOException.
            dataFolder.mkdirs();
        }
        // Build name->UUID index asynchronously during startup
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, this::buildNameIndex);
    }

    /**
     * Gets the player stats from cache, or loads them if not cached.
     *
     * @param uuid       Player UUID
     * @param playerName Player name (for new player creation)
     * @return PlayerStats object
     */
    public PlayerStats getOrLoadStats(UUID uuid, String playerName) {
        // A null UUID yields null rather than an exception, and loadStats relies on that check.
        if (uuid == null) return null;

        PlayerStats cached = cache.get(uuid);
        if (cached != null) {
            // Index the new name if it changed
            if (playerName != null && !playerName.isEmpty() && !playerName.equals(cached.getPlayerName())) {
                // Only the new name is added; the stored name on the cached object is not changed
                // here.
                nameToUuidMap.put(playerName.toLowerCase(), uuid);
            }
            return cached;
        }

        File file = getPlayerFile(uuid);
        String nameToUse = playerName;

        // Resolve name if not provided
        if (nameToUse == null || nameToUse.isEmpty()) {
            OfflinePlayer op = plugin.getServer().getOfflinePlayer(uuid);
            if (op.getName() != null) {
                nameToUse = op.getName();
            } else {
                // "unknown" is kept out of the name index below, so many unresolved players never
                // share one index entry.
                nameToUse = "unknown";
            }
        }

        // Index the name immediately for lookup
        if (nameToUse != null && !nameToUse.equals("unknown")) {
            nameToUuidMap.put(nameToUse.toLowerCase(), uuid);
        }

        if (!file.exists()) {
            // Create new player stats
            int startElo = 1000;
            if (plugin instanceof AceCombat aceCombat) {
                startElo = aceCombat.getConfigManager().getStartElo();
            }
            PlayerStats newStats = new PlayerStats(uuid, nameToUse, startElo);
            cache.put(uuid, newStats);
            // Written synchronously so the file exists before the next call, which keeps a second
            // lookup from creating fresh stats again.
            saveStatsSync(newStats); // Save synchronously to ensure file creation
            return newStats;
        }

        // Load from file
        try {
            YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
            int kills = yaml.getInt("kills", 0);
            int deaths = yaml.getInt("deaths", 0);
            int killstreak = yaml.getInt("killstreak", 0);
            int bestKillstreak = yaml.getInt("best-killstreak", 0);
            int startElo = 1000;
            if (plugin instanceof AceCombat aceCombat) {
                startElo = aceCombat.getConfigManager().getStartElo();
            }
            // A missing elo key falls back to the configured start value, while other missing
            // counters fall back to zero.
            int elo = yaml.getInt("elo", startElo);
            long playtime = yaml.getLong("playtime", 0);
            // The name stored in the file wins over the passed-in name; a renamed player keeps the
            // old name in the stats object.
            String savedName = yaml.getString("name", nameToUse);

            PlayerStats stats = new PlayerStats(uuid, savedName, kills, deaths, killstreak, bestKillstreak, elo, playtime);
            // Another thread, such as the startup index build, may have cached this player while
            // the file was read; its object is the live one and is kept.
            PlayerStats cachedMeanwhile = cache.putIfAbsent(uuid, stats);
            if (cachedMeanwhile != null) return cachedMeanwhile;

            // Update index with loaded name
            if (savedName != null && !savedName.isEmpty()) {
                nameToUuidMap.put(savedName.toLowerCase(), uuid);
            }

            return stats;
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to load stats for " + uuid, e);
            // Still create a new stats object so the player can play
            int startElo = 1000;
            if (plugin instanceof AceCombat aceCombat) {
                startElo = aceCombat.getConfigManager().getStartElo();
            }
            // This fallback is cached but not saved, so the unreadable file stays on disk until
            // the next save overwrites it.
            PlayerStats newStats = new PlayerStats(uuid, nameToUse, startElo);
            cache.put(uuid, newStats);
            return newStats;
        }
    }

    /**
     * Loads a player's stats into the cache and starts their session.
     *
     * @param uuid       Player UUID
     * @param playerName Player name
     * @return PlayerStats object
     */
    public PlayerStats loadStats(UUID uuid, String playerName) {
        PlayerStats stats = getOrLoadStats(uuid, playerName);
        if (stats != null) {
            // The session starts only on this path; offline loads go through getOrLoadStats
            // directly and never start one.
            stats.startSession();
        }
        return stats;
    }

    /**
     * Saves a player's stats from cache to file asynchronously.
     * Also ensures the name index is updated.
     *
     * @param stats The PlayerStats object to save
     */
    public void saveStats(PlayerStats stats) {
        if (stats == null) return;

        // Update playtime before saving
        stats.updatePlaytime();

        // Mark as present in cache
        cache.put(stats.getUuid(), stats);

        // Update name index
        if (stats.getPlayerName() != null) {
            // This runs on the calling thread, so the index and cache are current before the
            // asynchronous write below finishes.
            nameToUuidMap.put(stats.getPlayerName().toLowerCase(), stats.getUuid());
        }

        // Save asynchronously
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> saveStatsSync(stats));
    }

    /**
     * Saves all cached player stats to files synchronously.
     */
    public void saveAll() {
        for (PlayerStats stats : cache.values()) {
            stats.updatePlaytime();
            // Runs on the calling thread; with asynchronous saves from saveStats still queued,
            // synchronized saveStatsSync keeps two writes to one file from overlapping.
            saveStatsSync(stats);
        }
    }

    /**
     * Saves only the stats that have been marked as dirty.
     */
    public void saveAllDirty() {
        for (PlayerStats stats : cache.values()) {
            stats.updatePlaytime();
            if (stats.isDirty()) {
                // The flag is cleared before the write is queued, so a change made while the write
                // is pending marks the stats dirty again and is picked up by the next pass.
                stats.setDirty(false);
                plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> saveStatsSync(stats));
            }
        }
    }

    /**
     * Synchronously saves stats to file.
     * 
     * @param stats Stats to save
     */
    public synchronized void saveStatsSync(PlayerStats stats) {
        if (stats == null) return;
        File file = getPlayerFile(stats.getUuid());
        // A fresh document is written each time, so any key not set here is dropped from the file.
        YamlConfiguration yaml = new YamlConfiguration();
        yaml.set("name", stats.getPlayerName());
        yaml.set("kills", stats.getKills());
        yaml.set("deaths", stats.getDeaths());
        yaml.set("killstreak", stats.getKillstreak());
        yaml.set("best-killstreak", stats.getBestKillstreak());
        yaml.set("elo", stats.getElo());
        yaml.set("playtime", stats.getPlaytime());
        try {
            yaml.save(file);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to save stats for " + stats.getUuid(), e);
        }
    }

    /**
     * Gets a player's stats from memory cache ONLY.
     * 
     * @param uuid Player UUID
     * @return Cached PlayerStats object or null if not in memory
     */
    public PlayerStats getCachedStats(UUID uuid) {
        return cache.get(uuid);
    }

    /**
     * Removes player data from cache manually.
     * 
     * @param uuid Player UUID
     */
    public void removeFromCache(UUID uuid) {
        cache.remove(uuid);
    }

    /**
     * Gets all cached PlayerStats instances.
     * 
     * @return Collection of cached stats
     */
    public Collection<PlayerStats> getAllCachedStats() {
        // Returns a snapshot, so callers can iterate while other threads add or remove entries.
        return List.copyOf(cache.values());
    }

    /**
     * Loads a player's stats (from cache or file) without starting a session.
     * Intended for offline tracking (e.g. disconnected players in combat).
     *
     * @param uuid Player UUID
     * @return PlayerStats object or null
     */
    public PlayerStats loadOfflineStats(UUID uuid) {
        return getOrLoadStats(uuid, null);
    }

    /**
     * Saves stats from an offline player back to their file.
     *
     * @param stats Stats to save
     */
    public void saveOfflineStats(PlayerStats stats) {
        if (stats == null) return;
        cache.put(stats.getUuid(), stats);
        if (stats.getPlayerName() != null) {
            nameToUuidMap.put(stats.getPlayerName().toLowerCase(), stats.getUuid());
        }
        // Saves on the caller's thread and does not update playtime, unlike saveStats.
        saveStatsSync(stats);
    }

    /**
     * Completely deletes a player's data file and removes them from cache.
     *
     * @param uuid Player UUID
     */
    public void deletePlayerData(UUID uuid) {
        cache.remove(uuid);
        // Every name mapped to this UUID is removed, including old names from renames.
        nameToUuidMap.values().removeIf(id -> id.equals(uuid));
        File file = getPlayerFile(uuid);
        if (file.exists()) {
            // The file is deleted whether or not a save task for this UUID is still queued; such a
            // task would write the file back.
            file.delete();
        }
    }

    /**
     * Wipes all player data files from the disk and clears cache.
     */
    public void deleteAllPlayerData() {
        cache.clear();
        nameToUuidMap.clear();
        File[] files = dataFolder.listFiles((dir, name) -> name.endsWith(".yml"));
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Resolves a UUID from a player's name.
     * 
     * @param playerName Name of the player to resolve
     * @return UUID if found, null otherwise
     */
    public UUID resolveUuidByName(String playerName) {
        if (playerName == null || playerName.trim().isEmpty()) return null;
        // Trimmed only for the index key; the server lookups below use the untrimmed name.
        String lowerName = playerName.toLowerCase().trim();

        // 1. Check index
        UUID cachedUuid = nameToUuidMap.get(lowerName);
        if (cachedUuid != null) return cachedUuid;

        // 2. Online players
        Player online = plugin.getServer().getPlayerExact(playerName);
        if (online != null) {
            nameToUuidMap.put(lowerName, online.getUniqueId());
            return online.getUniqueId();
        }

        // 3. Cached offline players (Bukkit's cache)
        OfflinePlayer offlinePlayer = plugin.getServer().getOfflinePlayerIfCached(playerName);
        // A cached profile that has neither played before nor is online is skipped, so names never
        // seen on this server do not resolve.
        if (offlinePlayer != null && (offlinePlayer.hasPlayedBefore() || offlinePlayer.isOnline())) {
            nameToUuidMap.put(lowerName, offlinePlayer.getUniqueId());
            return offlinePlayer.getUniqueId();
        }

        // 4. Fallback to all offline players known to the server
        for (OfflinePlayer op : plugin.getServer().getOfflinePlayers()) {
            if (op.getName() != null && op.getName().equalsIgnoreCase(playerName)) {
                nameToUuidMap.put(lowerName, op.getUniqueId());
                return op.getUniqueId();
            }
        }

        return null;
    }

    /**
     * Builds an index of player names to UUIDs from existing files.
     */
    private void buildNameIndex() {
        File[] files = dataFolder.listFiles((dir, name) -> name.endsWith(".yml"));
        if (files == null) return;

        for (File file : files) {
            try {
                // A name like "abc.yml.yml" loses both suffixes here; any name that is not a valid
                // UUID is skipped by the catch below.
                String fileName = file.getName().replace(".yml", "");
                UUID uuid = UUID.fromString(fileName);
                // getOrLoadStats indexes the name
                getOrLoadStats(uuid, null);
            } catch (Exception e) {
                // Ignore invalid filenames
            }
        }
    }

    private File getPlayerFile(UUID uuid) {
        return new File(dataFolder, uuid.toString() + ".yml");
    }
}
