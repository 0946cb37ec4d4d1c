// Stand-in for the Paper (Bukkit) API, not the real server: only the members AceCombat calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public record Block(World world, int x, int y, int z) {
    public Location getLocation() { return new Location(world, x, y, z); }

    public Material getType() { return world.getType(x, y, z); }
}
