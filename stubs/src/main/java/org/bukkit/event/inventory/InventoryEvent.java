// Stand-in for the Paper (Bukkit) API, not the real server: only the members AceCombat calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

/** A player acting on the inventory it has open (the top inventory). */
public abstract class InventoryEvent extends Event implements Cancellable {
    private final Player player;
    private final Inventory inventory;

    protected InventoryEvent(Player player, Inventory inventory) {
        this.player = player;
        this.inventory = inventory;
    }

    public Player getWhoClicked() { return player; }

    public Inventory getInventory() { return inventory; }
}
