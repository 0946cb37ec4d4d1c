// Stand-in for the Paper (Bukkit) API, not the real server: only the members AceCombat calls.
package org.bukkit.block.data;

import org.bukkit.Material;

public record BlockData(Material getMaterial) { }
