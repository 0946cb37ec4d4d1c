/*
 * Redirects Mending repairs to whichever equipped Mending item has the least durability left,
 * instead of the item the server picked for the experience orb. On each mend event it gathers
 * damaged Mending items from armor and both hands and picks the one with the lowest remaining
 * durability. When that item differs from the event's item, it cancels the event, applies the
 * repair itself and adjusts or removes the orb.
 */
package org.brisaTor.aceCombat.listeners;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemMendEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.brisaTor.aceCombat.AceCombat;

public class SmoothMendingListener implements Listener {

    private final AceCombat plugin;

    public SmoothMendingListener(AceCombat plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlayerItemMend(PlayerItemMendEvent event) {
        if (!plugin.getConfigManager().isSmoothMendingEnabled()) {
            return;
        }

        Player player = event.getPlayer();
        List<ItemStack> candidates = new ArrayList<>();

        // Add armor contents
        for (ItemStack item : player.getEquipment().getArmorContents()) {
            if (isValidMendingCandidate(item)) {
                candidates.add(item);
            }
        }

        // Add main hand
        ItemStack mainHand = player.getEquipment().getItemInMainHand();
        if (isValidMendingCandidate(mainHand)) {
            candidates.add(mainHand);
        }

        // Add off hand
        ItemStack offHand = player.getEquipment().getItemInOffHand();
        if (isValidMendingCandidate(offHand)) {
            candidates.add(offHand);
        }

        if (candidates.isEmpty()) {
            return;
        }

        // Find the most damaged (lowest remaining durability)
        ItemStack lowestItem = null;
        int lowestRemainingDurability = Integer.MAX_VALUE;
        // Breaks ties on equal remaining durability: the candidate with more damage wins, and the
        // first candidate seen wins when both values are equal.
        int highestDamage = -1;

        for (ItemStack candidate : candidates) {
            ItemMeta meta = candidate.getItemMeta();
            if (meta instanceof Damageable damageable) {
                int maxDur = candidate.getType().getMaxDurability();
                int currentDamage = damageable.getDamage();
                // A chestplate with max 528 and damage 500 has 28 left, so it is chosen over a
                // sword with max 1561 and damage 1000, which has 561 left.
                int remainingDurability = maxDur - currentDamage;

                if (remainingDurability < lowestRemainingDurability) {
                    lowestRemainingDurability = remainingDurability;
                    highestDamage = currentDamage;
                    lowestItem = candidate;
                } else if (remainingDurability == lowestRemainingDurability) {
                    if (currentDamage > highestDamage) {
                        highestDamage = currentDamage;
                        lowestItem = candidate;
                    }
                }
            }
        }

        // If the most damaged item is NOT the one already being repaired by default, we take over
        if (lowestItem != null && !lowestItem.equals(event.getItem())) {
            ItemMeta meta = lowestItem.getItemMeta();
            if (meta instanceof Damageable damageable) {
                // Cancelling stops the default repair of the event's item, so the orb's value is
                // not applied a second time.
                event.setCancelled(true);

                int repairAmount = event.getRepairAmount();
                int currentDamage = damageable.getDamage();
                // Repair cannot exceed the damage present: damage 3 with a repair amount of 10
                // repairs 3.
                int actualRepaired = Math.min(currentDamage, repairAmount);
                
                damageable.setDamage(currentDamage - actualRepaired);
                // The edited meta only takes effect once it is written back to the item stack.
                lowestItem.setItemMeta(damageable);

                // Leave leftover durability on the orb as experience, or remove the orb
                ExperienceOrb orb = event.getExperienceOrb();
                if (orb != null && orb.isValid()) {
                    int leftoverDurability = repairAmount - actualRepaired;
                    // Unused durability is turned back into experience at two durability per
                    // point, rounding down: 7 left over gives 3 experience, and 1 gives 0, which
                    // removes the orb.
                    int leftoverXp = leftoverDurability / 2;
                    if (leftoverXp > 0) {
                        orb.setExperience(leftoverXp);
                    } else {
                        orb.remove();
                    }
                }
            }
        }
    }

    private boolean isValidMendingCandidate(ItemStack item) {
        // Only items that carry Mending, have item meta and hold damage above zero are candidates;
        // null and air slots are skipped.
        if (item == null || item.getType() == Material.AIR) {
            return false;
        }
        if (!item.containsEnchantment(Enchantment.MENDING)) {
            return false;
        }
        if (!item.hasItemMeta()) {
            return false;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta instanceof Damageable damageable) {
            // Damage > 0 means it is damaged
            return damageable.hasDamage() && damageable.getDamage() > 0;
        }
        return false;
    }
}
