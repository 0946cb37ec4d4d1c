// Stand-in for the WorldGuard/WorldEdit API, not the real plug-in: only the members AceCombat calls.
package com.sk89q.worldguard;

import org.bukkit.entity.Player;

public record LocalPlayer(Player player) { }
