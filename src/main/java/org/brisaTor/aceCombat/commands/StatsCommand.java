/*
 * Handles the stats command. It first checks the base permission and that stats are enabled in
 * config, then sends the first argument to edit, clear or a view of stats. A view reads an online
 * player's live stats from the stats manager. Otherwise the storage manager resolves the name to a
 * UUID and loads that player's offline stats. Player senders get a 27-slot inventory GUI, and
 * other senders get the configured chat lines with their placeholders filled in. Edit and clear
 * find their target in the same way and pass the change to the stats manager. Tab completion
 * suggests entries based on argument position.
 */
package org.brisaTor.aceCombat.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.jetbrains.annotations.NotNull;
import org.brisaTor.aceCombat.AceCombat;
import org.brisaTor.aceCombat.config.ConfigManager;
import org.brisaTor.aceCombat.stats.PlayerStats;
import org.brisaTor.aceCombat.stats.StatsInventoryHolder;

/**
 * Registered as both the command executor and the tab completer, so both paths share the one
 * plugin reference.
 */
public class StatsCommand implements CommandExecutor, TabCompleter {

	/**
	 * Used to reach the config, stats and storage managers on each call.
	 */
	private final AceCombat plugin;

	public StatsCommand(AceCombat plugin) {
		this.plugin = plugin;
	}

	@Override
	public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
		// The base permission is checked before any subcommand, so edit and clear also need
		// acecombat.stats as well as their own node. Returning true stops Bukkit from printing the
		// usage text.
		if (!sender.hasPermission("acecombat.stats")) {
			sender.sendMessage(plugin.getConfigManager().getNoPermissionMessage());
			return true;
		}

		if (!plugin.getConfigManager().isStatsEnabled()) {
			sender.sendMessage("§cStats are disabled in the configuration.");
			return true;
		}

		// Subcommand words match in any case. Any other first argument counts as a player name, so
		// a player named "edit" or "clear" is read as the subcommand, not viewed.
		if (args.length >= 1 && args[0].equalsIgnoreCase("edit")) {
			return handleEdit(sender, args);
		}

		if (args.length >= 1 && args[0].equalsIgnoreCase("clear")) {
			return handleClear(sender, args);
		}

