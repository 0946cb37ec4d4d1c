package org.brisaTor.aceCombat.combat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.brisaTor.aceCombat.AceCombat;
import org.brisaTor.aceCombat.config.ConfigManager;

/**
 * Runs once per check interval on the main thread: counts every tag down, announces the end of
 * combat, and shows each tagged player the time left on the action bar and boss bar.
 */
public class CombatTask extends BukkitRunnable {

    private final AceCombat plugin;
    private final CombatManager combatManager;
    private final ConfigManager configManager;
    /**
     * One boss bar per tagged player, created on the first run that shows it and removed when the
     * tag ends.
     */
    private final Map<UUID, BossBar> bossBars = new HashMap<>();
    /**
     * Ticks gathered toward the next inside-region damage, so the damage lands once every 20 ticks
     * whatever the check interval.
     */
    private final Map<UUID, Integer> regionDamageTicks = new HashMap<>();

    public CombatTask(AceCombat plugin, CombatManager combatManager, ConfigManager configManager) {
        this.plugin = plugin;
        this.combatManager = combatManager;
        this.configManager = configManager;
    }

    @Override
    public void run() {
        // tickAll subtracts one check interval from every tag, so it is called exactly once per run.
        for (UUID uuid : combatManager.tickAll()) {
            // Runs before the online check, so an offline player's boss bar and damage count are
            // dropped too.
            cleanupPlayer(uuid);
            Player player = plugin.getServer().getPlayer(uuid);
            if (player != null && player.isOnline()) {
                player.sendMessage(configManager.getCombatEndMessage());
                // Without the metadata the next fight announces itself again.
                player.removeMetadata("combat-notified", plugin);
                // Barriers are only for tagged players.
                if (plugin.getForceFieldListener() != null) {
                    plugin.getForceFieldListener().cleanupPlayer(player);
                }
            }
        }

        for (Map.Entry<UUID, CombatManager.CombatData> entry : combatManager.getCombatMap().entrySet()) {
            Player player = plugin.getServer().getPlayer(entry.getKey());
            // Offline players keep counting down in tickAll; they are only skipped for display and
            // damage.
            if (player == null || !player.isOnline()) continue;

            // Computed once so the action bar and the boss bar show the same number.
            String seconds = String.valueOf(combatManager.getRemainingSeconds(entry.getKey()));
            if (configManager.isActionBarEnabled()) {
                player.sendActionBar(Component.text(configManager.getActionBarText().replace("%seconds%", seconds)));
            }
            if (configManager.isUseBossBar()) {
                updateBossBar(player, entry.getValue(), seconds);
            }
            damageInsideRegion(player);
        }
    }

    private void updateBossBar(Player player, CombatManager.CombatData data, String seconds) {
        String title = configManager.getBossBarTitle().replace("%seconds%", seconds);
        BossBar bar = bossBars.get(player.getUniqueId());
        if (bar == null) {
            bar = Bukkit.createBossBar(title, configManager.getBossBarColor(), configManager.getBossBarStyle());
            bossBars.put(player.getUniqueId(), bar);
        }
        // The bar empties as the tag runs out; a zero-length tag shows an empty bar.
        double progress = data.getTotalTicks() > 0 ? (double) data.getRemainingTicks() / data.getTotalTicks() : 0.0;
        // Clamped because setProgress rejects values outside 0.0 to 1.0, and a remaining count
        // above the total would otherwise throw.
        bar.setProgress(Math.max(0.0, Math.min(1.0, progress)));
        bar.setTitle(title);
        bar.addPlayer(player);
    }

    /**
     * A tagged player without bypass who stands where entry is denied in combat takes the
     * configured damage once per second, with the message.
     */
    private void damageInsideRegion(Player player) {
        UUID uuid = player.getUniqueId();
        if (plugin.getForceFieldManager() == null || !plugin.getForceFieldManager().isForceFieldActive()
                || combatManager.hasBypass(uuid)
                || !plugin.getWorldGuardBridge().isEntryBlocked(player, player.getLocation())) {
            // Leaving the region, losing the forcefield or gaining bypass resets the count, so a
            // new entry waits a full 20 ticks before the first damage.
            regionDamageTicks.remove(uuid);
            return;
        }
        // Adds one check interval per run. With an interval of 5 the count goes 5, 10, 15, 20, so
        // damage lands on every fourth run.
        int ticks = regionDamageTicks.merge(uuid, configManager.getCheckInterval(), Integer::sum);
        if (ticks >= 20) {
            // The remainder carries over rather than resetting. With an interval of 15 the count
            // goes 15, 30 to 10, 25 to 5, 20 to 0, which is three hits in 60 ticks.
            regionDamageTicks.put(uuid, ticks - 20);
            player.damage(configManager.getBarrierRegionDamage());
            player.sendMessage(configManager.getBarrierRegionDamageMessage());
        }
    }

    /**
     * Removes the player's boss bar and state.
     */
    public void cleanupPlayer(UUID uuid) {
        // removeAll takes the bar off the screen; only dropping it from the map would leave it
        // showing.
        BossBar bar = bossBars.remove(uuid);
        if (bar != null) {
            bar.removeAll();
        }
        regionDamageTicks.remove(uuid);
    }

    /**
     * Removes every boss bar and clears all state; called after cancel on reload and disable.
     */
    public void cleanup() {
        bossBars.values().forEach(BossBar::removeAll);
        bossBars.clear();
        regionDamageTicks.clear();
    }
}
