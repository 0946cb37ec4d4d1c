/*
 * Connects the combat plugin to WorldGuard. It detects the WorldGuard plugin, registers or reuses
 * two state flags named enter-in-combat and exit-in-combat, and answers whether a player's
 * position or move is denied by them. The flag handles and the region query live in fields that
 * registration fills in, so registerFlag or retryRegistration must run before the checks can
 * return anything but "not blocked". The query methods fall back to false or null when WorldGuard
 * is absent, a flag is missing or WorldGuard throws. Two scans work on regions' bounding boxes and
 * return a BorderInfo with the nearest face point, a unit normal and the box limits: one for
 * denied regions the player is outside, one for those the player stands in.
 */
package org.brisaTor.aceCombat.forcefield;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.sk89q.worldguard.protection.regions.RegionContainer;
import com.sk89q.worldguard.protection.regions.RegionQuery;

import java.util.Collection;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.brisaTor.aceCombat.AceCombat;

public class WorldGuardBridge {

    private final AceCombat plugin;
    /**
     * Set in the constructor and re-checked only by retryRegistration while it is still false, so
     * a WorldGuard plugin that shows up later can still be picked up.
     */
    private boolean          worldGuardPresent = false;
    /**
     * Stays null until registration succeeds; isFullyReady treats a null here as the feature being
     * off.
     */
    private StateFlag        enterInCombatFlag;
    private StateFlag        exitInCombatFlag;
    /**
     * Left null if creating it throws; while it is null the state checks return false until
     * retryRegistration creates it.
     */
    private RegionQuery      query;

    /**
     * Checks for WorldGuard once but registers no flags, so registerFlag still has to be called.
     */
    public WorldGuardBridge(AceCombat plugin) {
        this.plugin = plugin;
        worldGuardPresent = Bukkit.getPluginManager().getPlugin("WorldGuard") != null;
        if (worldGuardPresent) {
            // The failure is swallowed, so the constructor does not throw from this call; query
            // simply stays null.
            try { query = WorldGuard.getInstance().getPlatform().getRegionContainer().createQuery(); }
            catch (Exception ignored) {}
        }
    }

    /**
     * Does nothing without WorldGuard; a failure on one flag is logged and does not stop the
     * other.
     */
    public void registerFlag() {
        if (!worldGuardPresent) return;
        // Each lambda stores the resolved flag in its own field, letting one helper fill both.
        registerFlagInternal("enter-in-combat", f -> enterInCombatFlag = f);
        registerFlagInternal("exit-in-combat",  f -> exitInCombatFlag  = f);
    }

    private void registerFlagInternal(String name, Consumer<StateFlag> setter) {
        try {
            FlagRegistry registry = WorldGuard.getInstance().getFlagRegistry();
            // Looking the name up first lets a StateFlag already present under that name be reused
            // instead of registered twice.
            Object existing = registry.get(name);
            // If the name is held by a flag that is not a StateFlag, control falls through to
            // register, and any exception it throws is logged as a warning, leaving the field
            // null.
            if (existing instanceof StateFlag sf) {
                setter.accept(sf);
                plugin.getLogger().info("WorldGuard flag '" + name + "' re-used from existing.");
                return;
            }
            // The second argument gives the flag a default state of allow, so regions without an
            // explicit value do not block.
            StateFlag flag = new StateFlag(name, true);
            registry.register(flag);
            setter.accept(flag);
            plugin.getLogger().info("WorldGuard custom flag '" + name + "' registered.");
        } catch (Exception e) {
            plugin.getLogger().log(Level.WARNING, "Failed to register WorldGuard flag '" + name + "'", e);
        }
    }

