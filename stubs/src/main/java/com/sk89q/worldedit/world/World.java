// Stand-in for the WorldGuard/WorldEdit API, not the real plug-in: only the members AceCombat calls.
package com.sk89q.worldedit.world;

public record World(String getName) { }
