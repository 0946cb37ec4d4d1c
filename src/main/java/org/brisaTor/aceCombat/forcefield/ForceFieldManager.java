package org.brisaTor.aceCombat.forcefield;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.brisaTor.aceCombat.config.ConfigManager;

/**
 * Force Field Manager - Client-side fake block manager.
 *
 * Uses Bukkit's sendBlockChange(loc, barrierMaterial) for fake barrier display.
 * Only runs if BOTH conditions are met:
 * 1. the force field is enabled in the config
 * 2. the WorldGuard bridge reports it is fully ready
 *
 * All sendBlockChange calls are wrapped in try/catch so a failing packet
 * does not abort the rest of the barrier update.
 */
public class ForceFieldManager {

    /**
     * Only used for the server handle and logger. Every barrier here exists only on one player's
     * client, sent through sendBlockChange; real world blocks are never modified.
     */
    private final JavaPlugin plugin;
    private final ConfigManager configManager;
    private final WorldGuardBridge wgBridge;

    /**
     * One barrier group per player, keyed by UUID. Each group lists the client-only blocks last
     * sent, so they can be diffed, re-sent or restored later.
     */
    private final Map<UUID, BarrierGroup> playerBarriers = new ConcurrentHashMap<>();

    /** Per-player cooldown limiting how often a barrier is rebuilt */
    private final Map<UUID, Long> lastPlacementTime = new ConcurrentHashMap<>();
    /**
     * Applies to both proactive and reactive placement, since they share lastPlacementTime.
     */
    private static final long PLACEMENT_COOLDOWN_MS = 200;

