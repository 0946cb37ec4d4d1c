// Stand-in for the WorldGuard/WorldEdit API, not the real plug-in: only the members AceCombat calls.
package com.sk89q.worldedit.util;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;

public record Location(World getExtent, double x, double y, double z) {
    public BlockVector3 toBlockPoint() {
        return BlockVector3.at((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }
}
