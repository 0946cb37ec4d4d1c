// Stand-in for the Paper (Bukkit) API, not the real server: only the members AceCombat calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class InventoryClickEvent extends InventoryEvent {
    private final int slot;

    public InventoryClickEvent(Player player, Inventory inventory, int slot) {
        super(player, inventory);
        this.slot = slot;
    }

    public int getSlot() { return slot; }
}