    /**
     * Can be called repeatedly: each step only acts on what is still missing (presence, either
     * flag, or the query), and parts already resolved are kept.
     */
    public void retryRegistration() {
        if (!worldGuardPresent) {
            worldGuardPresent = Bukkit.getPluginManager().getPlugin("WorldGuard") != null;
        }
        // registerFlag re-resolves both flags; one already set is picked up again through the
        // reuse path.
        if (worldGuardPresent && (enterInCombatFlag == null || exitInCombatFlag == null)) {
            registerFlag();
        }
        if (worldGuardPresent && query == null) {
            try { query = WorldGuard.getInstance().getPlatform().getRegionContainer().createQuery(); }
            catch (Exception ignored) {}
        }
    }

    /**
     * Blocked means testState evaluates the flag as not allowed for this player here. Any missing
     * piece or exception yields false, so failures never block a player.
     */
    private boolean isStateBlocked(Player player, Location location, StateFlag flag) {
        if (!isFullyReady() || query == null || flag == null) return false;
        try {
            LocalPlayer wp = WorldGuardPlugin.inst().wrapPlayer(player);
            // testState takes the wrapped player as its subject, so the same location can be
            // blocked for one player and open for another.
            return !query.testState(BukkitAdapter.adapt(location), wp, flag);
        } catch (Exception e) { return false; }
    }

    public boolean isEntryBlocked(Player player, Location location) {
        return isStateBlocked(player, location, enterInCombatFlag);
    }

    /**
     * Checks whether the location lies in a region where {@code exit-in-combat} is denied
     * for the player.
     */
    public boolean isInExitBlockedRegion(Player player, Location location) {
        // Unlike isExitBlocked, this ignores where the player is heading.
        return isStateBlocked(player, location, exitInCombatFlag);
    }

    /**
     * True only when the current location denies exit and the destination does not. Moving within
     * a denied area, moving into one, or moving between two open spots all return false.
     */
    public boolean isExitBlocked(Player player, Location currentLocation, Location destination) {
        if (!isFullyReady() || query == null || exitInCombatFlag == null) return false;
        try {
            LocalPlayer wp = WorldGuardPlugin.inst().wrapPlayer(player);
            boolean currentBlocked = !query.testState(BukkitAdapter.adapt(currentLocation), wp, exitInCombatFlag);
            boolean destBlocked    = !query.testState(BukkitAdapter.adapt(destination),   wp, exitInCombatFlag);
            return currentBlocked && !destBlocked;
        } catch (Exception e) { return false; }
    }

