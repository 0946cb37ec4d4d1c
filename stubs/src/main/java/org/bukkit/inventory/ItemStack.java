// Stand-in for the Paper (Bukkit) API, not the real server: only the members AceCombat calls.
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack {
    private final Material type;
    private final int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }

    public int getAmount() { return amount; }

    public boolean hasItemMeta() { return meta != null; }

    /** A copy of the meta; changes count only once it is set back with setItemMeta. */
    public ItemMeta getItemMeta() {
        if (meta != null) return meta.clone();
        if (type == Material.PLAYER_HEAD) return new SkullMeta();
        // Air gets an empty meta here too, whereas Bukkit gives null for air.
        return type.getMaxDurability() > 0 ? new Damageable() : new ItemMeta();
    }

    /**
     * Takes any meta and always returns true; Bukkit returns false for a meta that the item's type
     * cannot hold.
     */
    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        return true;
    }

    public boolean containsEnchantment(Enchantment enchantment) {
        return meta != null && meta.getEnchants().contains(enchantment);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack s && s.type == type && s.amount == amount && Objects.equals(s.meta, meta);
    }

    @Override
    public int hashCode() { return Objects.hash(type, amount, meta); }

    /** As the stand-in prints it: type, amount, name, damage and Mending. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(type.name());
        if (amount != 1) sb.append(" x").append(amount);
        if (meta != null && meta.hasDisplayName()) sb.append(" \"").append(meta.getDisplayName()).append('"');
        if (meta instanceof Damageable d && d.hasDamage()) sb.append(" damage=").append(d.getDamage());
        if (containsEnchantment(Enchantment.MENDING)) sb.append(" mending");
        if (meta != null && meta.lore() != null) {
            meta.lore().forEach(line -> sb.append(" | ").append(Server.plain(line)));
        }
        return sb.toString();
    }
}
