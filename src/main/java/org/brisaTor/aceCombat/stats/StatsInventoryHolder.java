/*
 * An InventoryHolder that carries the stats inventory, so that inventory can be recognised by its
 * holder type.
 */
package org.brisaTor.aceCombat.stats;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

public class StatsInventoryHolder implements InventoryHolder {

    private Inventory inventory;

    @Override
    public @NotNull Inventory getInventory() {
        return inventory;
    }

    /**
     * Must be called after creating the inventory with this holder; until then getInventory
     * returns null.
     */
    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

}
