/*
 * Tracks PvP combat for players: any hit from another player, directly or by projectile, tags both
 * sides through the combat manager, and the death handler turns that tag into kill or death stats,
 * ELO deltas and custom death broadcasts. Leaving while tagged, or after dying tagged but before
 * respawning, counts as combat logging: items are dropped, the player is killed, the last damager
 * may be credited, and a wipe is owed. Owed wipes live in combatLogDeaths, mirrored to
 * combatlog.yml, so they are applied on the next join or respawn even across a restart. The
 * "combat-logged" and "combat-notified" player metadata and the diedInCombat set carry state
 * between the quit, death, join and respawn handlers.
 */
package org.brisaTor.aceCombat.combat;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;

import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scheduler.BukkitRunnable;
import org.brisaTor.aceCombat.AceCombat;
import org.brisaTor.aceCombat.stats.PlayerStats;

/**
 * Handles combat-only logic: damage tagging, death flow, quit/join/respawn wipes.
 */
public class CombatListener implements Listener {

    private final AceCombat plugin;
    /**
     * Maps killer UUID to victim UUID to the epoch millis of the last counted kill, for the
     * alt-farming cooldown; entries are pruned when they expire in isKillOnCooldown or when either
     * player quits.
     */
    private final Map<UUID, Map<UUID, Long>> lastKillTimes = new HashMap<>();
    /**
     * Players who still owe an inventory wipe; every change is written to combatLogFile by
     * markCombatLogDeath or consumeCombatLogDeath.
     */
    private final Set<UUID> combatLogDeaths = ConcurrentHashMap.newKeySet();
    /**
     * Holds a player only while the repeating join wipe runs; the task removes the UUID when it
     * stops.
     */
    private final Set<UUID> pendingJoinWipes = ConcurrentHashMap.newKeySet();
    /**
     * Players who died while tagged and have not respawned, so quitting from the death screen
     * still counts as combat logging; cleared on respawn, join, quit and combat-logged death.
     */
    private final Set<UUID> diedInCombat = ConcurrentHashMap.newKeySet();
    private final File combatLogFile;

    public CombatListener(AceCombat plugin) {
        this.plugin = plugin;
        this.combatLogFile = new File(plugin.getDataFolder(), "combatlog.yml");
        // Restores wipes still owed from before the last shutdown, so a player who combat logged
        // is wiped on their next join.
        loadCombatLogDeaths();
    }

    // ── Tag on Player Damage ────────────────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player victim)) return;

        Player damager = null;
        // Only a player or a player-fired projectile counts as the damager; mobs, environment and
        // other entities never start a tag.
        if (event.getDamager() instanceof Player p) {
            damager = p;
        } else if (event.getDamager() instanceof Projectile projectile) {
            if (projectile.getShooter() instanceof Player shooter) {
                damager = shooter;
            }
        }

        if (damager == null) return;
        // A player hurting themselves, such as with their own arrow, starts no combat.
        if (damager.equals(victim)) return;

        // Both players are tagged, each with the other as damager; tag replaces any existing
        // entry, so a new hit restarts the timer, and does nothing for a player with bypass.
        plugin.getCombatManager().tag(victim.getUniqueId(), damager.getUniqueId());
        plugin.getCombatManager().tag(damager.getUniqueId(), victim.getUniqueId());

        if (plugin.getForceFieldListener() != null) {
            plugin.getForceFieldListener().triggerProactiveScan(victim);
            plugin.getForceFieldListener().triggerProactiveScan(damager);
        }

        int seconds = plugin.getConfigManager().getTagDuration();
        // %seconds% must be replaced before %s, because %s also matches the start of %seconds%.
        // With 15 seconds the result has "15" and a plural "s"; with 1 second the "s" becomes
        // empty.
        String msg = plugin.getConfigManager().getCombatStartMessage()
                .replace("%seconds%", String.valueOf(seconds))
                .replace("%s", seconds > 1 ? "s" : "");

