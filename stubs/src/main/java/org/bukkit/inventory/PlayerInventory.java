// Stand-in for the Paper (Bukkit) API, not the real server: only the members AceCombat calls.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.entity.Player;

/** 36 storage slots (slot 0 is the main hand), four armour slots and the off hand. */
public class PlayerInventory extends Inventory {
    /** Boots, leggings, chestplate, helmet. */
    final ItemStack[] armor = new ItemStack[4];
    ItemStack offHand;

    public PlayerInventory(Player player) {
        super(player, 36, null);
    }

    /**
     * Always slot 0; Bukkit reads the held hotbar slot.
     */
    public ItemStack getItemInMainHand() { return contents[0]; }

    public ItemStack getItemInOffHand() { return offHand; }

    public void setItemInOffHand(ItemStack item) { offHand = item; }

    public ItemStack[] getArmorContents() { return armor.clone(); }

    public void setArmor(int index, ItemStack item) { armor[index] = item; }

    @Override
    public void clear() {
        super.clear();
        Arrays.fill(armor, null);
        offHand = null;
    }
}
