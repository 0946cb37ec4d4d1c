package org.brisaTor.aceCombat.forcefield;

import java.time.Duration;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.brisaTor.aceCombat.AceCombat;
import org.brisaTor.aceCombat.config.ConfigManager;

/**
 * Listens for player movement events and enforces force field boundaries.
 * Supports both proactive barriers (spawn when approaching borders) and
 * reactive punishment barriers (spawn when breach is attempted).
 */
public class ForceFieldListener implements Listener {

    private final AceCombat plugin;
    private final ForceFieldManager forceFieldManager;
    private final WorldGuardBridge wgBridge;
    private final ConfigManager configManager;

    /**
     * Tracks each combat player's last scan position to avoid per-block processing.
     */
    private final Map<UUID, Location> lastScanPositions = new ConcurrentHashMap<>();

    /**
     * Tracks knockback cooldowns to prevent spam.
     */
    private final Map<UUID, Long> knockbackCooldowns = new ConcurrentHashMap<>();

    /**
     * Compared against squared distance, so 4.0 means 2 blocks.
     */
    private static final double SCAN_THRESHOLD_SQ = 4.0; // 2 blocks

    /**
     * Knockback cooldown duration in milliseconds.
     */
    private static final long KNOCKBACK_COOLDOWN_MS = 500;

    public ForceFieldListener(AceCombat plugin, ForceFieldManager forceFieldManager, WorldGuardBridge wgBridge, ConfigManager configManager) {
        this.plugin = plugin;
        this.forceFieldManager = forceFieldManager;
        this.wgBridge = wgBridge;
        this.configManager = configManager;
    }