    /**
     * 在 {@code range} 格范围内扫描含 enter-in-combat=DENY 的区域表面（玩家在区域外），
     * 并返回最近点 + 该点向外（朝玩家侧）的方向。
     */
    public BorderInfo findNearestBorderInfo(Player player, Location location, double range) {
        // isFullyReady also guarantees that enterInCombatFlag is non-null before it is read below.
        if (!isFullyReady()) return null;
        World world = location.getWorld();
        if (world == null) return null;
        try {
            RegionContainer regionContainer = WorldGuard.getInstance()
                    .getPlatform().getRegionContainer();
            RegionManager regionManager = regionContainer.get(BukkitAdapter.adapt(world));
            if (regionManager == null) return null;

            int px = location.getBlockX(), py = location.getBlockY(), pz = location.getBlockZ();
            BlockVector3 playerVec = BlockVector3.at(px, py, pz);

            // range is truncated to int for the query cube but compared as a double per axis.
            // 只查询玩家周围立方范围内的区域——避免扫描世界内所有区域
            BlockVector3 minPt = BlockVector3.at(px - (int) range, py - (int) range, pz - (int) range);
            // Example: at block (100, 64, 100) with range 5.7, the query cube spans 95 to 105 on
            // each axis, while the per-axis checks below still compare against 5.7.
            BlockVector3 maxPt = BlockVector3.at(px + (int) range, py + (int) range, pz + (int) range);
            // This cuboid is only used as a query shape; regions merely touching it are returned
            // even if their nearest point lies beyond range.
            ProtectedCuboidRegion queryRegion = new ProtectedCuboidRegion("temp", minPt, maxPt);
            Collection<ProtectedRegion> regions = regionManager.getApplicableRegions(queryRegion).getRegions();

            BorderInfo best = null;
            double bestDistSq = Double.MAX_VALUE;

            for (ProtectedRegion region : regions) {
                // Only regions whose own value is explicitly DENY count; an unset flag reads as
                // null and is skipped.
                if (region.getFlag(enterInCombatFlag) != StateFlag.State.DENY) continue;
                // Regions that contain the player's block are skipped; the inside scan covers that
                // case.
                if (region.contains(playerVec)) continue;

                // From here on only the bounding box is used, so for non-cuboid shapes the border
                // is the box face.
                BlockVector3 min = region.getMinimumPoint();
                BlockVector3 max = region.getMaximumPoint();
                int rMinX = min.x(), rMaxX = max.x();
                int rMinY = min.y(), rMaxY = max.y();
                int rMinZ = min.z(), rMaxZ = max.z();

                // Clamping gives the box's closest coordinate on each axis: with X 10..20, px=5
                // becomes 10 and px=15 stays 15.
                int closestX = clamp(px, rMinX, rMaxX);
                int closestY = clamp(py, rMinY, rMaxY);
                int closestZ = clamp(pz, rMinZ, rMaxZ);

                boolean outsideX = px < rMinX || px > rMaxX;
                boolean outsideY = py < rMinY || py > rMaxY;
                boolean outsideZ = pz < rMinZ || pz > rMaxZ;
                // Reached when the block lies inside the bounding box although contains() said no,
                // as with a polygonal region.
                if (!outsideX && !outsideY && !outsideZ) continue;

                // 某轴越界但该轴上的距离超过 range 时，忽略该轴
                int adx = Math.abs(closestX - px);
                int ady = Math.abs(closestY - py);
                int adz = Math.abs(closestZ - pz);
                // Example with range 8: a player 12 blocks below the box and 3 blocks west of it
                // keeps only X, so the normal faces west rather than diagonally.
                if (outsideX && adx > range) outsideX = false;
                if (outsideZ && adz > range) outsideZ = false;
                if (outsideY && ady > range) outsideY = false;
                // If every out-of-box axis is farther than range, the region is dropped.
                if (!outsideX && !outsideY && !outsideZ) continue;

                // 仅一个水平轴越界时，若另一轴距区域边缘足够近，则一并视为越界（角落吸附）
                int checkPx = px, checkPz = pz;
                // Example: wallWidth 10 with range 8 gives min(8, max(2, 6)) = 6; wallWidth 3
                // gives 2; range 1.5 caps it at 1.
                int wallWidth = plugin.getConfigManager().getWallWidth();
                // 吸附距离：不超过 range，至少为 2
                int snapDistance = Math.min((int) range, Math.max(2, wallWidth - 4));
                // Example: box X 10..20, Z 0..30, player at X 5, Z 1, snap 6. Only X is outside; Z
                // is 1 from rMinZ, so Z is also marked outside with checkPz = -1, which puts the
                // border at corner (10, 0) with a diagonal normal.
                if (outsideX && !outsideZ) {
                    // 玩家在X轴越界，检查Z轴是否靠近边缘
                    int distToMinZ = Math.abs(pz - rMinZ);
                    // When both edges are within snap and equally near, the minimum edge wins,
                    // because the first branch accepts distToMinZ <= distToMaxZ.
                    int distToMaxZ = Math.abs(pz - rMaxZ);
                    // 仅当另一个轴足够近才扩展
                    if (distToMinZ <= snapDistance && distToMinZ <= distToMaxZ) {
                        outsideZ = true;
                        checkPz  = rMinZ - 1;
                    } else if (distToMaxZ <= snapDistance) {
                        outsideZ = true;
                        checkPz  = rMaxZ + 1;
                    }
                } else if (outsideZ && !outsideX) {
                    // The same snapping with X and Z swapped; Y never snaps.
                    int distToMinX = Math.abs(px - rMinX);
                    int distToMaxX = Math.abs(px - rMaxX);
                    if (distToMinX <= snapDistance && distToMinX <= distToMaxX) {
                        outsideX = true;
                        checkPx  = rMinX - 1;
                    } else if (distToMaxX <= snapDistance) {
                        outsideX = true;
                        checkPx  = rMaxX + 1;
                    }
                }

                // 计算最近表面点和向外的单位法线
                double nx = 0, ny = 0, nz = 0;
                // Axes that are not outside keep their clamped coordinate, so a plain face hit
                // lies straight across from the player.
                int bx = closestX, by = closestY, bz = closestZ;

                // The normal points from the face toward the player: -1 when the player is below
                // the minimum, +1 when above the maximum.
                if (outsideX) {
                    // checkPx equals px unless snapping moved it one block past an edge; either
                    // way the comparison picks the face on the player's side.
                    bx = (checkPx < rMinX) ? rMinX : rMaxX;
                    nx = (checkPx < rMinX) ? -1.0 : 1.0;
                }
                if (outsideZ) {
                    bz = (checkPz < rMinZ) ? rMinZ : rMaxZ;
                    nz = (checkPz < rMinZ) ? -1.0 : 1.0;
                }
                if (outsideY) {
                    by = (py < rMinY) ? rMinY : rMaxY;
                    ny = (py < rMinY) ? -1.0 : 1.0;
                }

                // 归一化法线——多个轴越界时为对角方向
                double len = Math.sqrt(nx * nx + ny * ny + nz * nz);
                // In the corner example, (-1, 0, -1) becomes about (-0.707, 0, -0.707).
                if (len > 0.001) { nx /= len; ny /= len; nz /= len; }

                // Measured from the player's block to the chosen face point, so a snapped axis
                // adds its gap: 25 on X plus 1 on Z gives 26 in the example.
                double distSq = (bx - px) * (bx - px) + (by - py) * (by - py) + (bz - pz) * (bz - pz);
                // Strict less-than keeps the first region seen when two are equally near.
                if (distSq < bestDistSq) {
                    bestDistSq = distSq;
                    // The 0.5 offsets centre the point horizontally in the block; Y stays at the
                    // block's bottom.
                    Location borderLoc = new Location(world, bx + 0.5, by, bz + 0.5);
                    best = new BorderInfo(borderLoc, nx, ny, nz,
                            rMinX, rMaxX, rMinY, rMaxY, rMinZ, rMaxZ);
                }
            }
            // Null when no region qualifies. A scan error is logged only at FINE and also yields
            // null.
            return best;
        } catch (Exception e) {
            plugin.getLogger().log(Level.FINE, "Border scan error", e);
            return null;
        }
    }

