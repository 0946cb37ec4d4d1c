/*
 * Holds one player's combat counters, rating and accumulated playtime, and marks itself dirty
 * whenever a value changes so a saver can tell what needs writing. Playtime has two parts: the
 * stored seconds and an open session measured from sessionStart. sessionStart is 0 while no
 * session is open. The session runs from startSession, gets folded into the stored total by
 * updatePlaytime, and ends with endSession. Setters clamp negatives to zero.
 */
package org.brisaTor.aceCombat.stats;

import java.util.UUID;

public class PlayerStats {

    private final UUID uuid;
    private final String playerName;

    private volatile int kills;
    private volatile int deaths;
    private volatile int killstreak;
    private volatile int bestKillstreak;
    private volatile int elo;
    private volatile long playtime; // in seconds
    /**
     * Epoch milliseconds of the open session's start, or 0 when none is open; getPlaytime,
     * setPlaytime, reset and updatePlaytime all treat a positive value as "online".
     */
    private transient volatile long sessionStart; // when player joined, for session playtime
    /**
     * Set by every mutator and cleared only through setDirty.
     */
    private volatile boolean dirty;

    public PlayerStats(UUID uuid, String playerName) {
        this(uuid, playerName, 0, 0, 0, 0, 1000, 0L);
    }

    public PlayerStats(UUID uuid, String playerName, int defaultElo) {
        this(uuid, playerName, 0, 0, 0, 0, defaultElo, 0L);
    }

    public PlayerStats(UUID uuid, String playerName, int kills, int deaths, int killstreak, int bestKillstreak, int elo, long playtime) {
        this.uuid = uuid;
        this.playerName = playerName;
        this.kills = kills;
        this.deaths = deaths;
        this.killstreak = killstreak;
        this.bestKillstreak = bestKillstreak;
        this.elo = elo;
        this.playtime = playtime;
        this.sessionStart = 0L;
        this.dirty = false;
    }

    public UUID getUuid() { return uuid; }
    public String getPlayerName() { return playerName; }
    public int getKills() { return kills; }
    public int getDeaths() { return deaths; }
    public int getKillstreak() { return killstreak; }
    public int getBestKillstreak() { return bestKillstreak; }
    public int getElo() { return elo; }
    /**
     * Returns the stored seconds plus the whole seconds of the open session without modifying
     * either. This lets leaderboards and displays see live time that has not been folded yet.
     */
    public long getPlaytime() {
        long currentPlaytime = playtime;
        // add session playtime if player is online
        long start = sessionStart;
        if (start > 0) {
            currentPlaytime += (System.currentTimeMillis() - start) / 1000;
        }
        return currentPlaytime;
    }
    public boolean isDirty() { return dirty; }
    public void setDirty(boolean dirty) { this.dirty = dirty; }

    public void incrementKills() {
        // Capped just below the int maximum.
        this.kills = Math.min(Integer.MAX_VALUE - 1, kills + 1);
        this.killstreak = Math.min(Integer.MAX_VALUE - 1, killstreak + 1);
        // The best streak follows the current streak upward, so it never lags behind it after a
        // kill.
        if (killstreak > bestKillstreak) {
            bestKillstreak = killstreak;
        }
        this.dirty = true;
    }

    public void incrementDeaths() {
        this.deaths = Math.min(Integer.MAX_VALUE - 1, deaths + 1);
        // A death ends the current streak but leaves the best streak intact.
        this.killstreak = 0;
        this.dirty = true;
    }

    public void setKills(int kills) {
        this.kills = Math.max(0, kills);
        this.dirty = true;
    }

    public void setDeaths(int deaths) {
        this.deaths = Math.max(0, deaths);
        this.dirty = true;
    }

    public void setKillstreak(int killstreak) {
        this.killstreak = Math.max(0, killstreak);
        this.dirty = true;
    }

    public void setBestKillstreak(int bestKillstreak) {
        this.bestKillstreak = Math.max(0, bestKillstreak);
        this.dirty = true;
    }

    public void setElo(int elo) {
        this.elo = Math.max(0, elo);
        this.dirty = true;
    }

    public void setPlaytime(long playtime) {
        this.playtime = Math.max(0L, playtime);
        // reset session start when playtime is manually set
        if (this.sessionStart > 0) {
            this.sessionStart = System.currentTimeMillis();
        }
        this.dirty = true;
    }

    public void startSession() {
        this.sessionStart = System.currentTimeMillis();
    }

    /**
     * Moves the elapsed whole seconds into playtime and restarts the session clock at now, so
     * repeated calls never count the same interval twice. When less than a second has passed,
     * nothing changes, so the start is not pushed forward.
     */
    public void updatePlaytime() {
        long start = sessionStart;
        if (start > 0) {
            long now = System.currentTimeMillis();
            long sessionSecs = (now - start) / 1000;
            if (sessionSecs > 0) {
                playtime += sessionSecs;
                sessionStart = now;
                dirty = true;
            }
        }
    }

    /**
     * Folds the remaining session time first, then marks the player offline.
     */
    public void endSession() {
        updatePlaytime();
        sessionStart = 0;
    }

    public void reset() {
        // Uses 1000, the same rating the two-argument constructor gives.
        reset(1000); // default
    }

    public void reset(int defaultElo) {
        this.kills = 0;
        this.deaths = 0;
        this.killstreak = 0;
        this.bestKillstreak = 0;
        this.elo = Math.max(0, defaultElo);
        this.playtime = 0L;
        // reset session start if player is online
        if (this.sessionStart > 0) {
            this.sessionStart = System.currentTimeMillis();
        }
        this.dirty = true;
    }

    public double getKdr() {
        // With no deaths, the kill count itself is returned. Otherwise the ratio is rounded to two
        // decimals, e.g. 7 kills and 3 deaths give 233.33 → 233 → 2.33.
        return deaths == 0 ? kills : Math.round((double) kills / deaths * 100.0) / 100.0;
    }

}
