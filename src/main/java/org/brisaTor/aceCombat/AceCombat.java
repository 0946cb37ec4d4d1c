package org.brisaTor.aceCombat;

import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.brisaTor.aceCombat.combat.CombatListener;
import org.brisaTor.aceCombat.combat.CombatManager;
import org.brisaTor.aceCombat.combat.CombatTask;
import org.brisaTor.aceCombat.commands.AceCombatCommand;
import org.brisaTor.aceCombat.commands.CombatBypassCommand;
import org.brisaTor.aceCombat.commands.CombatTagCommand;
import org.brisaTor.aceCombat.commands.StatsCommand;
import org.brisaTor.aceCombat.config.ConfigManager;
import org.brisaTor.aceCombat.database.StorageManager;
import org.brisaTor.aceCombat.forcefield.ForceFieldListener;
import org.brisaTor.aceCombat.forcefield.ForceFieldManager;
import org.brisaTor.aceCombat.forcefield.WorldGuardBridge;
import org.brisaTor.aceCombat.listeners.CommandBlocker;
import org.brisaTor.aceCombat.listeners.GankLimitListener;
import org.brisaTor.aceCombat.listeners.SmoothMendingListener;
import org.brisaTor.aceCombat.placeholders.PlaceholderAPIHook;
import org.brisaTor.aceCombat.stats.EloCalculator;
import org.brisaTor.aceCombat.stats.StatsGUIListener;
import org.brisaTor.aceCombat.stats.StatsManager;

/**
 * Main plugin class for AceCombat.
 */
public final class AceCombat extends JavaPlugin {

    // Managers
    private ConfigManager configManager;
    private CombatManager combatManager;
    private StorageManager storageManager;
    private StatsManager statsManager;
    private EloCalculator eloCalculator;
    private CombatTask combatTask;
    private CommandBlocker commandBlocker;
    private WorldGuardBridge worldGuardBridge;

    // Forcefield
    private ForceFieldManager forceFieldManager;
    private ForceFieldListener forceFieldListener;

    // Listeners
    private GankLimitListener gankLimitListener;
    private SmoothMendingListener smoothMendingListener;

    // PlaceholderAPI
    private PlaceholderAPIHook placeholderAPIHook;
    /**
     * Set to true only after a successful register, and read by onDisable to decide whether to
     * unregister.
     */
    private boolean placeholderAPIEnabled = false;

    // Auto-save task
    private BukkitTask autoSaveTask;

    @Override
    public void onLoad() {
        // The bridge is created in onLoad because WorldGuard accepts new custom flags only before
        // it enables; registering them later in onEnable would fail.
        worldGuardBridge = new WorldGuardBridge(this);

        // Register custom flags during the onLoad phase
        if (worldGuardBridge.isWorldGuardPresent()) {
            worldGuardBridge.registerFlag();
            if (worldGuardBridge.isFullyReady()) {
                getLogger().info("WorldGuard custom flags registered (enter-in-combat, exit-in-combat).");
            } else {
                getLogger().warning("WorldGuard found but custom flags could not be registered.");
            }
        }
    }

    @Override
    public void onEnable() {
        long startTime = System.currentTimeMillis();

        // Initialize config manager first
        configManager = new ConfigManager(this);
        getLogger().info("Configuration loaded.");

        // Initialize managers
        combatManager = new CombatManager(configManager);
        storageManager = new StorageManager(this);
        eloCalculator = new EloCalculator(configManager);
        // The stats manager depends on storage and the Elo calculator, so both must exist before
        // it is built.
        statsManager = new StatsManager(storageManager, eloCalculator, configManager, this);

        // Initialize forcefield (check if WorldGuard is present)
        setupForceField();

        // Register listeners
        var pm = getServer().getPluginManager();
        pm.registerEvents(new CombatListener(this), this);
        
        // Command blocker
        commandBlocker = new CommandBlocker(this);
        pm.registerEvents(commandBlocker, this);

        // Stats GUI
        pm.registerEvents(new StatsGUIListener(), this);

        // Smooth mending
        smoothMendingListener = new SmoothMendingListener(this);
        pm.registerEvents(smoothMendingListener, this);

        // Gank limit
        gankLimitListener = new GankLimitListener(this);
        pm.registerEvents(gankLimitListener, this);


        // Register commands
        registerCommands();

        // Start combat tracking task
        int checkInterval = configManager.getCheckInterval();
        combatTask = new CombatTask(this, combatManager, configManager);
        // The first run waits 20 ticks (one second at the normal 20 ticks per second) so worlds
        // and players are settled; checkInterval is in ticks, so a value of 10 runs the check
        // twice per second.
        combatTask.runTaskTimer(this, 20L, checkInterval); // Start after 1 second, then run every checkInterval ticks

        // Register PlaceholderAPI expansion if available
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            // Any exception from the hook is caught so that a PlaceholderAPI problem only logs a
            // warning instead of stopping the whole plugin from enabling.
            try {
                placeholderAPIHook = new PlaceholderAPIHook(this);
                if (placeholderAPIHook.register()) {
                    placeholderAPIEnabled = true;
                    getLogger().info("PlaceholderAPI expansion registered successfully!");
                } else {
                    getLogger().warning("Failed to register PlaceholderAPI expansion.");
                }
            } catch (Exception e) {
                getLogger().log(Level.WARNING, "Could not register PlaceholderAPI expansion", e);
            }
        }