    public BorderInfo findNearestBorderFromInside(Player player, Location location) {
        return findNearestBorderFromInside(player, location, enterInCombatFlag);
    }

    /** 镜像方法——查询 exit-in-combat=DENY 区域。 */
    public BorderInfo findNearestExitBorderFromInside(Player player, Location location) {
        return findNearestBorderFromInside(player, location, exitInCombatFlag);
    }

    /**
     * 在玩家所在的、给定标志为 DENY 的区域中，返回最近的边界面，
     * 以及指向该面外侧的平面法线。
     */
    private BorderInfo findNearestBorderFromInside(Player player, Location location, StateFlag flag) {
        // The flag is a parameter here, so a null flag is checked directly.
        if (!isFullyReady() || flag == null) return null;
        World world = location.getWorld();
        if (world == null) return null;
        try {
            RegionContainer regionContainer = WorldGuard.getInstance()
                    .getPlatform().getRegionContainer();
            RegionManager regionManager = regionContainer.get(BukkitAdapter.adapt(world));
            if (regionManager == null) return null;

            int px = location.getBlockX(), py = location.getBlockY(), pz = location.getBlockZ();
            BlockVector3 playerVec = BlockVector3.at(px, py, pz);
            Collection<ProtectedRegion> regions = regionManager
                    .getApplicableRegions(playerVec).getRegions();

            BorderInfo best = null;
            double bestDistSq = Double.MAX_VALUE;

            for (ProtectedRegion region : regions) {
                if (region.getFlag(flag) != StateFlag.State.DENY) continue;
                if (!region.contains(playerVec))                   continue;

                BlockVector3 min = region.getMinimumPoint();
                BlockVector3 max = region.getMaximumPoint();
                int rMinX = min.x(), rMaxX = max.x();
                int rMinY = min.y(), rMaxY = max.y();
                int rMinZ = min.z(), rMaxZ = max.z();

                // Each value is the block gap from the player to one face of the box; all are zero
                // or more when the block is inside it.
                int distToMinX = px - rMinX, distToMaxX = rMaxX - px;
                int distToMinY = py - rMinY, distToMaxY = rMaxY - py;
                int distToMinZ = pz - rMinZ, distToMaxZ = rMaxZ - pz;

                int minDist = Math.min(Math.min(Math.min(distToMinX, distToMaxX),
                        Math.min(distToMinY, distToMaxY)),
                        Math.min(distToMinZ, distToMaxZ));
                // Negative means the block is outside the bounding box on some axis, so the region
                // is skipped.
                if (minDist < 0) continue;

                double nx = 0, ny = 0, nz = 0;
                int bx = clamp(px, rMinX, rMaxX);
                int by = clamp(py, rMinY, rMaxY);
                int bz = clamp(pz, rMinZ, rMaxZ);

                // Ties go to the first match in the order min X, max X, min Y, max Y, min Z, max
                // Z. Example: box X 0..10, Y 60..80, Z 0..10, player at (3, 70, 9) gives gaps 3,
                // 7, 10, 10, 9, 1, so the max-Z face wins with normal (0, 0, 1), pointing out of
                // the region.
                if      (minDist == distToMinX) { bx = rMinX; nx = -1; } // X 轴负方向
                else if (minDist == distToMaxX) { bx = rMaxX; nx =  1; } // X 轴正方向
                else if (minDist == distToMinY) { by = rMinY; ny = -1; } // Y 轴负方向
                else if (minDist == distToMaxY) { by = rMaxY; ny =  1; } // Y 轴正方向
                else if (minDist == distToMinZ) { bz = rMinZ; nz = -1; } // Z 轴负方向
                else                            { bz = rMaxZ; nz =  1; } // Z 轴正方向

                // Only one axis moved, so this is that gap squared. Subtracting 1 maps both 0 and
                // 1 to 0 (in the example, 1 becomes 0), so standing on the face block and standing
                // one block in compare as equal.
                double distSq = (bx - px) * (bx - px) + (by - py) * (by - py) + (bz - pz) * (bz - pz);
                // 距离平方减 1，最小为 0
                distSq = Math.max(0, distSq - 1.0);
                // Equal distances keep the earlier region.
                if (distSq < bestDistSq || best == null) {
                    bestDistSq = distSq;
                    Location borderLoc = new Location(world, bx + 0.5, by, bz + 0.5);
                    best = new BorderInfo(borderLoc, nx, ny, nz,
                            rMinX, rMaxX, rMinY, rMaxY, rMinZ, rMaxZ);
                }
            }
            return best;
        } catch (Exception e) {
            plugin.getLogger().log(Level.FINE, "Inside-border scan error", e);
            return null;
        }
    }