        // The metadata stops the start message repeating on every hit; it is removed in this class
        // on death and on quit.
        if (!victim.hasMetadata("combat-notified")) {
            victim.sendMessage(msg);
            victim.setMetadata("combat-notified", new FixedMetadataValue(plugin, true));
        }
        if (!damager.hasMetadata("combat-notified")) {
            damager.sendMessage(msg);
            damager.setMetadata("combat-notified", new FixedMetadataValue(plugin, true));
        }
    }

    // ── Player Death ─────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        Player killer = victim.getKiller();

        boolean wasInCombat = plugin.getCombatManager().isInCombat(victim.getUniqueId());
        // Deaths with no vanilla killer, such as from lava or a fall during a fight, are credited
        // to the last tagged damager if that player is online.
        if (killer == null && wasInCombat) {
            UUID damagerUUID = plugin.getCombatManager().getDamager(victim.getUniqueId());
            if (damagerUUID != null) {
                killer = plugin.getServer().getPlayer(damagerUUID);
            }
        }

        // Combat-logged players: always wipe, zero deaths, do NOT remove tag
        if (victim.hasMetadata("combat-logged")) {
            // Items were already dropped by dropInventoryAndClear during the quit, so drops are
            // cleared to avoid a second copy. Returning here leaves the tag in place because
            // onPlayerQuit checks isInCombat after the kill to credit the damager, and skips the
            // stats below.
            event.deathMessage(Component.empty());
            event.getDrops().clear();
            wipePlayer(victim);
            markCombatLogDeath(victim.getUniqueId());
            victim.removeMetadata("combat-logged", plugin);
            diedInCombat.remove(victim.getUniqueId());
            return;
        }

        if (plugin.getConfigManager().isCustomDeathMessagesEnabled()) {
            event.deathMessage(Component.empty());
        }

        // An ordinary death ends combat for the victim at once; the killer keeps their own tag.
        plugin.getCombatManager().unTag(victim.getUniqueId());
        victim.removeMetadata("combat-notified", plugin);
        if (wasInCombat) {
            diedInCombat.add(victim.getUniqueId());
        }

        if (plugin.getForceFieldListener() != null) {
            plugin.getForceFieldListener().cleanupPlayer(victim);
        }

        boolean isCooldownActive = false;
        if (killer != null) {
            isCooldownActive = isKillOnCooldown(killer.getUniqueId(), victim.getUniqueId());
        }

        int killerEloChange = 0;
        int victimEloChange = 0;

        // The ELO deltas come from reading both ratings before and after recordKill, e.g. 1000
        // before and 1016 after gives +16. A kill on cooldown records nothing for either player.
        if (killer != null && plugin.getConfigManager().isStatsEnabled() && !isCooldownActive) {
            int oldKillerElo = plugin.getStatsManager().getElo(killer.getUniqueId());
            int oldVictimElo = plugin.getStatsManager().getElo(victim.getUniqueId());

            plugin.getStatsManager().recordKill(killer.getUniqueId(), victim.getUniqueId());

            killerEloChange = plugin.getStatsManager().getElo(killer.getUniqueId()) - oldKillerElo;
            victimEloChange = plugin.getStatsManager().getElo(victim.getUniqueId()) - oldVictimElo;

            // The timestamp is refreshed only when a kill counts, so repeat kills inside the
            // window do not extend it.
            updateKillCooldown(killer.getUniqueId(), victim.getUniqueId());
        }

        if (killer == null && plugin.getConfigManager().isStatsEnabled()) {
            plugin.getStatsManager().recordDeath(victim.getUniqueId());
        }

        if (plugin.getConfigManager().isCustomDeathMessagesEnabled()) {
            Boolean showDeathMessages = victim.getWorld().getGameRuleValue(GameRule.SHOW_DEATH_MESSAGES);
            // The vanilla message was already emptied above, so with the gamerule off no death
            // message is shown at all; a null rule value is treated as on.
            if (showDeathMessages != null && !showDeathMessages) {
                return;
            }

            String deathMsg = getRandomDeathMessage(victim, killer);
            if (deathMsg != null) {
                boolean sendElo = killer != null && plugin.getConfigManager().isStatsEnabled()
                        && plugin.getConfigManager().isEloEnabled() && killerEloChange != 0;
                
                boolean showCooldown = killer != null && isCooldownActive 
                        && plugin.getConfigManager().isStatsEnabled() 
                        && plugin.getConfigManager().getAltFarmingCooldown() > 0;

                String cooldownSuffix = "";
                if (showCooldown) {
                    String cooldownMsg = plugin.getConfigManager().getAltFarmingCooldownMessage();
                    if (cooldownMsg != null && !cooldownMsg.isEmpty()) {
                        cooldownSuffix = " \u00a77(" + cooldownMsg + "\u00a77)";
                    }
                }

                // The cooldown suffix, when present, wins for everyone; otherwise only the killer
                // sees their gain (e.g. "+16 ELO") and the victim their change, whose minus sign
                // comes from the negative number itself.
                for (Player player : plugin.getServer().getOnlinePlayers()) {
                    String suffix = cooldownSuffix;
                    if (suffix.isEmpty() && sendElo && player.equals(killer)) {
                        suffix = " \u00a77(+" + killerEloChange + " ELO)";
                    } else if (suffix.isEmpty() && sendElo && player.equals(victim)) {
                        suffix = " \u00a77(" + victimEloChange + " ELO)";
                    }
                    player.sendMessage(deathMsg + suffix);
                }
            }
        }
    }

    // ── Player Quit (Combat-Logging) ──────────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        // diedInCombat covers a player who died tagged, lost the tag in onPlayerDeath, and quit
        // before respawning.
        boolean combatLogging = plugin.getConfigManager().isCombatLogEnabled()
                && (plugin.getCombatManager().isInCombat(uuid) || diedInCombat.contains(uuid));

        if (combatLogging) {
            // The damager is read now because the tag is removed further down.
            UUID damagerUUID = plugin.getCombatManager().getDamager(uuid);

            // Mark for a persisted wipe on next join/respawn
            player.setMetadata("combat-logged", new FixedMetadataValue(plugin, true));
            // Persisting the UUID means the wipe still happens on next join even if the server
            // restarts first.
            markCombatLogDeath(uuid);

            // Drop items & clear inventory before Bukkit can save
            dropInventoryAndClear(player);
            // Saving right after clearing writes the empty inventory to disk.
            savePlayerData(player);

            // Kill the player if still alive
            try {
                if (!player.isDead()) {
                    // The combat-logged metadata is already set, so any death this causes takes
                    // the combat-logged branch of onPlayerDeath, which keeps the tag for the
                    // credit step below.
                    player.setHealth(0);
                }
            } catch (RuntimeException ignored) {
                // Failure to kill is ignored
            }

            // Broadcast combat-logout, or notify only the damager when broadcasting is disabled
            if (plugin.getConfigManager().isCombatLogoutBroadcastEnabled()) {
                String broadcastMsg = plugin.getConfigManager().getCombatLogoutBroadcast()
                        .replace("%player%", player.getName());
                plugin.getServer().broadcast(
                        Component.text(broadcastMsg));
            } else if (damagerUUID != null) {
                Player damager = plugin.getServer().getPlayer(damagerUUID);
                if (damager != null && damager.isOnline()) {
                    String logMsg = plugin.getConfigManager().getCombatLogoutBroadcast()
                            .replace("%player%", player.getName());
                    damager.sendMessage(logMsg);
                }
            }

            // Award kill if combat-tagged
            if (plugin.getCombatManager().isInCombat(uuid)) {
                // A player who only died in combat already lost the tag and had stats handled at
                // death, so this block runs just for a live tag. A kill on cooldown records
                // nothing; with no damager the quitter gets a plain death.
                if (plugin.getConfigManager().isStatsEnabled()) {
                    if (damagerUUID != null) {
                        if (!isKillOnCooldown(damagerUUID, uuid)) {
                            plugin.getStatsManager().recordKill(damagerUUID, uuid);
                            updateKillCooldown(damagerUUID, uuid);
                        }
                    } else {
                        plugin.getStatsManager().recordDeath(uuid);
                    }
                }
                if (plugin.getCombatTask() != null) {
                    plugin.getCombatTask().cleanupPlayer(uuid);
                }
                if (plugin.getForceFieldListener() != null) {
                    plugin.getForceFieldListener().cleanupPlayer(player);
                }
                plugin.getCombatManager().unTag(uuid);
            }
        }

        // These resets run for every quit, combat logging or not.
        player.removeMetadata("combat-notified", plugin);
        diedInCombat.remove(uuid);

        cleanupPlayerState(uuid);

        // The session is closed and the stats saved on each quit while stats are on.
        if (plugin.getConfigManager().isStatsEnabled()) {
            PlayerStats stats = plugin.getStatsManager().getStats(uuid);
            if (stats != null) {
                stats.endSession();
                plugin.getStorageManager().saveStats(stats);
            }
        }
    }

    // ── Player Join (Apply pending wipes) ─────────────────────────────────

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        diedInCombat.remove(uuid);
        // A quit on the death screen sets combat-logged without a death to consume it; left on,
        // the next ordinary death would be taken as combat logging.
        player.removeMetadata("combat-logged", plugin);

        // consumeCombatLogDeath is the left operand, so it always runs and removes the persisted
        // entry whether or not the tag check is reached.
        boolean shouldWipe = consumeCombatLogDeath(uuid)
                || (plugin.getConfigManager().isCombatLogEnabled() && plugin.getCombatManager().isInCombat(uuid));

        if (shouldWipe) {
            // Wipe now, then repeat on each of the next five ticks and save on the last one.
            wipePlayer(player);
            savePlayerData(player);
            player.sendMessage(plugin.getConfigManager().getCombatLogoutMessage());
            pendingJoinWipes.add(uuid);

            // With a delay and period of one tick, runs 1 to 5 wipe the inventory and run 5 also
            // saves; run 6, or any run after the player has left, removes the pending entry and
            // cancels.
            new BukkitRunnable() {
                private int ticks = 0;

                @Override
                public void run() {
                    ticks++;
                    Player online = plugin.getServer().getPlayer(uuid);
                    if (ticks > 5 || online == null || !online.isOnline()) {
                        pendingJoinWipes.remove(uuid);
                        cancel();
                        return;
                    }

                    wipePlayer(online);
                    if (ticks == 5) {
                        savePlayerData(online);
                    }
                }
            }.runTaskTimer(plugin, 1L, 1L);
        }

        if (plugin.getConfigManager().isStatsEnabled()) {
            // Stats are loaded on every join, after any wipe.
            plugin.getStatsManager().loadStats(uuid, player.getName());
        }
    }

    // ── Player Respawn (Wipe if configured or combat-logged) ──────────────

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        // Respawning ends the window in which a quit counts as combat logging after death.
        diedInCombat.remove(uuid);

        // When wipe-on-respawn is on, the || stops before consumeCombatLogDeath, so a persisted
        // entry stays and is consumed on the next join instead.
        if (plugin.getConfigManager().isWipeOnRespawnEnabled() || consumeCombatLogDeath(uuid)
                || (plugin.getConfigManager().isCombatLogEnabled() && plugin.getCombatManager().isInCombat(uuid))) {
            wipePlayer(player);
            savePlayerData(player);
        }
    }

    private void loadCombatLogDeaths() {
        // A missing file means no wipes are owed; a malformed UUID string is skipped alone, and
        // any other failure is logged and leaves the set as loaded so far.
        try {
            if (!combatLogFile.exists()) {
                return;
            }
            YamlConfiguration yaml = YamlConfiguration.loadConfiguration(combatLogFile);
            for (String s : yaml.getStringList("uuids")) {
                try {
                    combatLogDeaths.add(UUID.fromString(s));
                } catch (IllegalArgumentException ignored) {
                }
            }
        } catch (Exception e) {
            plugin.getLogger().log(Level.WARNING, "Could not load combatlog.yml", e);
        }
    }

    private void saveCombatLogDeaths() {
        try {
            // The whole file is rewritten from the current set on each call.
            YamlConfiguration yaml = new YamlConfiguration();
            yaml.set("uuids", combatLogDeaths.stream().map(UUID::toString).toList());
            yaml.save(combatLogFile);
        } catch (IOException e) {
            plugin.getLogger().log(Level.WARNING, "Could not save combatlog.yml", e);
        }
    }

    private void markCombatLogDeath(UUID uuid) {
        combatLogDeaths.add(uuid);
        saveCombatLogDeaths();
    }

    private boolean consumeCombatLogDeath(UUID uuid) {
        // Returns true only once per owed wipe; the file is rewritten only when an entry was
        // actually removed.
        boolean removed = combatLogDeaths.remove(uuid);
        if (removed) {
            saveCombatLogDeaths();
        }
        return removed;
    }

    private void wipePlayer(Player player) {
        // Main storage, armour and off-hand are cleared, then updateInventory pushes the empty
        // slots to the client.
        player.getInventory().clear();
        player.getEquipment().clear();
        player.getInventory().setItemInOffHand(null);
        player.updateInventory();
    }

    private void cleanupPlayerState(UUID uuid) {
        // The player is dropped both as a killer key and as a victim in every killer's map, and
        // their bypass and gank-limit state are cleared too.
        lastKillTimes.remove(uuid);
        for (Map<UUID, Long> victims : lastKillTimes.values()) {
            victims.remove(uuid);
        }
        plugin.getCombatManager().removeBypass(uuid);
        if (plugin.getGankLimitListener() != null) {
            plugin.getGankLimitListener().cleanupPlayer(uuid);
        }
    }

    private void savePlayerData(Player player) {
        try {
            // Failures are logged, not thrown, so the event handler calling this carries on.
            player.saveData();
        } catch (Exception e) {
            plugin.getLogger().log(Level.WARNING, "Could not save player data for " + player.getName(), e);
        }
    }

    private void dropInventoryAndClear(Player player) {
        World world = player.getWorld();
        Location location = player.getLocation();

        // Inventory contents, armour and off-hand are each dropped at the player's location; the
        // finally block empties the inventory even if a drop throws.
        try {
            for (ItemStack item : player.getInventory().getContents()) {
                if (item != null && !item.getType().isAir()) {
                    world.dropItemNaturally(location, item);
                }
            }
            for (ItemStack item : player.getEquipment().getArmorContents()) {
                if (item != null && !item.getType().isAir()) {
                    world.dropItemNaturally(location, item);
                }
            }
            ItemStack offhand = player.getInventory().getItemInOffHand();
            if (offhand != null && !offhand.getType().isAir()) {
                world.dropItemNaturally(location, offhand);
            }
        } finally {
            player.getInventory().clear();
            player.getEquipment().clear();
        }
    }

    // ── Alt-Farming Cooldown ─────────────────────────────────────────────

    private boolean isKillOnCooldown(UUID killerUUID, UUID victimUUID) {
        int cooldownSeconds = plugin.getConfigManager().getAltFarmingCooldown();
        // A cooldown of zero or less turns the check off.
        if (cooldownSeconds <= 0) return false;

        long now = System.currentTimeMillis();
        long cooldownMs = cooldownSeconds * 1000L;

        Map<UUID, Long> victims = lastKillTimes.get(killerUUID);
        if (victims == null) return false;

        Long lastTime = victims.get(victimUUID);
        if (lastTime == null) return false;

        // With 60 seconds the window is 60000 ms: a kill 30000 ms after the last is on cooldown,
        // while at 60000 ms the entry is removed, and so is the killer's map once empty.
        if (now - lastTime >= cooldownMs) {
            victims.remove(victimUUID);
            if (victims.isEmpty()) lastKillTimes.remove(killerUUID);
            return false;
        }

        return true;
    }

    private void updateKillCooldown(UUID killerUUID, UUID victimUUID) {
        lastKillTimes.computeIfAbsent(killerUUID, k -> new HashMap<>())
                .put(victimUUID, System.currentTimeMillis());
    }

    // ── Dynamic Death Messages ──────────────────────────────────────────

    private String getRandomDeathMessage(Player victim, Player killer) {
        List<String> templates;
        if (killer != null) {
            templates = plugin.getConfigManager().getDeathMessagesWithKiller();
        } else {
            templates = plugin.getConfigManager().getDeathMessagesWithoutKiller();
        }

        if (templates == null || templates.isEmpty()) return null;

        // Math.random() is below 1, so the index always falls within the list.
        int index = (int) (Math.random() * templates.size());
        String msg = templates.get(index);
        msg = msg.replace("%victim%", victim.getName());
        // %killer% and %weapon% are filled only when there is a killer; without one, such
        // placeholders stay as written.
        if (killer != null) {
            msg = msg.replace("%killer%", killer.getName());
            msg = msg.replace("%weapon%", getWeaponName(killer));
        }
        return msg;
    }

    private String getWeaponName(Player killer) {
        // The name comes from whatever the killer holds when the victim dies, which for a
        // projectile kill may not be the bow.
        ItemStack item = killer.getInventory().getItemInMainHand();
        if (item == null || item.getType() == Material.AIR) return "fists";

        if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
            return item.getItemMeta().getDisplayName();
        }

        // A material with no custom name is title-cased, so DIAMOND_SWORD becomes "Diamond Sword".
        String matName = item.getType().name().replace('_', ' ').toLowerCase();
        StringBuilder sb = new StringBuilder();
        for (String word : matName.split(" ")) {
            if (!word.isEmpty()) {
                sb.append(Character.toUpperCase(word.charAt(0)))
                  .append(word.substring(1))
                  .append(" ");
            }
        }
        return sb.toString().trim();
    }
}