        // Start auto-save task if configured
        startAutoSaveTask();

        // Load stats for all online players
        if (configManager.isStatsEnabled()) {
            // Players already online when the plugin enables, for example after a reload, never
            // fire a join event, so their stats are loaded here.
            Bukkit.getOnlinePlayers().forEach(player ->
                statsManager.loadStats(player.getUniqueId(), player.getName()));
        }

        long elapsed = System.currentTimeMillis() - startTime;
        getLogger().info("AceCombat v" + getDescription().getVersion() + " enabled! (" + elapsed + "ms)");
        getLogger().info("Combat system ready for " + Bukkit.getMaxPlayers() + " players.");
    }

    @Override
    public void onDisable() {
        // Cancel auto-save task
        if (autoSaveTask != null) {
            autoSaveTask.cancel();
            autoSaveTask = null;
        }

        // Save all stats before shutdown
        if (storageManager != null) {
            // Everything is saved here, not just dirty entries, because this is the last chance
            // before the plugin's data is dropped.
            storageManager.saveAll();
        }

        // Cancel the combat task
        if (combatTask != null) {
            // The task is cancelled before cleanup so no further tick can run against state that
            // cleanup has already torn down.
            combatTask.cancel();
            combatTask.cleanup();
        }

        // Remove all forcefield barriers
        if (forceFieldManager != null) {
            // Barriers are removed on shutdown so no barrier blocks are left behind in the world
            // after the plugin is gone.
            forceFieldManager.removeAllBarriers();
        }

        // Clear all combat tags
        if (combatManager != null) {
            combatManager.clearAll();
        }

        // Unregister PlaceholderAPI expansion
        if (placeholderAPIEnabled && placeholderAPIHook != null) {
            placeholderAPIHook.unregister();
        }

        getLogger().info("AceCombat disabled. All data saved.");
    }

    /**
     * Register all plugin commands.
     */
    private void registerCommands() {
        // Main AceCombat command (with tab completer)
        AceCombatCommand aceCombatExecutor = new AceCombatCommand(this);
        // getCommand returns null for a command missing from plugin.yml, so each name used here
        // must be declared there.
        getCommand("acecombat").setExecutor(aceCombatExecutor);
        getCommand("acecombat").setTabCompleter(aceCombatExecutor);

        // Combat bypass command
        CombatBypassCommand bypassExecutor = new CombatBypassCommand(this);
        getCommand("combatbypass").setExecutor(bypassExecutor);

        // Stats command
        StatsCommand statsExecutor = new StatsCommand(this);
        getCommand("stats").setExecutor(statsExecutor);
        getCommand("stats").setTabCompleter(statsExecutor);

        // Combat tag command
        CombatTagCommand tagExecutor = new CombatTagCommand(this);
        getCommand("combattag").setExecutor(tagExecutor);
    }

    /**
     * Reload the plugin configuration.
     */
    public void reloadPluginConfig() {
        // The config is reloaded before any dependent part is refreshed, so the whitelist, task
        // interval and forcefield all read the new values.
        configManager.reloadConfig();
        
        // Update command blocker with new whitelist settings
        commandBlocker.reloadWhitelist();
        
        // Restart combat task with new interval
        if (combatTask != null) {
            combatTask.cancel();
            combatTask.cleanup();
        }
        
        int checkInterval = configManager.getCheckInterval();
        combatTask = new CombatTask(this, combatManager, configManager);
        combatTask.runTaskTimer(this, 20L, checkInterval);
        
        // Re-setup forcefield with new config
        setupForceField();
        
        getLogger().info("Configuration reloaded.");
    }

    /**
     * Setup the forcefield system, registering its listener if WorldGuard is ready.
     */
    private void setupForceField() {
        // Create the forcefield manager once
        if (forceFieldManager == null) {
            forceFieldManager = new ForceFieldManager(this, configManager, worldGuardBridge);
        }

        // Retry WorldGuard registration if needed
        if (worldGuardBridge != null) {
            // Flag registration may have failed during onLoad, so each setup, including a reload,
            // tries again before deciding whether the forcefield can run.
            worldGuardBridge.retryRegistration();
        }

        // Only register the listener if WorldGuard is fully ready
        if (worldGuardBridge != null && worldGuardBridge.isFullyReady()) {
            // Initialize and register forcefield listener
            if (forceFieldListener == null) {
                forceFieldListener = new ForceFieldListener(this, forceFieldManager, worldGuardBridge, configManager);
                Bukkit.getPluginManager().registerEvents(forceFieldListener, this);
            }

            getLogger().info("WorldGuard found! Forcefield system enabled. Use /rg flag <name> enter-in-combat deny | exit-in-combat deny");
        } else {
            // WorldGuard not present or flags failed to register - just log info
            if (Bukkit.getPluginManager().getPlugin("WorldGuard") != null) {
                getLogger().warning("WorldGuard is installed but custom flags could not be registered.");
            } else {
                getLogger().info("WorldGuard not found. Forcefield disabled. Install WorldGuard for barrier regions.");
            }
        }
    }

    /**
     * Start the auto-save task if enabled in config.
     */
    private void startAutoSaveTask() {
        int interval = configManager.getAutoSaveInterval();
        // Zero or a negative interval disables auto-save; stats are then written only on shutdown
        // through saveAll.
        if (interval > 0) {
            // This runs off the main thread, so saveAllDirty must not touch the Bukkit world or
            // entities, only stored stat data.
            autoSaveTask = Bukkit.getScheduler().runTaskTimerAsynchronously(this, () -> {
                if (storageManager != null) {
                    storageManager.saveAllDirty();
                }
            }, 20L * interval, 20L * interval);
            getLogger().info("Auto-save enabled every " + interval + " seconds.");
        }
    }

    /**
     * Get the configuration manager.
     *
     * @return The config manager
     */
    public ConfigManager getConfigManager() {
        return configManager;
    }

    /**
     * Get the combat manager.
     *
     * @return The combat manager
     */
    public CombatManager getCombatManager() {
        return combatManager;
    }

    /**
     * Get the combat task.
     *
     * @return The combat task
     */
    public CombatTask getCombatTask() {
        return combatTask;
    }

    /**
     * Get the storage manager.
     *
     * @return The storage manager
     */
    public StorageManager getStorageManager() {
        return storageManager;
    }

    /**
     * Get the stats manager.
     *
     * @return The stats manager
     */
    public StatsManager getStatsManager() {
        return statsManager;
    }

    /**
     * Get the ELO calculator.
     *
     * @return The ELO calculator
     */
    public EloCalculator getEloCalculator() {
        return eloCalculator;
    }

    /**
     * Get the WorldGuard bridge.
     *
     * @return The WorldGuard bridge
     */
    public WorldGuardBridge getWorldGuardBridge() {
        return worldGuardBridge;
    }

    /**
     * Get the forcefield manager.
     *
     * @return The forcefield manager
     */
    public ForceFieldManager getForceFieldManager() {
        return forceFieldManager;
    }

    /**
     * Get the forcefield listener.
     *
     * @return The forcefield listener
     */
    public ForceFieldListener getForceFieldListener() {
        return forceFieldListener;
    }

    /**
     * Get the gank limit listener.
     *
     * @return The gank limit listener
     */
    public GankLimitListener getGankLimitListener() {
        return gankLimitListener;
    }

    /**
     * Get the smooth mending listener.
     *
     * @return The smooth mending listener
     */
    public SmoothMendingListener getSmoothMendingListener() {
        return smoothMendingListener;
    }


    /**
     * Check if PlaceholderAPI expansion is enabled.
     *
     * @return true if PlaceholderAPI is enabled
     */
    public boolean isPlaceholderAPIEnabled() {
        return placeholderAPIEnabled;
    }
}
