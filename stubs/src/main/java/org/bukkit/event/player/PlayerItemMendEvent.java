// Stand-in for the Paper (Bukkit) API, not the real server: only the members AceCombat calls.
package org.bukkit.event.player;

import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

public class PlayerItemMendEvent extends PlayerEvent implements Cancellable {
    private final ItemStack item;
    private final ExperienceOrb orb;
    /**
     * Fixed once the event is built; Bukkit's event lets listeners change it with setRepairAmount.
     */
    private final int repairAmount;

    public PlayerItemMendEvent(Player player, ItemStack item, ExperienceOrb orb, int repairAmount) {
        super(player);
        this.item = item;
        this.orb = orb;
        this.repairAmount = repairAmount;
    }

    public ItemStack getItem() { return item; }

    public ExperienceOrb getExperienceOrb() { return orb; }

    public int getRepairAmount() { return repairAmount; }
}
