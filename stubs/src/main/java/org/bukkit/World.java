// Stand-in for the Paper (Bukkit) API, not the real server: only the members AceCombat calls.
package org.bukkit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

/** A flat world: stone below y = 64, air above, unless a block was placed; every chunk is loaded. */
public class World {
    private final String name;
    private final Server server;
    private final Map<String, Material> placed = new ConcurrentHashMap<>();

    public World(String name, Server server) {
        this.name = name;
        this.server = server;
    }

    public String getName() { return name; }

    public Material getType(int x, int y, int z) {
        return placed.getOrDefault(x + "," + y + "," + z, y < 64 ? Material.STONE : Material.AIR);
    }

    public void setType(int x, int y, int z, Material material) {
        placed.put(x + "," + y + "," + z, material);
    }

    public BlockData getBlockData(int x, int y, int z) { return getType(x, y, z).createBlockData(); }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    public int getHighestBlockYAt(Location location) {
        for (int y = 319; y > -64; y--) {
            if (!getType(location.getBlockX(), y, location.getBlockZ()).isAir()) return y;
        }
        return -64;
    }

    /**
     * Every chunk reads as loaded here, while Bukkit answers false for chunks that are not loaded.
     */
    public boolean isChunkLoaded(int chunkX, int chunkZ) { return true; }

    @SuppressWarnings("unchecked")
    public <T> T getGameRuleValue(GameRule<T> rule) {
        // Any rule, integer rules too, reads as true here, while Bukkit returns the world's value.
        return (T) Boolean.TRUE;
    }

    public void dropItemNaturally(Location location, ItemStack item) {
        server.print("[world] dropped " + item + " at " + location.getBlockX() + " " + location.getBlockY() + " " + location.getBlockZ());
    }
}
