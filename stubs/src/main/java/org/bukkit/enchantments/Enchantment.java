// Stand-in for the Paper (Bukkit) API, not the real server: only the members AceCombat calls.
package org.bukkit.enchantments;

public record Enchantment(String getName) {
    public static final Enchantment MENDING = new Enchantment("MENDING");
}
