/*
 * Keeps each tagged player's remaining and total tag time in ticks along with the last damager,
 * plus a set of players exempt from tagging. Tags are made and reset by tag, and each tickAll call
 * subtracts the configured check interval from every timer and removes the expired ones. Remaining
 * time and total duration are reported in whole seconds, rounded up.
 */
package org.brisaTor.aceCombat.combat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.brisaTor.aceCombat.config.ConfigManager;

public class CombatManager {

    private final ConfigManager configManager;
    private final Map<UUID, CombatData> combatMap = new ConcurrentHashMap<>();
    private final Set<UUID> combatBypassPlayers = ConcurrentHashMap.newKeySet();

    public CombatManager(ConfigManager configManager) {
        this.configManager = configManager;
    }

    public void tag(UUID playerUUID, UUID damagerUUID) {
        if (combatBypassPlayers.contains(playerUUID)) return;

        // Seconds become ticks at 20 per second, so 15 seconds gives 300 ticks.
        int durationTicks = configManager.getTagDuration() * 20;
        combatMap.put(playerUUID, new CombatData(durationTicks, damagerUUID));
    }

    public void unTag(UUID playerUUID) {
        combatMap.remove(playerUUID);
    }

    public boolean isInCombat(UUID playerUUID) {
        return combatMap.containsKey(playerUUID);
    }

    public int getRemainingSeconds(UUID playerUUID) {
        CombatData data = combatMap.get(playerUUID);
        if (data == null) return 0;
        // Rounding up means 301 ticks report 16 seconds and any positive remainder shows at least
        // 1; an untagged player gives 0.
        return (int) Math.ceil(data.remainingTicks / 20.0);
    }

    public int getTotalDuration(UUID playerUUID) {
        CombatData data = combatMap.get(playerUUID);
        if (data == null) return 0;
        return (int) Math.ceil(data.totalTicks / 20.0);
    }

    public UUID getDamager(UUID playerUUID) {
        CombatData data = combatMap.get(playerUUID);
        return data != null ? data.damagerUUID : null;
    }

    // ── Combat Bypass ─────────────────────────────────────────────────────

    public boolean toggleBypass(UUID playerUUID) {
        if (combatBypassPlayers.contains(playerUUID)) {
            combatBypassPlayers.remove(playerUUID);
            return false;
        } else {
            combatBypassPlayers.add(playerUUID);
            return true;
        }
    }

    public boolean hasBypass(UUID playerUUID) {
        return combatBypassPlayers.contains(playerUUID);
    }

    public boolean removeBypass(UUID playerUUID) {
        return combatBypassPlayers.remove(playerUUID);
    }

    // ── Tag expiry ──────────────────────────────────────────────────────

    /**
     * Decrements timers by the configured check interval and returns UUIDs whose tag expired.
     */
    public List<UUID> tickAll() {
        List<UUID> expired = new ArrayList<>();

        int ticksToRemove = configManager.getCheckInterval();

        for (Map.Entry<UUID, CombatData> entry : combatMap.entrySet()) {
            CombatData data = entry.getValue();
            // With 300 ticks and an interval of 20, the fifteenth call brings the timer to 0 and
            // expires the tag.
            data.remainingTicks -= ticksToRemove;

            if (data.remainingTicks <= 0) {
                expired.add(entry.getKey());
            }
        }

        // Removal happens after the loop, so no entry is dropped while the map is being walked.
        for (UUID uuid : expired) {
            combatMap.remove(uuid);
        }

        return expired;
    }

    public void clearAll() {
        combatMap.clear();
        combatBypassPlayers.clear();
    }

    public int getCombatCount() {
        return combatMap.size();
    }

    /**
     * The live map is returned, not a copy, so callers see and can change the real entries.
     */
    public Map<UUID, CombatData> getCombatMap() {
        return combatMap;
    }

    public static class CombatData {
        private int remainingTicks;
        private final int totalTicks;
        private final UUID damagerUUID;

        public CombatData(int durationTicks, UUID damagerUUID) {
            this.remainingTicks = durationTicks;
            this.totalTicks = durationTicks;
            this.damagerUUID = damagerUUID;
        }

        public int getRemainingTicks() { return remainingTicks; }
        public int getTotalTicks() { return totalTicks; }
        public UUID getDamagerUUID() { return damagerUUID; }
    }
}