    /**
     * Monitors player movement and:
     * 1. Cancels movement that would leave the combat region
     * 2. Cancels movement into entry-blocked regions
     * 3. Updates proactive barrier positions based on player location
     */
    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    @SuppressWarnings("deprecation")
    public void onPlayerMove(PlayerMoveEvent event) {
        if (!forceFieldManager.isForceFieldActive()) {
            return;
        }

        Player player = event.getPlayer();
        UUID puid = player.getUniqueId();

        // Barriers and blocking apply only to players in combat; everyone else moves freely.
        if (!plugin.getCombatManager().isInCombat(puid)) {
            return;
        }

        if (plugin.getCombatManager().hasBypass(puid)) {
            return;
        }

        Location from = event.getFrom();
        Location to = event.getTo();
        if (to == null) return;

        // Only process full block coordinate changes
        if (from.getBlockX() == to.getBlockX() && from.getBlockY() == to.getBlockY() && from.getBlockZ() == to.getBlockZ()) {
            return;
        }

        // 1) Exit blocking: prevent players from walking outside the combat region
        Location playerLoc = player.getLocation();
        // The exit check is compared against the player's current position and the target, so it
        // is checked before entry blocking and a player leaving a combat region gets the exit
        // text.
        if (wgBridge.isExitBlocked(player, playerLoc, to)) {
            event.setCancelled(true);

            // Spawn a barrier at the nearest region boundary border as punishment
            WorldGuardBridge.BorderInfo border = wgBridge.findNearestExitBorderFromInside(player, playerLoc);
            if (border != null) {
                forceFieldManager.spawnReactiveBarrier(player, border);
            }

            // Knocked back away from the event's source location, and throttled by the cooldown,
            // so repeated cancelled moves do not stack velocity.
            applyKnockback(player, from);
            player.sendActionBar(Component.text(configManager.getExitBarrierActionBarText()));
            return;
        }

        // 1b) Entry blocking: prevent players from walking into no-pvp regions
        if (wgBridge.isEntryBlocked(player, to)) {
            event.setCancelled(true);

            // Spawn reactive barrier for punishment
            double range = configManager.getBarrierDetectionRange();
            WorldGuardBridge.BorderInfo border = wgBridge.findNearestBorderInfo(player, to, range);
            if (border != null) {
                forceFieldManager.spawnReactiveBarrier(player, border);
            }

            applyKnockback(player, from);
            player.sendActionBar(Component.text(configManager.getBarrierActionBarText()));
            return;
        }

        // 2) Check if player has moved far enough to warrant a border scan
        if (forceFieldManager.hasActiveBarrier(puid) &&
                forceFieldManager.checkAndRemoveDistantBarrier(player)) {
            // When a distant barrier was removed, the scan origin is reset to here so the smaller
            // threshold below measures from the new spot.
            lastScanPositions.put(puid, playerLoc.clone());
        }

        Location lastScan = lastScanPositions.get(puid);
        double thresholdSq;
        if (forceFieldManager.hasActiveBarrier(puid)) {
            // A player next to a barrier is rescanned after 0.25 blocks; without one, after 0.5
            // blocks.
            thresholdSq = 0.25 * 0.25;
        } else {
            thresholdSq = 0.5 * 0.5;
        }

        boolean needsScan = lastScan == null ||
            !lastScan.getWorld().equals(playerLoc.getWorld()) ||
            playerLoc.distanceSquared(lastScan) > thresholdSq;

        if (needsScan) {
            // 3) Check if player is somehow in an entry-blocked area
            if (wgBridge.isEntryBlocked(player, playerLoc)) {
                pushPlayerOutOfRegion(player, playerLoc);
                return;
            }

            // 4) Check if player is in the exit-blocked zone (inside but near border)
            if (wgBridge.isInExitBlockedRegion(player, playerLoc)) {
                // Spawn proactive barrier at the nearest region boundary border
                WorldGuardBridge.BorderInfo border = wgBridge.findNearestExitBorderFromInside(player, playerLoc);
                if (border != null) {
                    boolean spawned = forceFieldManager.spawnProactiveBarrier(player, border);
                    // The scan origin moves only when a barrier was actually spawned, so a failed
                    // spawn is retried on the next block move.
                    if (spawned) {
                        lastScanPositions.put(puid, playerLoc.clone());
                    }
                } else {
                    lastScanPositions.put(puid, playerLoc.clone());
                }
                return;
            }

            // 5) Check if player is near a no-pvp border and spawn proactive barrier
            double range = configManager.getBarrierDetectionRange();
            WorldGuardBridge.BorderInfo border = wgBridge.findNearestBorderInfo(player, playerLoc, range);
            if (border != null) {
                boolean spawned = forceFieldManager.spawnProactiveBarrier(player, border);
                if (spawned) {
                    lastScanPositions.put(puid, playerLoc.clone());
                }
            } else {
                // Mark scan position even when no borders found
                lastScanPositions.put(puid, playerLoc.clone());
            }
        }
    }

    /**
     * Prevents teleportation into barrier zones.
     */
    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onPlayerTeleport(PlayerTeleportEvent event) {
        if (!forceFieldManager.isForceFieldActive()) {
            return;
        }

        // Allow plugin and command teleports
        if (event.getCause() == PlayerTeleportEvent.TeleportCause.PLUGIN ||
                event.getCause() == PlayerTeleportEvent.TeleportCause.COMMAND) {
            return;
        }

        Player player = event.getPlayer();
        if (!plugin.getCombatManager().isInCombat(player.getUniqueId())) {
            return;
        }

        if (plugin.getCombatManager().hasBypass(player.getUniqueId())) {
            return;
        }

        Location to = event.getTo();
        if (to == null) return;

        // Prevent teleporting outside region
        if (wgBridge.isExitBlocked(player, player.getLocation(), to)) {
            event.setCancelled(true);
            player.sendActionBar(Component.text(configManager.getExitBarrierActionBarText()));
            return;
        }

        // Prevent teleporting into no-pvp areas
        if (wgBridge.isEntryBlocked(player, to)) {
            event.setCancelled(true);
            player.sendActionBar(Component.text(configManager.getBarrierActionBarText()));
        }
    }

