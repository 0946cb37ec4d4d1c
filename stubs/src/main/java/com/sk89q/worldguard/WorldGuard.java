// Stand-in for the WorldGuard/WorldEdit API, not the real plug-in: only the members AceCombat calls.
package com.sk89q.worldguard;

import com.sk89q.worldguard.internal.platform.WorldGuardPlatform;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;

/** The flag registry and the regions of one server run. */
public final class WorldGuard {
    private static WorldGuard instance = new WorldGuard();

    private final FlagRegistry flagRegistry = new FlagRegistry();
    private final WorldGuardPlatform platform = new WorldGuardPlatform();

    public static WorldGuard getInstance() { return instance; }

    /** A new server run starts with no regions and an open flag registry. */
    public static void reset() { instance = new WorldGuard(); }

    public FlagRegistry getFlagRegistry() { return flagRegistry; }

    public WorldGuardPlatform getPlatform() { return platform; }
}
