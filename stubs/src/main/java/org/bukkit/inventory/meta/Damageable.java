// Stand-in for the Paper (Bukkit) API, not the real server: only the members AceCombat calls.
package org.bukkit.inventory.meta;

/** The meta of an item that wears down. */
public class Damageable extends ItemMeta {
    private int damage;

    public int getDamage() { return damage; }

    public void setDamage(int damage) { this.damage = damage; }

    public boolean hasDamage() { return damage > 0; }

    @Override
    public boolean equals(Object o) { return super.equals(o) && ((Damageable) o).damage == damage; }

    @Override
    public int hashCode() { return super.hashCode() * 31 + damage; }
}
