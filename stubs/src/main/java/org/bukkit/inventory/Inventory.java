// Stand-in for the Paper (Bukkit) API, not the real server: only the members AceCombat calls.
package org.bukkit.inventory;

import java.util.Arrays;

import net.kyori.adventure.text.Component;

public class Inventory {
    private final InventoryHolder holder;
    private final Component title;
    protected final ItemStack[] contents;

    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.title = title;
        this.contents = new ItemStack[size];
    }

    public InventoryHolder getHolder() { return holder; }

    public Component getTitle() { return title; }

    public int getSize() { return contents.length; }

    public ItemStack getItem(int slot) { return contents[slot]; }

    /**
     * Stores the object itself, while Bukkit stores a copy, so edits made to that object
     * afterwards do reach the inventory here but not on the server.
     */
    public void setItem(int slot, ItemStack item) { contents[slot] = item; }

    public ItemStack[] getContents() { return contents.clone(); }

    public void clear() { Arrays.fill(contents, null); }
}
