// Stand-in for the Paper (Bukkit) API, not the real server: only the members AceCombat calls.
package org.bukkit.potion;

public record PotionEffectType(String getName) {
    public static final PotionEffectType SLOWNESS = new PotionEffectType("SLOWNESS");
}
