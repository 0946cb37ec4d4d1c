// Stand-in for the WorldGuard/WorldEdit API, not the real plug-in: only the members AceCombat calls.
package com.sk89q.worldguard.protection.regions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.protection.flags.Flag;

public abstract class ProtectedRegion {
    private final String id;
    private final BlockVector3 min;
    private final BlockVector3 max;
    private final Map<Flag<?>, Object> flags = new ConcurrentHashMap<>();

    /** The box between the two corners, whichever way round they are given. */
    protected ProtectedRegion(String id, BlockVector3 a, BlockVector3 b) {
        this.id = id;
        this.min = BlockVector3.at(Math.min(a.x(), b.x()), Math.min(a.y(), b.y()), Math.min(a.z(), b.z()));
        this.max = BlockVector3.at(Math.max(a.x(), b.x()), Math.max(a.y(), b.y()), Math.max(a.z(), b.z()));
    }

    public String getId() { return id; }

    public BlockVector3 getMinimumPoint() { return min; }

    public BlockVector3 getMaximumPoint() { return max; }

    public boolean contains(BlockVector3 p) {
        return p.x() >= min.x() && p.x() <= max.x() && p.y() >= min.y() && p.y() <= max.y()
                && p.z() >= min.z() && p.z() <= max.z();
    }

    /** Whether the two boxes share at least one block. */
    public boolean intersects(ProtectedRegion o) {
        return min.x() <= o.max.x() && max.x() >= o.min.x() && min.y() <= o.max.y() && max.y() >= o.min.y()
                && min.z() <= o.max.z() && max.z() >= o.min.z();
    }

    @SuppressWarnings("unchecked")
    public <V> V getFlag(Flag<V> flag) { return (V) flags.get(flag); }

    public <V> void setFlag(Flag<V> flag, V value) {
        if (value == null) flags.remove(flag); else flags.put(flag, value);
    }
}
