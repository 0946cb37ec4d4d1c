/*
 * Caps how many different players may damage one victim within a rolling time window, counting
 * direct hits and projectiles fired by players. For each victim it keeps the last hit time of each
 * attacker, and entries older than the configured memory are pruned on the victim's next hit. A
 * new attacker beyond the cap has the hit cancelled and gets a message, optional knockback away
 * from the victim and an optional title. cleanupPlayer drops a player both as a victim and as an
 * attacker.
 */
package org.brisaTor.aceCombat.listeners;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.util.Vector;
import org.brisaTor.aceCombat.AceCombat;

public class GankLimitListener implements Listener {

    private final AceCombat plugin;
    /**
     * Maps a victim UUID to a map of attacker UUID to the time of that attacker's last counted
     * hit, in epoch milliseconds.
     */
    private final Map<UUID, Map<UUID, Long>> victimAttackersMap = new ConcurrentHashMap<>();

    public GankLimitListener(AceCombat plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        int maxAttackers = plugin.getConfigManager().getGankLimitMaxAttackers();
        // A cap of zero or below turns the limit off.
        if (maxAttackers <= 0) {
            return;
        }

        if (!(event.getEntity() instanceof Player victim)) {
            return;
        }

        Player damager = null;
        if (event.getDamager() instanceof Player p) {
            damager = p;
        } else if (event.getDamager() instanceof Projectile projectile) {
            if (projectile.getShooter() instanceof Player shooter) {
                damager = shooter;
            }
        }

        if (damager == null || damager.equals(victim)) {
            return;
        }

        long now = System.currentTimeMillis();
        // Converts seconds to milliseconds in long arithmetic, so 10 seconds gives 10000.
        long memoryMs = plugin.getConfigManager().getGankLimitMemorySeconds() * 1000L;

        Map<UUID, Long> attackers = victimAttackersMap.computeIfAbsent(victim.getUniqueId(), k -> new ConcurrentHashMap<>());
        // Clean old attackers
        attackers.entrySet().removeIf(entry -> now - entry.getValue() > memoryMs);

        UUID damagerUuid = damager.getUniqueId();
        if (attackers.containsKey(damagerUuid)) {
            // Refresh memory of existing attacker
            attackers.put(damagerUuid, now);
        } else {
            // With a cap of 2 and attackers A and B both inside the window, a first hit from C
            // lands here and is cancelled. C is not recorded, so it stays refused until A or B
            // ages out.
            if (attackers.size() >= maxAttackers) {
                // Cancel the hit
                event.setCancelled(true);
                
                // Send message
                String msg = plugin.getConfigManager().getGankLimitMessage().replace("%max%", String.valueOf(maxAttackers));
                if (msg != null && !msg.isEmpty()) {
                    damager.sendMessage(msg);
                }

                // Knockback
                if (plugin.getConfigManager().isGankLimitKnockbackEnabled()) {
                    Vector kbDir = damager.getLocation().toVector().subtract(victim.getLocation().toVector());
                    // When damager and victim stand on the same spot the vector is zero and cannot
                    // be normalized, so a fixed unit direction is used.
                    if (kbDir.lengthSquared() == 0) {
                        kbDir = new Vector(0, 0, 1);
                    } else {
                        kbDir.normalize();
                    }
                    double strength = plugin.getConfigManager().getGankLimitKnockbackStrength();
                    kbDir.multiply(strength);
                    // Add a clamped vertical boost
                    kbDir.setY(Math.min(0.4, Math.max(0.1, strength * 0.5)));
                    damager.setVelocity(kbDir);
                }

                // Send Title
                if (plugin.getConfigManager().isGankLimitTitleEnabled()) {
                    String mainTitle = plugin.getConfigManager().getGankLimitTitleMain();
                    String subTitle = plugin.getConfigManager().getGankLimitTitleSubtitle();
                    
                    Title title = Title.title(
                        Component.text(mainTitle != null ? mainTitle : ""),
                        Component.text(subTitle != null ? subTitle : "")
                    );
                    damager.showTitle(title);
                }
            } else {
                attackers.put(damagerUuid, now);
            }
        }
    }

    public void cleanupPlayer(UUID uuid) {
        victimAttackersMap.remove(uuid);
        // Also remove this player from others' attacker lists
        for (Map<UUID, Long> attackers : victimAttackersMap.values()) {
            attackers.remove(uuid);
        }
    }
}
