// Stand-in for the WorldGuard/WorldEdit API, not the real plug-in: only the members AceCombat calls.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.flags.StateFlag;

public class RegionQuery {
    private final RegionContainer container;

    RegionQuery(RegionContainer container) { this.container = container; }

    /** False when a region holding the location denies the flag; else true when one allows it or the flag's default does. */
    public boolean testState(Location location, LocalPlayer player, StateFlag flag) {
        boolean allowed = flag.getDefault() == StateFlag.State.ALLOW;
        // Priorities and the player are ignored here; WorldGuard weighs both.
        for (ProtectedRegion region : container.get(location.getExtent()).getApplicableRegions(location.toBlockPoint()).getRegions()) {
            StateFlag.State state = region.getFlag(flag);
            if (state == StateFlag.State.DENY) return false;
            if (state == StateFlag.State.ALLOW) allowed = true;
        }
        return allowed;
    }
}
