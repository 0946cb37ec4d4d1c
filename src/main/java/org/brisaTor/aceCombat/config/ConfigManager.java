/*
 * Loads config.yml from the plugin's data folder, fills in keys that are missing from it using the
 * config.yml bundled in the plugin jar, and reads every setting once into typed fields. While
 * reading, it translates '&' color codes, parses enum names with fallbacks, and substitutes
 * built-in lists when configured lists are empty. The constructor runs loadConfig; reloadConfig
 * rereads the file later. Both paths end in cacheValues, which calls saveConfig, so every load
 * writes the merged result back to disk. Callers read the cached fields through getters, so a
 * value changed directly on the raw configuration is not seen by any getter until the next reload.
 */
package org.brisaTor.aceCombat.config;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class ConfigManager {

    private final JavaPlugin plugin;
    /**
     * Replaced with a new object on every loadConfig or reloadConfig call, so getConfig may hand
     * out a different object after a reload.
     */
    private FileConfiguration config;
    /**
     * Fixed at construction to config.yml inside the plugin's data folder; both load paths and
     * saveConfig read or write this same file.
     */
    private File configFile;

    // Combat Settings
    private int tagDuration;
    private boolean actionBarEnabled;
    /**
     * Stored with color codes already translated, but %seconds% is left in place for the caller to
     * replace on each update.
     */
    private String actionBarText;
    private boolean useBossBar;
    /**
     * After cacheValues this always holds a real BarColor: an unknown name falls back to RED
     * instead of leaving the field unset.
     */
    private BarColor bossBarColor;
    private BarStyle bossBarStyle;
    private String bossBarTitle;

    // Security Settings
    private boolean combatLogEnabled;
    private boolean wipeOnRespawnEnabled;
    private String combatLogoutMessage;
    private String combatLogoutBroadcast;
    private boolean combatLogoutBroadcastEnabled;

    // Command Blocking
    private boolean commandBlockingEnabled;
    private String commandBlockedMessage;
    /**
     * Never empty after caching: a missing or empty command-blocking.whitelist is replaced by a
     * fixed seven-entry list, so an empty whitelist cannot be configured.
     */
    private List<String> whitelistedCommands;

    // ELO Settings
    private boolean eloEnabled;
    private int startElo;
    /**
     * Read as given from elo.k-factor, default 32; no range is applied here.
     */
    private int kFactor;
    private int minEloChange;
    private int maxEloChange;

    // Stats Settings
    private boolean statsEnabled;

    // Messages
    private String combatStartMessage;
    private String combatEndMessage;
    private String noPermissionMessage;
    private String reloadSuccessMessage;
    private String statsCommandUsage;
    private String statsHeader;
    private String statsKills;
    private String statsDeaths;
    private String statsKdr;
    private String statsKillstreak;
    private String statsBestKillstreak;
    private String statsElo;
    private String statsPlaytime;
    
    // GUI Emojis
    private String statsGuiEmojiKills;
    private String statsGuiEmojiDeaths;
    private String statsGuiEmojiKdr;
    private String statsGuiEmojiKillstreak;
    private String statsGuiEmojiBestKillstreak;
    private String statsGuiEmojiElo;
    private String statsGuiEmojiPlaytime;

    // ForceField Settings
    private boolean forceFieldEnabled;
    /**
     * Always a valid Material after caching, because an unknown name falls back to
     * RED_STAINED_GLASS.
     */
    private Material barrierMaterial;
    private int barrierDuration;
    private int barrierDetectionRange;
    private int wallWidth;
    private int wallHeight;
    private double barrierKnockbackForce;
    private int barrierSlownessDuration;
    private String barrierTitle;
    private String barrierActionBarText;
    private String barrierPunishTitle;
    private String barrierPunishActionBar;
    private String exitBarrierActionBarText;

    // Database Settings
    private String storageType;
    private int autoSaveInterval;

    // Performance Settings
    private int checkInterval;
    
    // Barrier Region Protection
    private double barrierRegionDamage;
    private String barrierRegionDamageMessage;
    
    // Anti-Alt Farming
    private int altFarmingCooldown;
    private String altFarmingCooldownMessage;
    
    // Custom Death Messages
    private boolean customDeathMessagesEnabled;
    /**
     * Both death message lists hold color-translated strings with %victim%, %killer% and %weapon%
     * left for the caller to fill.
     */
    private List<String> deathMessagesWithKiller;
    private List<String> deathMessagesWithoutKiller;
    
    // Smooth Mending
    private boolean smoothMendingEnabled;
    
    // Placeholders
    private String placeholderPositionNotRanked;
    
    // Gank Limit
    private int gankLimitMaxAttackers;
    private int gankLimitMemorySeconds;
    private String gankLimitMessage;
    private boolean gankLimitKnockbackEnabled;
    private double gankLimitKnockbackStrength;
    private boolean gankLimitTitleEnabled;
    private String gankLimitTitleMain;
    private String gankLimitTitleSubtitle;

    /**
     * The file path is fixed before loading, and the constructor finishes loading at once, so all
     * getters return populated values as soon as the object exists.
     */
    public ConfigManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.configFile = new File(plugin.getDataFolder(), "config.yml");
        loadConfig();
    }

    /**
     * Copies the bundled config.yml into the data folder only when no file exists yet; the false
     * argument keeps an existing user file from being overwritten. It then parses the file from
     * disk and attaches the bundled copy as defaults before caching.
     */
    public void loadConfig() {
        if (!configFile.exists()) {
            plugin.saveResource("config.yml", false);
        }

        config = YamlConfiguration.loadConfiguration(configFile);

        // Check for missing keys and add defaults
        InputStream defaultConfigStream = plugin.getResource("config.yml");
        if (defaultConfigStream != null) {
            YamlConfiguration defaultConfig = YamlConfiguration.loadConfiguration(
                    new InputStreamReader(defaultConfigStream, StandardCharsets.UTF_8));
            // setDefaults lets lookups fall back to the bundled values. copyDefaults(true) makes
            // keys that exist only in the defaults part of what is saved, so the later saveConfig
            // adds newly introduced keys to an older user file.
            config.setDefaults(defaultConfig);
            config.options().copyDefaults(true);
        }

        cacheValues();
    }

    /**
     * Reads every setting into its field, in section order, and then saves. It must run after
     * config and its defaults are set, which both loadConfig and reloadConfig ensure. Because it
     * ends with saveConfig, each load or reload rewrites config.yml.
     */
    private void cacheValues() {
        // Combat Settings
        tagDuration = config.getInt("combat.tag-duration", 20);
        actionBarEnabled = config.getBoolean("combat.action-bar.enabled", true);
        actionBarText = ChatColor.translateAlternateColorCodes('&', 
                config.getString("combat.action-bar.text", "&c⚔ Combat: %seconds%s"));
        useBossBar = config.getBoolean("combat.use-boss-bar", false);
        
        try {
            // Upper-casing lets "red" or "Red" match the enum constant. A name that matches no
            // constant throws IllegalArgumentException, which the catch turns into RED plus a
            // warning.
            bossBarColor = BarColor.valueOf(config.getString("combat.boss-bar.color", "RED").toUpperCase());
        } catch (IllegalArgumentException e) {
            bossBarColor = BarColor.RED;
            plugin.getLogger().warning("Invalid boss bar color in config, using RED.");
        }
        
        try {
            // Same pattern as the color: for example "segmented_6" becomes SEGMENTED_6, while an
            // unknown name falls back to SOLID with a warning.
            bossBarStyle = BarStyle.valueOf(config.getString("combat.boss-bar.style", "SOLID").toUpperCase());
        } catch (IllegalArgumentException e) {
            bossBarStyle = BarStyle.SOLID;
            plugin.getLogger().warning("Invalid boss bar style in config, using SOLID.");
        }
        
        bossBarTitle = ChatColor.translateAlternateColorCodes('&', 
                config.getString("combat.boss-bar.title", "&c⚔ Combat: %seconds%s"));

        // Security Settings
        combatLogEnabled = config.getBoolean("combat-logout.enabled", true);
        // This flag is read from the security section, while the other logout settings beside it
        // come from combat-logout.
        wipeOnRespawnEnabled = config.getBoolean("security.wipe-inventory-on-respawn", false);
        combatLogoutMessage = ChatColor.translateAlternateColorCodes('&', 
                config.getString("combat-logout.logout-message", "&cYou combat logged and died!"));
        combatLogoutBroadcast = ChatColor.translateAlternateColorCodes('&', 
                config.getString("combat-logout.broadcast-message", "&c%player% combat logged and died!"));
        combatLogoutBroadcastEnabled = config.getBoolean("combat-logout.broadcast", true);

        // Command Blocking
        commandBlockingEnabled = config.getBoolean("command-blocking.enabled", true);
        commandBlockedMessage = ChatColor.translateAlternateColorCodes('&', 
                config.getString("command-blocking.message", "&cYou cannot use commands while in combat!"));
        // The list comes straight from the YAML without color translation or normalization, so
        // entries are compared exactly as written, including their leading slash.
        whitelistedCommands = config.getStringList("command-blocking.whitelist");
        if (whitelistedCommands.isEmpty()) {
            // Arrays.asList gives a fixed-size list, so code that later receives it from
            // getWhitelistedCommands cannot add or remove entries in this fallback case.
            whitelistedCommands = Arrays.asList("/msg", "/r", "/reply", "/tell", "/whisper", "/teammsg", "/gc");
        }

        // ELO Settings
        eloEnabled = config.getBoolean("elo.enabled", true);
        startElo = config.getInt("elo.start-elo", 1000);
        kFactor = config.getInt("elo.k-factor", 32);
        minEloChange = config.getInt("elo.min-change", 1);
        // The min and max change bounds are cached independently from their own keys, defaults 1
        // and 50.
        maxEloChange = config.getInt("elo.max-change", 50);

        // Stats Settings
        statsEnabled = config.getBoolean("stats.enabled", true);
        
        // Stats GUI Emojis
        statsGuiEmojiKills = ChatColor.translateAlternateColorCodes('&', 
                config.getString("stats.gui-emojis.kills", "⚔"));
        statsGuiEmojiDeaths = ChatColor.translateAlternateColorCodes('&', 
                config.getString("stats.gui-emojis.deaths", "☠"));
        statsGuiEmojiKdr = ChatColor.translateAlternateColorCodes('&', 
                config.getString("stats.gui-emojis.kdr", "⚖"));
        statsGuiEmojiKillstreak = ChatColor.translateAlternateColorCodes('&', 
                config.getString("stats.gui-emojis.killstreak", "🔥"));
        statsGuiEmojiBestKillstreak = ChatColor.translateAlternateColorCodes('&', 
                config.getString("stats.gui-emojis.best-killstreak", "🏆"));
        statsGuiEmojiElo = ChatColor.translateAlternateColorCodes('&', 
                config.getString("stats.gui-emojis.elo", "⚡"));
        statsGuiEmojiPlaytime = ChatColor.translateAlternateColorCodes('&', 
                config.getString("stats.gui-emojis.playtime", "⌚"));

        // Messages
        combatStartMessage = ChatColor.translateAlternateColorCodes('&', 
                config.getString("messages.combat-start", "&c⚔ You are now in combat for %seconds% seconds!"));
        combatEndMessage = ChatColor.translateAlternateColorCodes('&', 
                config.getString("messages.combat-end", "&a⚔ You are no longer in combat!"));
        noPermissionMessage = ChatColor.translateAlternateColorCodes('&', 
                config.getString("messages.no-permission", "&cYou don't have permission to use this command!"));
        reloadSuccessMessage = ChatColor.translateAlternateColorCodes('&', 
                config.getString("messages.reload-success", "&aConfiguration reloaded successfully!"));
        statsCommandUsage = ChatColor.translateAlternateColorCodes('&', 
                config.getString("messages.stats-command-usage", "&cUsage: /acecombat <reload|stats>"));
        statsHeader = ChatColor.translateAlternateColorCodes('&', 
                config.getString("messages.stats-header", "&6&l=== Player Stats ==="));
        statsKills = ChatColor.translateAlternateColorCodes('&', 
                config.getString("messages.stats-kills", "&eKills: &f%kills%"));
        statsDeaths = ChatColor.translateAlternateColorCodes('&', 
                config.getString("messages.stats-deaths", "&eDeaths: &f%deaths%"));
        statsKdr = ChatColor.translateAlternateColorCodes('&', 
                config.getString("messages.stats-kdr", "&eK/D: &f%kdr%"));
        statsKillstreak = ChatColor.translateAlternateColorCodes('&', 
                config.getString("messages.stats-killstreak", "&eKillstreak: &f%killstreak%"));
        statsBestKillstreak = ChatColor.translateAlternateColorCodes('&', 
                config.getString("messages.stats-best-killstreak", "&eBest Killstreak: &f%best_killstreak%"));
        statsElo = ChatColor.translateAlternateColorCodes('&', 
                config.getString("messages.stats-elo", "&eELO: &f%elo%"));
        statsPlaytime = ChatColor.translateAlternateColorCodes('&', 
                config.getString("messages.stats-playtime", "&ePlaytime: &f%playtime%"));

        // Database Settings
        storageType = config.getString("database.type", "yaml");
        autoSaveInterval = config.getInt("database.auto-save-interval", 60);

        // ForceField Settings
        forceFieldEnabled = config.getBoolean("forcefield.enabled", true);
        // The raw name is held in a local so the warning can show exactly what was configured. For
        // example "glass" upper-cases to GLASS and is accepted, while a name that matches no
        // constant falls back to RED_STAINED_GLASS.
        String materialName = config.getString("forcefield.barrier.material", "RED_STAINED_GLASS");
        try {
            barrierMaterial = Material.valueOf(materialName.toUpperCase());
        } catch (IllegalArgumentException e) {
            barrierMaterial = Material.RED_STAINED_GLASS;
            plugin.getLogger().warning("Invalid barrier material: " + materialName + ". Using RED_STAINED_GLASS.");
        }
        barrierDuration = config.getInt("forcefield.barrier.duration", 10);
        barrierDetectionRange = config.getInt("forcefield.barrier.detection-range", 16);
        wallWidth = config.getInt("forcefield.barrier.wall-width", 16);
        wallHeight = config.getInt("forcefield.barrier.wall-height", 16);
        // Read as a double, so a YAML integer such as 3 is returned as 3.0.
        barrierKnockbackForce = config.getDouble("forcefield.knockback-force", 2.0);
        barrierSlownessDuration = config.getInt("forcefield.slowness-duration", 5);
        barrierTitle = ChatColor.translateAlternateColorCodes('&', 
                config.getString("forcefield.title", "&c⚠ Region Blocked"));
        barrierActionBarText = ChatColor.translateAlternateColorCodes('&', 
                config.getString("forcefield.action-bar", "&c⚠ Cannot enter this region while in combat!"));
        barrierPunishTitle = ChatColor.translateAlternateColorCodes('&', 
                config.getString("forcefield.punish-title", "&c⚠ Stop interacting with the barrier!"));
        barrierPunishActionBar = ChatColor.translateAlternateColorCodes('&', 
                config.getString("forcefield.punish-action-bar", "&c⚠ Stop! You cannot break the barrier!"));
        exitBarrierActionBarText = ChatColor.translateAlternateColorCodes('&', 
                config.getString("forcefield.exit-action-bar", "&c⚠ Cannot leave this region while in combat!"));
        // Read as a double, default 6.0; cached alongside the forcefield settings though it has
        // its own getter group.
        barrierRegionDamage = config.getDouble("forcefield.inside-region-damage", 6.0);
        barrierRegionDamageMessage = ChatColor.translateAlternateColorCodes('&', 
                config.getString("forcefield.inside-region-damage-message", "&c⚠ You are taking damage for being inside a restricted region while in combat!"));

        // Anti-Alt Farming Settings
        altFarmingCooldown = config.getInt("anti-alt-farming.cooldown-seconds", 180);
        altFarmingCooldownMessage = ChatColor.translateAlternateColorCodes('&', 
                config.getString("anti-alt-farming.cooldown-message", "&7⏳ Cooldown - No ELO"));

        // Performance Settings
        checkInterval = config.getInt("performance.check-interval", 2);
        
        // Custom Death Messages
        customDeathMessagesEnabled = config.getBoolean("custom-death-messages.enabled", true);
        // Same rule as the command whitelist: an absent or empty list is replaced by the three
        // built-in lines.
        deathMessagesWithKiller = config.getStringList("custom-death-messages.with-killer");
        if (deathMessagesWithKiller.isEmpty()) {
            deathMessagesWithKiller = Arrays.asList(
                "&c☠ &f%victim% &7was slain by &f%killer% &7using &e%weapon%",
                "&c☠ &f%killer% &7obliterated &f%victim% &7with &e%weapon%",
                "&c☠ &f%victim% &7couldn't survive &f%killer%&7's &e%weapon%"
            );
        }
        // Translate color codes for killer messages
        deathMessagesWithKiller = deathMessagesWithKiller.stream()
                .map(msg -> ChatColor.translateAlternateColorCodes('&', msg))
                .toList();
        
        // Handled exactly like the with-killer list: empty means use the three built-in lines,
        // then translate.
        deathMessagesWithoutKiller = config.getStringList("custom-death-messages.without-killer");
        if (deathMessagesWithoutKiller.isEmpty()) {
            deathMessagesWithoutKiller = Arrays.asList(
                "&c☠ &f%victim% &7died of natural causes",
                "&c☠ &f%victim% &7made a fatal mistake",
                "&c☠ &f%victim% &7fell into the void"
            );
        }
        // Translate color codes for no-killer messages
        deathMessagesWithoutKiller = deathMessagesWithoutKiller.stream()
                .map(msg -> ChatColor.translateAlternateColorCodes('&', msg))
                .toList();
        
        // Smooth Mending
        smoothMendingEnabled = config.getBoolean("smooth-mending.enabled", false);
        
        // Placeholders
        placeholderPositionNotRanked = ChatColor.translateAlternateColorCodes('&', 
                config.getString("placeholders.position-not-ranked", "&7—"));
        
        // Gank Limit
        gankLimitMaxAttackers = config.getInt("gank-limit.max-attackers", 0);
        // Default 4; read as an int, so fractional values in the YAML are not kept.
        gankLimitMemorySeconds = config.getInt("gank-limit.memory-seconds", 4);
        gankLimitMessage = ChatColor.translateAlternateColorCodes('&', 
                config.getString("gank-limit.message", "&c⚠ Gank limit reached! Only %max% players can attack this player at once."));
        gankLimitKnockbackEnabled = config.getBoolean("gank-limit.knockback.enabled", false);
        gankLimitKnockbackStrength = config.getDouble("gank-limit.knockback.strength", 0.3);
        gankLimitTitleEnabled = config.getBoolean("gank-limit.title.enabled", false);
        gankLimitTitleMain = ChatColor.translateAlternateColorCodes('&', 
                config.getString("gank-limit.title.main", "&cGank limit reached"));
        gankLimitTitleSubtitle = ChatColor.translateAlternateColorCodes('&', 
                config.getString("gank-limit.title.subtitle", "&creached"));

        // Saving here persists the defaults merged in by loadConfig or reloadConfig. It also means
        // a reload rewrites the file even when nothing changed.
        saveConfig();
    }

    /**
     * Repeats loadConfig's parse and default merge but skips the saveResource step, so a file
     * removed while running is not copied again from the jar here. Any edits made through
     * getConfig without saving are discarded, because the file is reread from disk.
     */
    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(configFile);
        
        // Update defaults
        InputStream defaultConfigStream = plugin.getResource("config.yml");
        if (defaultConfigStream != null) {
            YamlConfiguration defaultConfig = YamlConfiguration.loadConfiguration(
                    new InputStreamReader(defaultConfigStream, StandardCharsets.UTF_8));
            config.setDefaults(defaultConfig);
            config.options().copyDefaults(true);
        }
        
        cacheValues();
    }

    /**
     * Any exception during the write is logged at SEVERE and swallowed, so loading still completes
     * with the values already cached even when the disk write fails.
     */
    public void saveConfig() {
        try {
            config.save(configFile);
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Could not save config.yml!", e);
        }
    }

    // Getters for all cached values
    public int getTagDuration() {
        return tagDuration;
    }

    public boolean isActionBarEnabled() {
        return actionBarEnabled;
    }

    public String getActionBarText() {
        return actionBarText;
    }

    public boolean isUseBossBar() {
        return useBossBar;
    }

    public BarColor getBossBarColor() {
        return bossBarColor;
    }

    public BarStyle getBossBarStyle() {
        return bossBarStyle;
    }

    public String getBossBarTitle() {
        return bossBarTitle;
    }

    public boolean isCombatLogEnabled() {
        return combatLogEnabled;
    }

    public boolean isWipeOnRespawnEnabled() {
        return wipeOnRespawnEnabled;
    }

    public String getCombatLogoutMessage() {
        return combatLogoutMessage;
    }

    public String getCombatLogoutBroadcast() {
        return combatLogoutBroadcast;
    }

    public boolean isCombatLogoutBroadcastEnabled() {
        return combatLogoutBroadcastEnabled;
    }

    public boolean isCommandBlockingEnabled() {
        return commandBlockingEnabled;
    }

    public String getCommandBlockedMessage() {
        return commandBlockedMessage;
    }

    /**
     * Returns the cached list itself rather than a copy: the fixed-size fallback, or whatever list
     * the YAML produced.
     */
    public List<String> getWhitelistedCommands() {
        return whitelistedCommands;
    }

    public boolean isEloEnabled() {
        return eloEnabled;
    }

    public int getStartElo() {
        return startElo;
    }

    /**
     * Returns the k-factor cached at the last load or reload.
     */
    public int getKFactor() {
        return kFactor;
    }

    public int getMinEloChange() {
        return minEloChange;
    }

    public int getMaxEloChange() {
        return maxEloChange;
    }

    public boolean isStatsEnabled() {
        return statsEnabled;
    }

    // Message getters
    public String getCombatStartMessage() {
        // Placeholders such as %seconds% are still present in the returned text.
        return combatStartMessage;
    }

    public String getCombatEndMessage() {
        return combatEndMessage;
    }

    public String getNoPermissionMessage() {
        return noPermissionMessage;
    }

    public String getReloadSuccessMessage() {
        return reloadSuccessMessage;
    }

    public String getStatsCommandUsage() {
        return statsCommandUsage;
    }

    public String getStatsHeader() {
        return statsHeader;
    }

    public String getStatsKills() {
        return statsKills;
    }

    public String getStatsDeaths() {
        return statsDeaths;
    }

    public String getStatsKdr() {
        return statsKdr;
    }

    public String getStatsKillstreak() {
        return statsKillstreak;
    }

    public String getStatsBestKillstreak() {
        return statsBestKillstreak;
    }

    public String getStatsElo() {
        return statsElo;
    }

    public String getStatsPlaytime() {
        return statsPlaytime;
    }

    // Storage getters
    public String getStorageType() {
        // Returns the raw database.type string as written.
        return storageType;
    }

    // ForceField getters
    public boolean isForceFieldEnabled() {
        return forceFieldEnabled;
    }

    public Material getBarrierMaterial() {
        // Always non-null after caching because of the RED_STAINED_GLASS fallback.
        return barrierMaterial;
    }

    public int getBarrierDuration() {
        return barrierDuration;
    }
    
    public int getBarrierDetectionRange() {
        return barrierDetectionRange;
    }
    
    public int getWallWidth() {
        return wallWidth;
    }
    
    public int getWallHeight() {
        return wallHeight;
    }

    public double getBarrierKnockbackForce() {
        return barrierKnockbackForce;
    }

    public int getBarrierSlownessDuration() {
        return barrierSlownessDuration;
    }

    public String getBarrierTitle() {
        return barrierTitle;
    }

    public String getBarrierActionBarText() {
        return barrierActionBarText;
    }

    public String getBarrierPunishTitle() {
        return barrierPunishTitle;
    }

    public String getBarrierPunishActionBar() {
        return barrierPunishActionBar;
    }

    public String getExitBarrierActionBarText() {
        return exitBarrierActionBarText;
    }

    public double getBarrierRegionDamage() {
        // Returns the damage amount read from forcefield.inside-region-damage.
        return barrierRegionDamage;
    }

    public String getBarrierRegionDamageMessage() {
        return barrierRegionDamageMessage;
    }

    // Database getters
    public int getAutoSaveInterval() {
        // Returns the database.auto-save-interval value, default 60, unchanged.
        return autoSaveInterval;
    }

    // Performance getters
    public int getCheckInterval() {
        // Returns performance.check-interval, default 2, without a lower bound.
        return checkInterval;
    }
    
    // Stats GUI Emoji getters
    public String getStatsGuiEmojiKills() {
        return statsGuiEmojiKills;
    }
    
    public String getStatsGuiEmojiDeaths() {
        return statsGuiEmojiDeaths;
    }
    
    public String getStatsGuiEmojiKdr() {
        return statsGuiEmojiKdr;
    }
    
    public String getStatsGuiEmojiKillstreak() {
        return statsGuiEmojiKillstreak;
    }
    
    public String getStatsGuiEmojiBestKillstreak() {
        return statsGuiEmojiBestKillstreak;
    }
    
    public String getStatsGuiEmojiElo() {
        return statsGuiEmojiElo;
    }
    
    public String getStatsGuiEmojiPlaytime() {
        return statsGuiEmojiPlaytime;
    }
    
    // Anti-Alt Farming getters
    public int getAltFarmingCooldown() {
        // Returns the cooldown in seconds as configured, default 180.
        return altFarmingCooldown;
    }
    
    public String getAltFarmingCooldownMessage() {
        return altFarmingCooldownMessage;
    }
    
    // Custom Death Messages getters
    public boolean isCustomDeathMessagesEnabled() {
        return customDeathMessagesEnabled;
    }
    
    public List<String> getDeathMessagesWithKiller() {
        // The returned list is unmodifiable, because cacheValues builds it with Stream.toList.
        return deathMessagesWithKiller;
    }
    
    public List<String> getDeathMessagesWithoutKiller() {
        return deathMessagesWithoutKiller;
    }
    
    // Smooth Mending getters
    public boolean isSmoothMendingEnabled() {
        return smoothMendingEnabled;
    }
    
    // Placeholder getters
    public String getPlaceholderPositionNotRanked() {
        // Already color-translated, default "&7—" before translation.
        return placeholderPositionNotRanked;
    }
    
    // Gank Limit getters
    public int getGankLimitMaxAttackers() {
        // Returns the configured limit as is, including the default 0.
        return gankLimitMaxAttackers;
    }
    
    public int getGankLimitMemorySeconds() {
        // Returns gank-limit.memory-seconds, default 4.
        return gankLimitMemorySeconds;
    }
    
    public String getGankLimitMessage() {
        return gankLimitMessage;
    }
    
    public boolean isGankLimitKnockbackEnabled() {
        return gankLimitKnockbackEnabled;
    }
    
    public double getGankLimitKnockbackStrength() {
        // Returns the knockback strength as a double, default 0.3.
        return gankLimitKnockbackStrength;
    }
    
    public boolean isGankLimitTitleEnabled() {
        return gankLimitTitleEnabled;
    }
    
    public String getGankLimitTitleMain() {
        return gankLimitTitleMain;
    }
    
    public String getGankLimitTitleSubtitle() {
        return gankLimitTitleSubtitle;
    }

    // Raw config access
    public FileConfiguration getConfig() {
        return config;
    }
}
