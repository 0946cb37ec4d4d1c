package org.brisaTor.aceCombat.stats;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;

/**
 * Keeps the stats GUI read-only: the GUI is recognised by its StatsInventoryHolder, and every click
 * or drag in it is cancelled so no item can be taken out.
 */
public class StatsGUIListener implements Listener {

    /**
     * HIGH runs after LOW and NORMAL listeners, so an un-cancel from one of them cannot open the
     * GUI up again.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryClick(InventoryClickEvent event) {
        // getInventory is the top inventory, so clicks in the player's own inventory are cancelled
        // too while the GUI is open.
        if (event.getInventory().getHolder() instanceof StatsInventoryHolder) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryDrag(InventoryDragEvent event) {
        // Drags are a separate event from clicks; without this a drag could put items into GUI
        // slots.
        if (event.getInventory().getHolder() instanceof StatsInventoryHolder) {
            event.setCancelled(true);
        }
    }
}