    /**
     * Protect barrier blocks from being broken.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        if (!forceFieldManager.isForceFieldActive()) {
            return;
        }

        Player player = event.getPlayer();
        if (!plugin.getCombatManager().isInCombat(player.getUniqueId())) {
            return;
        }
        if (plugin.getCombatManager().hasBypass(player.getUniqueId())) {
            return;
        }

        Location blockLoc = event.getBlock().getLocation();
        // Only blocks of this player's own barriers are protected; other blocks can still be
        // broken normally.
        if (forceFieldManager.isBarrierBlockForPlayer(player.getUniqueId(), blockLoc)) {
            event.setCancelled(true);
        }
    }

    /**
     * Protect barrier blocks from damage/breaking start.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockDamage(BlockDamageEvent event) {
        if (!forceFieldManager.isForceFieldActive()) {
            return;
        }

        Player player = event.getPlayer();
        if (!plugin.getCombatManager().isInCombat(player.getUniqueId())) {
            return;
        }
        if (plugin.getCombatManager().hasBypass(player.getUniqueId())) {
            return;
        }

        Location blockLoc = event.getBlock().getLocation();
        if (forceFieldManager.isBarrierBlockForPlayer(player.getUniqueId(), blockLoc)) {
            event.setCancelled(true);
        }
    }

    /**
     * Protect barrier blocks from being placed over.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        if (!forceFieldManager.isForceFieldActive()) {
            return;
        }

        Player player = event.getPlayer();
        if (!plugin.getCombatManager().isInCombat(player.getUniqueId())) {
            return;
        }
        if (plugin.getCombatManager().hasBypass(player.getUniqueId())) {
            return;
        }

        Location blockLoc = event.getBlock().getLocation();
        if (forceFieldManager.isBarrierBlockForPlayer(player.getUniqueId(), blockLoc)) {
            event.setCancelled(true);
        }
    }

    /**
     * Cancels interactions with barrier blocks and punishes right-clicks on them.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlayerInteract(PlayerInteractEvent event) {
        if (!forceFieldManager.isForceFieldActive()) {
            return;
        }

        if (event.getClickedBlock() == null) {
            return;
        }

        Player player = event.getPlayer();
        if (!plugin.getCombatManager().isInCombat(player.getUniqueId())) {
            return;
        }
        if (plugin.getCombatManager().hasBypass(player.getUniqueId())) {
            return;
        }

        Location blockLoc = event.getClickedBlock().getLocation();
        if (forceFieldManager.isBarrierBlockForPlayer(player.getUniqueId(), blockLoc)) {
            // Every interaction is cancelled, but only a right-click brings the punishment;
            // left-clicks are handled by the damage and break handlers.
            event.setCancelled(true);

            // Right-clicking a barrier block triggers the punishment effect
            if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
                applyBarrierPunishment(player, blockLoc);
            }
        }
    }

    /**
     * Applies barrier punishment: respawns all active barriers, shows a title, short slowness, and weakened knockback.
     */
    private void applyBarrierPunishment(Player player, Location barrierBlock) {
        // Respawn all active barriers for the player
        forceFieldManager.respawnAllBarriers(player);

        // Display title instead of chat message
        Title title = Title.title(
            Component.text(configManager.getBarrierPunishTitle()),
            Component.text(configManager.getBarrierPunishActionBar()),
            Title.Times.times(
                Duration.ofMillis(250),
                Duration.ofMillis(2000),
                Duration.ofMillis(500)
            )
        );
        player.showTitle(title);

        // Short slowness (configurable duration in seconds)
        // Amplifier 4 equals Slowness V
        int duration = configManager.getBarrierSlownessDuration() * 20;
        player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, duration, 4, false, true, true));

        // Knockback at 30% of the configured force
        Vector kb = player.getLocation().toVector().subtract(barrierBlock.toVector());
        // The vertical part is set before the horizontal length is computed, so after scaling the
        // lift is 0.3 times force over horizontal distance rather than a fixed value.
        kb.setY(0.3);
        double horiz = Math.sqrt(kb.getX() * kb.getX() + kb.getZ() * kb.getZ());
        // A player standing right above the barrier block has no horizontal direction, so no push
        // is applied.
        if (horiz > 0.01) {
            double force = configManager.getBarrierKnockbackForce() * 0.3;
            // The horizontal speed becomes 30% of the configured force; for example force 1.0 at 2
            // blocks away gives a horizontal speed of 0.3 and a lift of 0.045.
            kb.multiply(force / horiz);
            player.setVelocity(kb);
        }
    }

    /**
     * Applies a simple knockback push (without chat message).
     * Used for exit-blocked and entry-blocked hits.
     */
    private void applyKnockback(Player player, Location safeLocation) {
        long now = System.currentTimeMillis();
        Long lastKb = knockbackCooldowns.get(player.getUniqueId());
        // Pushes within 500 ms of the last one are skipped; the cancel and message still happen in
        // the caller.
        if (lastKb != null && (now - lastKb) < KNOCKBACK_COOLDOWN_MS) {
            return;
        }
        knockbackCooldowns.put(player.getUniqueId(), now);

        double force = configManager.getBarrierKnockbackForce();
        Vector kb = player.getLocation().toVector().subtract(safeLocation.toVector());
        kb.setY(0);
        double horizLen = kb.length();
        if (horizLen > 0.01) {
            // The horizontal push is normalized to the configured force, then the fixed 0.4 lift
            // is set after scaling so it does not depend on distance.
            kb.multiply(force / horizLen);
            kb.setY(0.4);
            player.setVelocity(kb);
        }
    }

    /**
     * Pushes a player out of a no-pvp region they've somehow entered.
     */
    private void pushPlayerOutOfRegion(Player player, Location currentLoc) {
        // Find nearest border to push player out towards
        WorldGuardBridge.BorderInfo border = wgBridge.findNearestBorderFromInside(player, currentLoc);
        if (border == null) return;

        Location pushLoc = currentLoc.clone();
        Vector pushDir = new Vector(border.normalDx, 0, border.normalDz);
        pushDir.multiply(3.0); // Push 3 blocks out
        pushLoc.add(pushDir);
        // Puts the player one block above the highest block at the target column, so an overhang
        // or roof can make this land on top of it.
        pushLoc.setY(currentLoc.getWorld().getHighestBlockYAt(pushLoc) + 1);

        player.teleport(pushLoc);
        player.sendActionBar(Component.text(configManager.getBarrierActionBarText()));
    }

    /**
     * Runs the same border checks as onPlayerMove, with no movement threshold, so a caller can
     * force an immediate scan.
     */
    public void triggerProactiveScan(Player player) {
        if (!forceFieldManager.isForceFieldActive()) return;
        UUID puid = player.getUniqueId();
        if (!plugin.getCombatManager().isInCombat(puid)) return;
        if (plugin.getCombatManager().hasBypass(puid)) return;

        Location playerLoc = player.getLocation();
        if (wgBridge.isEntryBlocked(player, playerLoc)) {
            pushPlayerOutOfRegion(player, playerLoc);
            return;
        }
        if (wgBridge.isInExitBlockedRegion(player, playerLoc)) {
            WorldGuardBridge.BorderInfo border = wgBridge.findNearestExitBorderFromInside(player, playerLoc);
            if (border != null) {
                boolean spawned = forceFieldManager.spawnProactiveBarrier(player, border);
                if (spawned) lastScanPositions.put(puid, playerLoc.clone());
            } else {
                lastScanPositions.put(puid, playerLoc.clone());
            }
            return;
        }
        double range = configManager.getBarrierDetectionRange();
        WorldGuardBridge.BorderInfo border = wgBridge.findNearestBorderInfo(player, playerLoc, range);
        if (border != null) {
            boolean spawned = forceFieldManager.spawnProactiveBarrier(player, border);
            if (spawned) lastScanPositions.put(puid, playerLoc.clone());
        } else {
            lastScanPositions.put(puid, playerLoc.clone());
        }
    }

    /**
     * Cleans up state tracking for a player.
     */
    public void cleanupPlayer(Player player) {
        UUID puid = player.getUniqueId();
        lastScanPositions.remove(puid);
        knockbackCooldowns.remove(puid);
        // Barriers are removed together with the scan and cooldown entries, so a returning player
        // starts with no stale barrier and an immediate scan.
        forceFieldManager.removeBarriersForPlayer(puid);
    }
}