    /**
     * Returns lo below the range and hi above it; this relies on lo <= hi, which a region's
     * minimum and maximum points give.
     */
    private static int clamp(int val, int lo, int hi) { return Math.max(lo, Math.min(hi, val)); }

    /**
     * Reports plugin presence only; the flags may still be null.
     */
    public boolean   isWorldGuardPresent() { return worldGuardPresent; }
    /**
     * Leaves out the query, which the state checks test separately.
     */
    public boolean   isFullyReady()        { return worldGuardPresent && enterInCombatFlag != null && exitInCombatFlag != null; }
    public StateFlag getEnterInCombatFlag() { return enterInCombatFlag; }
    public StateFlag getExitInCombatFlag()  { return exitInCombatFlag; }

    // ── Data types ────────────────────────────────────────────────────────

    public static final class BlockPos {
        public final int    x, y, z;
        public final String worldName;
        public BlockPos(int x, int y, int z, String worldName) {
            this.x = x; this.y = y; this.z = z; this.worldName = worldName;
        }
        /**
         * Uses the block's integer corner, not its centre as the border points do.
         */
        public Location toLocation(World world) { return new Location(world, x, y, z); }
        /**
         * Example: "world,10,64,-3", one string combining world and coordinates.
         */
        public String   toKey() { return worldName + "," + x + "," + y + "," + z; }
        @Override public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof BlockPos b)) return false;
            return x == b.x && y == b.y && z == b.z && worldName.equals(b.worldName);
        }
        /**
         * Hashes the same four fields that equals compares, as hash-based sets and maps require.
         */
        @Override public int hashCode() { return Objects.hash(worldName, x, y, z); }
    }

    /**
     * 最近边界查询结果，包含最近表面点 + 归一化法线。
     *
     * <p>单轴越界（正面）：法线是纯轴向 (±1,0,0) 或 (0,0,±1)。
     * <p>角落越界（两个轴）：法线沿对角线方向。
     */
    public static final class BorderInfo {
        public final Location borderBlock; // 边界方块位置
        public final double   normalDx;    // 边界平面的单位法线
        public final double   normalDy;    // 侧面时 Y 分量为 0
        public final double   normalDz;
        public final boolean  isCorner;    // 法线有两个及以上非零分量
        public final boolean  hasYFace;    // 法线含 Y 分量（顶部/底部面）

        // 区域边界坐标
        public final int regionMinX, regionMaxX;
        public final int regionMinY, regionMaxY;
        public final int regionMinZ, regionMaxZ;

        public BorderInfo(Location borderBlock,
                          double normalDx, double normalDy, double normalDz,
                          int regionMinX, int regionMaxX,
                          int regionMinY, int regionMaxY,
                          int regionMinZ, int regionMaxZ) {
            this.borderBlock = borderBlock;
            this.regionMinX  = regionMinX; this.regionMaxX = regionMaxX;
            this.regionMinY  = regionMinY; this.regionMaxY = regionMaxY;
            this.regionMinZ  = regionMinZ; this.regionMaxZ = regionMaxZ;

            // Normalizes again, so callers may pass raw axis values such as (-1, 0, -1).
            double len = Math.sqrt(normalDx * normalDx + normalDy * normalDy + normalDz * normalDz);
            // A near-zero vector gives a zero normal with both flags false instead of dividing by
            // a tiny length.
            if (len < 0.001) {
                this.normalDx = 0.0; this.normalDy = 0.0; this.normalDz = 0.0;
                this.isCorner = false; this.hasYFace = false;
            } else {
                this.normalDx = normalDx / len;
                this.normalDy = normalDy / len;
                this.normalDz = normalDz / len;
                int nonZeroAxes = 0;
                // An axis counts only above 0.01, so the diagonal (-0.707, 0, -0.707) counts two
                // axes: isCorner is true and hasYFace is false.
                if (Math.abs(this.normalDx) > 0.01) nonZeroAxes++;
                if (Math.abs(this.normalDy) > 0.01) nonZeroAxes++;
                if (Math.abs(this.normalDz) > 0.01) nonZeroAxes++;
                isCorner = nonZeroAxes >= 2;
                hasYFace = Math.abs(this.normalDy) > 0.01;
            }
        }
    }
}