    public ForceFieldManager(JavaPlugin plugin, ConfigManager configManager, WorldGuardBridge wgBridge) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.wgBridge = wgBridge;
    }

    public WorldGuardBridge getWorldGuardBridge() { return wgBridge; }

    /**
     * Checked at the start of each spawn method. Cleanup and re-send methods skip this check, so
     * existing barriers can still be cleared after the feature turns off.
     */
    public boolean isForceFieldActive() {
        return configManager.isForceFieldEnabled() && wgBridge.isFullyReady();
    }

    public boolean spawnProactiveBarrier(Player player, WorldGuardBridge.BorderInfo border) {
        if (!isForceFieldActive()) return false;

        UUID puid = player.getUniqueId();
        BarrierGroup existing = playerBarriers.get(puid);
        // Nothing is rebuilt while the border block and the player's block column are both
        // unchanged. Y is not compared, so moving only vertically keeps the old layout.
        // primaryCenter was floored when it was built, so its block coordinates match the border
        // block's.
        if (existing != null && existing.primaryCenter != null
            && existing.primaryCenter.getBlockX() == border.borderBlock.getBlockX()
            && existing.primaryCenter.getBlockY() == border.borderBlock.getBlockY()
            && existing.primaryCenter.getBlockZ() == border.borderBlock.getBlockZ()
            && existing.playerBlockX == player.getLocation().getBlockX()
            && existing.playerBlockZ == player.getLocation().getBlockZ()) {
            // Reports success without touching the cooldown timestamp.
            return true;
        }

        // Cooldown: prevent barrier flickering from rapid border crossing
        Long lastTime = lastPlacementTime.get(puid);
        long now = System.currentTimeMillis();
        if (lastTime != null && (now - lastTime) < PLACEMENT_COOLDOWN_MS) {
            return false; // Still in cooldown, barrier stays from before
        }
        // The timestamp is stored before the wall is built, so a failed build still starts the 200
        // ms cooldown.
        lastPlacementTime.put(puid, now);

        try {
            updateClientWall(player, border);
            return true;
        } catch (Exception e) {
            plugin.getLogger().log(Level.WARNING,
                    "Failed to place proactive barrier for " + player.getName(), e);
            return false;
        }
    }

    /**
     * Same logic as spawnProactiveBarrier; only the log message differs.
     */
    public boolean spawnReactiveBarrier(Player player, WorldGuardBridge.BorderInfo border) {
        if (!isForceFieldActive()) return false;

        UUID puid = player.getUniqueId();
        BarrierGroup existing = playerBarriers.get(puid);
        if (existing != null && existing.primaryCenter != null
            && existing.primaryCenter.getBlockX() == border.borderBlock.getBlockX()
            && existing.primaryCenter.getBlockY() == border.borderBlock.getBlockY()
            && existing.primaryCenter.getBlockZ() == border.borderBlock.getBlockZ()
            && existing.playerBlockX == player.getLocation().getBlockX()
            && existing.playerBlockZ == player.getLocation().getBlockZ()) {
            return true;
        }

        // Cooldown: skip rebuilding if the last placement was too recent
        Long lastTime = lastPlacementTime.get(puid);
        long now = System.currentTimeMillis();
        if (lastTime != null && (now - lastTime) < PLACEMENT_COOLDOWN_MS) {
            return false; // In cooldown period, skip this placement
        }
        // Stored before the attempt, as in the proactive path.
        lastPlacementTime.put(puid, now);

        try {
            updateClientWall(player, border);
            return true;
        } catch (Exception e) {
            plugin.getLogger().log(Level.WARNING,
                    "Failed to place reactive barrier for " + player.getName(), e);
            return false;
        }
    }

    /**
     * Re-sends all fake barrier blocks for a player.
     */
    public void respawnAllBarriers(Player player) {
        BarrierGroup group = playerBarriers.get(player.getUniqueId());
        if (group == null) return;

        // Every recorded location gets the barrier again without rechecking for air. The locations
        // were air when they were computed, but the world may have changed since.
        Material mat = configManager.getBarrierMaterial();
        for (Location loc : group.fakeBlockLocations) {
            if (loc != null && loc.getWorld() != null) {
                // Chunk safety: only send blocks in loaded chunks
                if (!isChunkReady(loc.getWorld(), loc.getBlockX(), loc.getBlockZ()))
                    continue;
                try {
                    player.sendBlockChange(loc, mat.createBlockData());
                } catch (Exception e) {
                    // Ignored: a single failed block change should not stop the rest
                }
            }
        }
    }

    public void removeBarriersForPlayer(UUID playerUUID) {
        // The map entry and cooldown are dropped first, so an offline player's state is still
        // cleared even though no packets can be sent.
        BarrierGroup group = playerBarriers.remove(playerUUID);
        lastPlacementTime.remove(playerUUID);
        if (group == null) return;

        Player player = plugin.getServer().getPlayer(playerUUID);
        if (player != null && player.isOnline()) {
            for (Location loc : group.fakeBlockLocations) {
                if (loc != null && loc.getWorld() != null) {
                    // Chunk safety: only restore blocks in loaded chunks
                    if (!isChunkReady(loc.getWorld(), loc.getBlockX(), loc.getBlockZ()))
                        continue;
                    try {
                        // Sending the real block data at that spot undoes the fake block on the
                        // client.
                        player.sendBlockChange(loc, loc.getWorld().getBlockData(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ()));
                    } catch (Exception e) {
                        // Ignored: a single failed block change should not stop the rest
                    }
                }
            }
        }
    }

    public boolean hasActiveBarrier(UUID playerUUID) {
        return playerBarriers.containsKey(playerUUID);
    }

    /**
     * Bukkit Location equality compares world, the exact doubles, yaw and pitch. Stored entries
     * sit at integer block coordinates with zero yaw and pitch, so a matching blockLoc must too.
     */
    public boolean isBarrierBlockForPlayer(UUID playerUUID, Location blockLoc) {
        BarrierGroup group = playerBarriers.get(playerUUID);
        if (group == null) return false;
        return group.fakeBlockLocations.contains(blockLoc);
    }

    public boolean checkAndRemoveDistantBarrier(Player player) {
        BarrierGroup group = playerBarriers.get(player.getUniqueId());
        if (group == null) return false;
        double range = configManager.getBarrierDetectionRange();
        // A missing center, or the player being in a different world, falls through to removal.
        if (group.primaryCenter != null && group.primaryCenter.getWorld().equals(player.getWorld())) {
            // Compares squared distances to avoid a square root. For example, a range of 8 means
            // removal beyond a squared distance of 64.
            if (!(player.getLocation().distanceSquared(group.primaryCenter) > range * range)) {
                return false;
            }
        }
        removeBarriersForPlayer(player.getUniqueId());
        return true;
    }

    public void removeAllBarriers() {
        // Loops over a snapshot of the keys, because removeBarriersForPlayer deletes entries from
        // the map.
        for (UUID uuid : new ArrayList<>(playerBarriers.keySet())) {
            removeBarriersForPlayer(uuid);
        }
    }

    // ===================== Core impl =====================

    /**
     * Builds barrier planes for the X, Z and Y faces of the border and sends
     * only the blocks that differ from the previous layout to the client.
     *
     * - X-facing (East/West walls) → plane perpendicular to X-axis
     * - Z-facing (North/South walls) → plane perpendicular to Z-axis
     * - Y-facing (Ceiling/Floor) → horizontal plane
     *
     * Height and width come from the config.
     */
    private void updateClientWall(Player player, WorldGuardBridge.BorderInfo border) {
        UUID puid = player.getUniqueId();
        Material mat = configManager.getBarrierMaterial();

        // Phase 1: Compute new barrier locations
        BarrierGroup newGroup = new BarrierGroup();
        newGroup.playerBlockX = player.getLocation().getBlockX();
        newGroup.playerBlockZ = player.getLocation().getBlockZ();
        computeClientWallLocations(player, border, newGroup);

        // Phase 2: Update diff against previous barriers (if any)
        // Only send changes for blocks that actually differ:
        //   - Remove barrier from blocks no longer in the new layout
        //   - Place barrier only on newly-added blocks
        BarrierGroup oldGroup = playerBarriers.get(puid);
        // Unchanged blocks are not re-sent, so a moving player sees no flicker on the overlapping
        // part of the wall.
        if (oldGroup != null) {
            // Restore blocks that were part of old barrier but not in new layout
            for (Location loc : oldGroup.fakeBlockLocations) {
                // Blocks in unloaded chunks are skipped, so a stale fake block can stay on the
                // client until that chunk is resent.
                if (!newGroup.fakeBlockLocations.contains(loc) && loc != null && loc.getWorld() != null) {
                    if (!isChunkReady(loc.getWorld(), loc.getBlockX(), loc.getBlockZ())) continue;
                    try {
                        player.sendBlockChange(loc, loc.getWorld().getBlockData(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ()));
                    } catch (Exception e) {}
                }
            }
            // Place barrier on newly-added blocks that weren't in old layout
            for (Location loc : newGroup.fakeBlockLocations) {
                if (!oldGroup.fakeBlockLocations.contains(loc) && loc != null && loc.getWorld() != null) {
                    if (!isChunkReady(loc.getWorld(), loc.getBlockX(), loc.getBlockZ())) continue;
                    try {
                        player.sendBlockChange(loc, mat.createBlockData());
                    } catch (Exception e) {}
                }
            }
        } else {
            // No previous barriers: send full layout
            for (Location loc : newGroup.fakeBlockLocations) {
                if (loc != null && loc.getWorld() != null) {
                    if (!isChunkReady(loc.getWorld(), loc.getBlockX(), loc.getBlockZ())) continue;
                    try {
                        player.sendBlockChange(loc, mat.createBlockData());
                    } catch (Exception e) {}
                }
            }
        }

        // Phase 3: Store the new barrier group
        playerBarriers.put(puid, newGroup);
    }

    /**
     * Computes barrier locations into the given group.
     */
    private void computeClientWallLocations(Player player, WorldGuardBridge.BorderInfo border, BarrierGroup group) {
        Location playerLoc = player.getLocation();
        Location center = border.borderBlock.clone();
        // Snaps to the block centre on X and Z (+0.5) and to the block floor on Y. For example,
        // 10.7 becomes 10.5 and -3.2 becomes -3.5; getBlockX then returns 10 and -4.
        center.setX(Math.floor(center.getX()) + 0.5);
        center.setY(Math.floor(center.getY()));
        center.setZ(Math.floor(center.getZ()) + 0.5);
        group.primaryCenter = center.clone();

        int wallWidth = configManager.getWallWidth();
        int wallHeight = configManager.getWallHeight();
        int regionMinY = border.regionMinY;
        int regionMaxY = border.regionMaxY;

        // Any normal component above 0.01 counts as a face. A diagonal normal gives both an X and
        // a Z face, which is the corner case.
        boolean hasXFace = Math.abs(border.normalDx) > 0.01;
        boolean hasZFace = Math.abs(border.normalDz) > 0.01;
        boolean hasYFace = border.hasYFace;

        // ===== X-axis barrier plane =====
        // Plane perpendicular to X, spans along Z-axis
        // Width: player Z ± halfWall, limited to region Z bounds
        if (hasXFace) {
            Location xCenter = center.clone();
            double targetZ = playerLoc.getZ();
            // The wall follows the player along Z but stays on the border's X.
            xCenter.setZ(Math.floor(targetZ) + 0.5);
            int baseZ = xCenter.getBlockZ();

            // Splits the width around the base, with any extra block on the positive side. Width 5
            // gives -2..2; width 4 gives -1..2; width 1 gives 0..0.
            int wStart = -(wallWidth - 1) / 2;
            int wEnd = wallWidth / 2;

            // At a corner, the arm is stretched to the Z bound nearest the player so the X and Z
            // planes meet. For example, with baseZ 10 and a region from 0 to 50, wStart becomes
            // min(-2, -10) = -10. Bounds only ever grow, never shrink.
            if (hasZFace) {
                // Extend the arm so it reaches the nearer Z bound of the region
                if (baseZ < border.regionMinZ) {
                    // Player below regionMinZ → extend towards regionMinZ
                    wEnd = Math.max(wEnd, border.regionMinZ - baseZ);
                } else if (baseZ > border.regionMaxZ) {
                    // Player above regionMaxZ → extend towards regionMaxZ
                    wStart = Math.min(wStart, border.regionMaxZ - baseZ);
                } else {
                    // Player within Z bounds → extend towards the nearer Z bound
                    if (Math.abs(baseZ - border.regionMinZ) < Math.abs(baseZ - border.regionMaxZ)) {
                        wStart = Math.min(wStart, border.regionMinZ - baseZ);
                    } else {
                        wEnd = Math.max(wEnd, border.regionMaxZ - baseZ);
                    }
                }
            }

            // Arguments 0,1 step along Z. Blocks outside regionMinZ..regionMaxZ are dropped
            // inside, so the stretched arm still stays within the region.
            buildClampedWallArms(group, xCenter, 0, 1, border.regionMinZ, border.regionMaxZ,
                    wStart, wEnd, wallHeight, regionMinY, regionMaxY);
        }

        // ===== Z-axis barrier plane =====
        // Plane perpendicular to Z, spans along X-axis
        // Width: player X ± halfWall, limited to region X bounds
        if (hasZFace) {
            Location zCenter = center.clone();
            double targetX = playerLoc.getX();
            // Mirrors the X plane: the wall follows the player along X and stays on the border's
            // Z.
            zCenter.setX(Math.floor(targetX) + 0.5);
            int baseX = zCenter.getBlockX();

            int wStart = -(wallWidth - 1) / 2;
            int wEnd = wallWidth / 2;

            // Same corner stretch as above, applied along X.
            if (hasXFace) {
                if (baseX < border.regionMinX) {
                    wEnd = Math.max(wEnd, border.regionMinX - baseX);
                } else if (baseX > border.regionMaxX) {
                    wStart = Math.min(wStart, border.regionMaxX - baseX);
                } else {
                    if (Math.abs(baseX - border.regionMinX) < Math.abs(baseX - border.regionMaxX)) {
                        wStart = Math.min(wStart, border.regionMinX - baseX);
                    } else {
                        wEnd = Math.max(wEnd, border.regionMaxX - baseX);
                    }
                }
            }

            buildClampedWallArms(group, zCenter, 1, 0, border.regionMinX, border.regionMaxX,
                    wStart, wEnd, wallHeight, regionMinY, regionMaxY);
        }

        // ===== Y-axis barrier plane =====
        // Horizontal plane perpendicular to Y, spans XZ, axis-aligned
        if (hasYFace) {
            // The horizontal plane is centred on the border block, not on the player.
            buildYFaceWall(group, center, border.regionMinX, border.regionMaxX,
                    border.regionMinZ, border.regionMaxZ, wallWidth);
        }

        // ===== Center column =====
        // Fills the column at the border center when a vertical wall exists.
        // Skipped when only Y faces exist.
        if (hasXFace || hasZFace) {
            // Ensures the border column itself is covered even when arm clamping skips it. It may
            // add locations that the arms already added.
            placeCenterColumn(group, center, wallHeight, regionMinY, regionMaxY);
        }
    }

    private static boolean isChunkReady(World world, int x, int z) {
        try {
            // Arithmetic shift gives chunk coordinates that floor correctly for negatives: -1 >> 4
            // = -1 and 17 >> 4 = 1. Chunks that are not loaded, or any exception, count as not
            // ready, so no block lookup loads a chunk.
            return world.isChunkLoaded(x >> 4, z >> 4);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds a Y-axis barrier plane (horizontal) perpendicular to the Y axis.
     * Creates blocks at the border Y position around the border center,
     * limited to the region's XZ bounds.
     */
    private void buildYFaceWall(BarrierGroup group, Location center,
                                 int regionMinX, int regionMaxX, int regionMinZ, int regionMaxZ,
                                 int wallWidth) {
        int baseX = center.getBlockX();
        int baseY = center.getBlockY();   // Y position of the barrier plane
        int baseZ = center.getBlockZ();

        World world = center.getWorld();
        if (world == null) return;

        // Build a horizontal square at the border Y, limited to the region XZ bounds
        for (int dx = -(wallWidth - 1) / 2; dx <= wallWidth / 2; dx++) {
            int bx = baseX + dx;
            // Stay within region X bounds
            if (bx < regionMinX || bx > regionMaxX) continue;

            for (int dz = -(wallWidth - 1) / 2; dz <= wallWidth / 2; dz++) {
                int bz = baseZ + dz;
                if (bz < regionMinZ || bz > regionMaxZ) continue;

                if (!isChunkReady(world, bx, bz)) continue; // Chunk safety
                // Only air is recorded, so solid blocks are never hidden on the client, and
                // restoring reads back air.
                if (world.getType(bx, baseY, bz).isAir()) {
                    group.fakeBlockLocations.add(new Location(world, bx, baseY, bz));
                }
            }
        }
    }

    /**
     * Builds one arm of the barrier using pre-computed iteration bounds.
     *
     * Only blocks within [regionMin, regionMax] on the arm's axis and within
     * the region's Y bounds are used.
     *
     * axisX = 0, axisZ = 1 → iterating Z-axis
     * axisX = 1, axisZ = 0 → iterating X-axis
     */
    private void buildClampedWallArms(BarrierGroup group, Location center,
                                       int axisX, int axisZ,
                                       int regionMin, int regionMax,
                                       int wStart, int wEnd,
                                       int wallHeight, int regionMinY, int regionMaxY) {
        int baseX = center.getBlockX();
        int baseY = center.getBlockY();
        int baseZ = center.getBlockZ();

        // Base coordinate along the arm's axis
        int baseCoord = (axisX != 0) ? baseX : baseZ;

        World world = center.getWorld();
        if (world == null) return;

        // Height is split like width. Height 3 gives -1..1 around the border Y; height 4 gives
        // -1..2.
        int hStart = -(wallHeight - 1) / 2;
        int hEnd = wallHeight / 2;

        for (int i = wStart; i <= wEnd; i++) {
            int coord = baseCoord + i;

            // Only blocks within the region bounds on this axis
            if (coord < regionMin || coord > regionMax) continue;

            // Build the coordinate in world space
            int bx = baseX + axisX * i;
            int bz = baseZ + axisZ * i;

            if (!isChunkReady(world, bx, bz)) continue;

            for (int dy = hStart; dy <= hEnd; dy++) {
                int y = baseY + dy;
                if (y < regionMinY || y > regionMaxY) continue;

                if (world.getType(bx, y, bz).isAir()) {
                    group.fakeBlockLocations.add(new Location(world, bx, y, bz));
                }
            }
        }
    }

    /**
     * Builds one arm of the barrier cross, skipping the center column (i = 0).
     */
    private void buildCornerArm(BarrierGroup group, Location center,
                                 int dirX, int dirZ, int regionMinVal, int regionMaxVal,
                                 int wallWidth, int wallHeight, int regionMinY, int regionMaxY) {
        int baseX = center.getBlockX();
        int baseY = center.getBlockY();
        int baseZ = center.getBlockZ();

        World world = center.getWorld();
        if (world == null) return;

        int hStart = -(wallHeight - 1) / 2;
        int hEnd = wallHeight / 2;

        // Starts at 1, so the centre column, i = 0, is left out. Extends wallWidth - 1 blocks in
        // one direction only.
        for (int i = 1; i < wallWidth; i++) {
            int bx = baseX + dirX * i;
            int bz = baseZ + dirZ * i;

            int varyingCoord = (dirX != 0) ? bx : bz;
            if (varyingCoord < regionMinVal || varyingCoord > regionMaxVal) continue;

            if (!isChunkReady(world, bx, bz)) continue;

            for (int dy = hStart; dy <= hEnd; dy++) {
                int y = baseY + dy;
                if (y < regionMinY || y > regionMaxY) continue;

                if (world.getType(bx, y, bz).isAir()) {
                    group.fakeBlockLocations.add(new Location(world, bx, y, bz));
                }
            }
        }
    }

    /**
     * Places a vertical column of barriers at the border center's X and Z,
     * limited to the region's Y bounds.
     */
    private void placeCenterColumn(BarrierGroup group, Location center,
                                    int wallHeight, int regionMinY, int regionMaxY) {
        int baseX = center.getBlockX();
        int baseY = center.getBlockY();
        int baseZ = center.getBlockZ();

        World world = center.getWorld();
        if (world == null) return;

        // Chunk safety: don't place barriers in unloaded chunks
        if (!isChunkReady(world, baseX, baseZ)) return;

        int hStart = -(wallHeight - 1) / 2;
        int hEnd = wallHeight / 2;

        for (int dy = hStart; dy <= hEnd; dy++) {
            int y = baseY + dy;
            if (y < regionMinY || y > regionMaxY) continue;

            if (world.getType(baseX, y, baseZ).isAir()) {
                group.fakeBlockLocations.add(new Location(world, baseX, y, baseZ));
            }
        }
    }

    // ===================== Data =====================

    private static class BarrierGroup {
        /**
         * A List, not a Set: contains is linear, and locations added by both an arm and the centre
         * column may appear twice.
         */
        final List<Location> fakeBlockLocations = new ArrayList<>();
        Location primaryCenter;
        /**
         * The player's block X and Z when the group was built; the spawn methods compare them to
         * skip rebuilding.
         */
        int playerBlockX;
        int playerBlockZ;
    }
}
