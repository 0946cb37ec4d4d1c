package org.brisaTor.aceCombat.commands;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.brisaTor.aceCombat.AceCombat;

/**
 * Toggles /combatbypass for the sender. The permission is checked before the player check, so a
 * console without the permission gets the no-permission message.
 */
public class CombatBypassCommand implements CommandExecutor {

	private final AceCombat plugin;

	public CombatBypassCommand(AceCombat plugin) {
		this.plugin = plugin;
	}

	@Override
	public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
		if (!sender.hasPermission("acecombat.bypass")) {
			sender.sendMessage(plugin.getConfigManager().getNoPermissionMessage());
			return true;
		}

		if (!(sender instanceof Player player)) {
			sender.sendMessage("§cOnly players can use this command.");
			return true;
		}

		// While bypass is on the player is not tagged and is free of command blocking and the
		// forcefield; an existing tag runs out as usual.
		if (plugin.getCombatManager().toggleBypass(player.getUniqueId())) {
			sender.sendMessage("§aCombat bypass enabled.");
		} else {
			sender.sendMessage("§cCombat bypass disabled.");
		}
		return true;
	}
}
