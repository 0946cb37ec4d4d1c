// Stand-in for the Paper (Bukkit) API, not the real server: only the members AceCombat calls.
package org.bukkit;

import org.bukkit.block.data.BlockData;

public enum Material {
    AIR(0), STONE(0), BARRIER(0), RED_STAINED_GLASS(0), BLACK_STAINED_GLASS_PANE(0), PLAYER_HEAD(0),
    BOW(384), IRON_SWORD(250), DIAMOND_SWORD(1561),
    DIAMOND_HELMET(363), DIAMOND_CHESTPLATE(528), DIAMOND_LEGGINGS(495), DIAMOND_BOOTS(429);

    private final short maxDurability;

    Material(int maxDurability) { this.maxDurability = (short) maxDurability; }

    public short getMaxDurability() { return maxDurability; }

    public boolean isAir() { return this == AIR; }

    public BlockData createBlockData() { return new BlockData(this); }
}
