// Stand-in for the Paper (Bukkit) API, not the real server: only the members AceCombat calls.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.kyori.adventure.text.Component;
import org.bukkit.enchantments.Enchantment;

/** Name, lore and enchantments of an item; ItemStack hands out copies, as the server does. */
public class ItemMeta implements Cloneable {
    private Component displayName;
    private List<Component> lore;
    private Set<Enchantment> enchants = new LinkedHashSet<>();

    public void displayName(Component name) { this.displayName = name; }

    public Component displayName() { return displayName; }

    public boolean hasDisplayName() { return displayName != null; }

    public String getDisplayName() { return displayName == null ? "" : org.bukkit.Server.plain(displayName); }

    public void lore(List<Component> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }

    public List<Component> lore() { return lore; }

    /**
     * Hands out the live, writable set with no levels; Bukkit instead returns an immutable map of
     * enchantment to level and adds enchantments through addEnchant.
     */
    public Set<Enchantment> getEnchants() { return enchants; }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.enchants = new LinkedHashSet<>(enchants);
            copy.lore(lore);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta m && o.getClass() == getClass() && Objects.equals(displayName, m.displayName)
                && Objects.equals(lore, m.lore) && enchants.equals(m.enchants);
    }

    @Override
    public int hashCode() { return Objects.hash(displayName, lore, enchants); }
}