		return handleView(sender, args);
	}

	private boolean handleView(CommandSender sender, String[] args) {
		PlayerStats stats = null;

		// An exact name match against online players comes first; only if that fails does the name
		// go through storage. A null from either path ends in the same not-found message.
		if (args.length >= 1) {
			Player onlineTarget = Bukkit.getPlayerExact(args[0]);
			if (onlineTarget != null) {
				stats = plugin.getStatsManager().getStats(onlineTarget.getUniqueId());
			} else {
				UUID uuid = plugin.getStorageManager().resolveUuidByName(args[0]);
				if (uuid != null) {
					stats = plugin.getStorageManager().loadOfflineStats(uuid);
				}
			}
			if (stats == null) {
				sender.sendMessage("§cPlayer not found. Make sure the name is correct and they have played before.");
				return true;
			}
		} else {
			// With no arguments, the only valid target is the sender, so the console must name a
			// player.
			if (!(sender instanceof Player player)) {
				sender.sendMessage("§cUsage: /stats [player]");
				return true;
			}
			stats = plugin.getStatsManager().getStats(player.getUniqueId());
			if (stats == null) {
				sender.sendMessage("§cNo stats found for you.");
				return true;
			}
		}

		// Output is chosen by the sender's type, not the target's, so a player who views someone
		// else sees that target in the GUI.
		if (sender instanceof Player player) {
			openStatsGUI(player, stats, plugin);
		} else {
			sender.sendMessage(plugin.getConfigManager().getStatsHeader());
			sender.sendMessage(plugin.getConfigManager().getStatsKills().replace("%kills%", String.valueOf(stats.getKills())));
			sender.sendMessage(plugin.getConfigManager().getStatsDeaths().replace("%deaths%", String.valueOf(stats.getDeaths())));
			sender.sendMessage(plugin.getConfigManager().getStatsKdr().replace("%kdr%", String.valueOf(stats.getKdr())));
			sender.sendMessage(plugin.getConfigManager().getStatsKillstreak().replace("%killstreak%", String.valueOf(stats.getKillstreak())));
			sender.sendMessage(plugin.getConfigManager().getStatsBestKillstreak().replace("%best_killstreak%", String.valueOf(stats.getBestKillstreak())));
			sender.sendMessage(plugin.getConfigManager().getStatsElo().replace("%elo%", String.valueOf(stats.getElo())));
			// Playtime goes through the stats manager's formatter instead of being printed as a
			// raw number.
			sender.sendMessage(plugin.getConfigManager().getStatsPlaytime().replace("%playtime%", plugin.getStatsManager().formatPlaytime(stats.getPlaytime())));
		}

		return true;
	}

	/**
	 * Static, so other code can open the GUI with only a player, stats and plugin. The holder is
	 * created first and then bound to the new inventory through setInventory, so each one refers
	 * to the other.
	 */
	public static void openStatsGUI(Player player, PlayerStats stats, AceCombat plugin) {
		StatsInventoryHolder holder = new StatsInventoryHolder();
		// 27 slots is three rows of nine, and the config's stats header is the title.
		Inventory inventory = Bukkit.createInventory(holder, 27, Component.text(plugin.getConfigManager().getStatsHeader()));
		holder.setInventory(inventory);

		// Fill with glass panes
		ItemStack glass = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
		ItemMeta glassMeta = glass.getItemMeta();
		if (glassMeta != null) {
			glassMeta.displayName(Component.text(" "));
			glass.setItemMeta(glassMeta);
		}

		// Every slot from 0 to 26 is filled before the head is added, so the head's slot is the
		// only one that is not glass.
		for (int i = 0; i < 27; i++) {
			inventory.setItem(i, glass);
		}

		// Player head in center
		ItemStack head = new ItemStack(Material.PLAYER_HEAD);
		// The cast is valid because the item is a PLAYER_HEAD, whose meta is a SkullMeta.
		SkullMeta headMeta = (SkullMeta) head.getItemMeta();
		if (headMeta != null) {
			// The owner is taken from the stats UUID with getOfflinePlayer, so a head is also
			// built for targets who are not online.
			headMeta.setOwningPlayer(Bukkit.getOfflinePlayer(stats.getUuid()));
			headMeta.displayName(Component.text("§6§l" + stats.getPlayerName()));

			ConfigManager config = plugin.getConfigManager();
			List<Component> lore = new ArrayList<>();
			// An empty first lore line sets the stats apart from the name.
			lore.add(Component.text(""));
			lore.add(Component.text("§a" + config.getStatsGuiEmojiKills() + " Kills: §f" + stats.getKills()));
			lore.add(Component.text("§c" + config.getStatsGuiEmojiDeaths() + " Deaths: §f" + stats.getDeaths()));
			lore.add(Component.text("§7" + config.getStatsGuiEmojiKdr() + " K/D: §f" + stats.getKdr()));
			lore.add(Component.text("§e" + config.getStatsGuiEmojiKillstreak() + " Killstreak: §f" + stats.getKillstreak()));
			lore.add(Component.text("§e" + config.getStatsGuiEmojiBestKillstreak() + " Best Streak: §f" + stats.getBestKillstreak()));
			lore.add(Component.text("§b" + config.getStatsGuiEmojiElo() + " ELO: §f" + stats.getElo()));
			lore.add(Component.text("§d" + config.getStatsGuiEmojiPlaytime() + " Playtime: §f" + plugin.getStatsManager().formatPlaytime(stats.getPlaytime())));
			headMeta.lore(lore);

			head.setItemMeta(headMeta);
		}
		// Slot 13 is the centre: row index 1 times 9 plus column 4 gives 13. The head is placed
		// even if its meta was null.
		inventory.setItem(13, head);

		player.openInventory(inventory);
	}

	private boolean handleEdit(CommandSender sender, String[] args) {
		if (!sender.hasPermission("acecombat.stats.edit")) {
			sender.sendMessage(plugin.getConfigManager().getNoPermissionMessage());
			return true;
		}

		// /stats edit <player> <stat> <operation> <value>
		if (args.length < 5) {
			sender.sendMessage("§cUsage: /stats edit <player> <kills|deaths|killstreak|bestkillstreak|elo|playtime> <add|remove|set> <value>");
			return true;
		}

		String playerName = args[1];
		String statName = args[2].toLowerCase();
		String operation = args[3].toLowerCase();
		int value;

		try {
			// parseInt throws NumberFormatException for non-integers and for values outside int
			// range. Negatives are rejected and zero is accepted, so direction comes from the
			// operation, not the sign.
			value = Integer.parseInt(args[4]);
			if (value < 0) {
				sender.sendMessage("§cValue must be a positive number.");
				return true;
			}
		} catch (NumberFormatException e) {
			sender.sendMessage("§cInvalid number: " + args[4]);
			return true;
		}

		// Validate stat name
		List<String> validStats = List.of("kills", "deaths", "killstreak", "bestkillstreak", "elo", "playtime");
		if (!validStats.contains(statName)) {
			sender.sendMessage("§cInvalid stat. Valid stats: kills, deaths, killstreak, bestkillstreak, elo, playtime");
			return true;
		}

		// Validate operation
		List<String> validOps = List.of("add", "remove", "set");
		if (!validOps.contains(operation)) {
			sender.sendMessage("§cInvalid operation. Valid operations: add, remove, set");
			return true;
		}

		// The name starts as the text typed and is replaced with the server's spelling when the
		// player is online.
		Player onlinePlayer = Bukkit.getPlayerExact(playerName);
		String resolvedName = playerName;
		UUID uuid;

		if (onlinePlayer != null) {
			uuid = onlinePlayer.getUniqueId();
			resolvedName = onlinePlayer.getName();
		} else {
			uuid = plugin.getStorageManager().resolveUuidByName(playerName);
			if (uuid == null) {
				sender.sendMessage("§cPlayer not found. Make sure the name is correct and they have played before.");
				return true;
			}
		}

		// A false result is always reported as the player having no stats data.
		boolean success = plugin.getStatsManager().editPlayerStat(uuid, statName, operation, value);
		if (success) {
			String opDisplay;
			// Turns the operation into wording for the reply, so "remove" with 5 reads "removed
			// 5".
			switch (operation) {
				case "add":    opDisplay = "added";      break;
				case "remove": opDisplay = "removed";    break;
				case "set":    opDisplay = "set to";     break;
				default:       opDisplay = operation;    break;
			}
			sender.sendMessage("§aEdited §e" + resolvedName + "§a's " + statName + ": " + opDisplay + " " + value + ".");
		} else {
			sender.sendMessage("§cCould not edit stats for " + resolvedName + ". Player has no stats data.");
		}

		return true;
	}

	private boolean handleClear(CommandSender sender, String[] args) {
		if (!sender.hasPermission("acecombat.stats.clear")) {
			sender.sendMessage(plugin.getConfigManager().getNoPermissionMessage());
			return true;
		}

		// /stats clear <player> or /stats clear *
		if (args.length < 2) {
			sender.sendMessage("§cUsage: /stats clear <player>");
			sender.sendMessage("§c       /stats clear *  (clears ALL players)");
			return true;
		}

		String target = args[1];

		// An exact "*" is checked before any name lookup and clears every player's stats in one
		// stats-manager call.
		if (target.equals("*")) {
			plugin.getStatsManager().clearAllStats();
			sender.sendMessage("§aAll player statistics have been cleared.");
			return true;
		}

		Player onlinePlayer = Bukkit.getPlayerExact(target);
		String resolvedName = target;
		UUID uuid;

		if (onlinePlayer != null) {
			uuid = onlinePlayer.getUniqueId();
			resolvedName = onlinePlayer.getName();
		} else {
			uuid = plugin.getStorageManager().resolveUuidByName(target);
			if (uuid == null) {
				sender.sendMessage("§cPlayer not found. Make sure the name is correct and they have played before.");
				return true;
			}
		}

		// No result is checked here, so the success message is always sent once the UUID is
		// resolved.
		plugin.getStatsManager().clearPlayerStats(uuid);
		sender.sendMessage("§aCleared all stats for §e" + resolvedName + "§a.");
		return true;
	}

	@Override
	public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
		// Without the base permission no suggestions are given at all.
		if (!sender.hasPermission("acecombat.stats")) {
			return List.of();
		}

		List<String> completions = new ArrayList<>();

		// The first position offers edit and clear by permission, plus online names matching the
		// typed prefix in any case; "st" matches "Steve".
		if (args.length == 1) {
			if (sender.hasPermission("acecombat.stats.edit")) {
				completions.add("edit");
			}
			if (sender.hasPermission("acecombat.stats.clear")) {
				completions.add("clear");
			}
			for (Player player : Bukkit.getOnlinePlayers()) {
				if (player.getName().toLowerCase().startsWith(args[0].toLowerCase())) {
					completions.add(player.getName());
				}
			}
		} else if (args.length == 2 && args[0].equalsIgnoreCase("edit")) {
			for (Player player : Bukkit.getOnlinePlayers()) {
				if (player.getName().toLowerCase().startsWith(args[1].toLowerCase())) {
					completions.add(player.getName());
				}
			}
		} else if (args.length == 2 && args[0].equalsIgnoreCase("clear")) {
			// "*" is offered whatever has been typed.
			completions.add("*");
			for (Player player : Bukkit.getOnlinePlayers()) {
				if (player.getName().toLowerCase().startsWith(args[1].toLowerCase())) {
					completions.add(player.getName());
				}
			}
		} else if (args.length == 3 && args[0].equalsIgnoreCase("edit")) {
			// This list must match validStats in handleEdit, or suggestions will offer stats that
			// the edit rejects or leave out stats it accepts.
			for (String stat : List.of("kills", "deaths", "killstreak", "bestkillstreak", "elo", "playtime")) {
				if (stat.toLowerCase().startsWith(args[2].toLowerCase())) {
					completions.add(stat);
				}
			}
		} else if (args.length == 4 && args[0].equalsIgnoreCase("edit")) {
			for (String op : List.of("add", "remove", "set")) {
				if (op.toLowerCase().startsWith(args[3].toLowerCase())) {
					completions.add(op);
				}
			}
		} else if (args.length == 1 && args[0].equalsIgnoreCase("view")) {
			for (Player player : Bukkit.getOnlinePlayers()) {
				if (player.getName().toLowerCase().startsWith(args[0].toLowerCase())) {
					completions.add(player.getName());
				}
			}
		}

		return completions;
	}
}
