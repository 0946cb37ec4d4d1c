// Stand-in for the WorldGuard/WorldEdit API, not the real plug-in: only the members AceCombat calls.
package com.sk89q.worldguard.protection.managers;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

/** The regions of one world. */
public class RegionManager {
    private final Map<String, ProtectedRegion> regions = new ConcurrentHashMap<>();

    public void addRegion(ProtectedRegion region) { regions.put(region.getId().toLowerCase(), region); }

    public ProtectedRegion getRegion(String id) { return regions.get(id.toLowerCase()); }

    /** The regions that contain the point. */
    public ApplicableRegionSet getApplicableRegions(BlockVector3 point) { return select(r -> r.contains(point)); }

    /** The regions whose box meets the given one. */
    public ApplicableRegionSet getApplicableRegions(ProtectedRegion region) { return select(r -> r.intersects(region)); }

    private ApplicableRegionSet select(Predicate<ProtectedRegion> test) {
        LinkedHashSet<ProtectedRegion> result = new LinkedHashSet<>();
        regions.values().stream().filter(test).forEach(result::add);
        return new ApplicableRegionSet(result);
    }
}
