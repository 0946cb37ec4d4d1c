// Stand-in for the Paper (Bukkit) API, not the real server: only the members AceCombat calls.
package org.bukkit.inventory;

import java.util.Arrays;

/** What a player wears and holds, read from and written to its inventory. */
public class EntityEquipment {
    private final PlayerInventory inventory;

    public EntityEquipment(PlayerInventory inventory) { this.inventory = inventory; }

    public ItemStack[] getArmorContents() { return inventory.getArmorContents(); }

    public ItemStack getItemInMainHand() { return inventory.getItemInMainHand(); }

    public ItemStack getItemInOffHand() { return inventory.getItemInOffHand(); }

    public void clear() {
        Arrays.fill(inventory.armor, null);
        inventory.setItem(0, null);
        inventory.offHand = null;
    }
}
