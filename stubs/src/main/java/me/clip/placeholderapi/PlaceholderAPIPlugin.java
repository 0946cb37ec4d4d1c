// Stand-in for the PlaceholderAPI API, not the real plug-in: only the members AceCombat calls.
package me.clip.placeholderapi;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

/** The PlaceholderAPI plug-in: its registered expansions and the papi parse command. */
public class PlaceholderAPIPlugin extends org.bukkit.plugin.java.JavaPlugin implements CommandExecutor {
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_]+)_([^%]+)%");
    private static Map<String, PlaceholderExpansion> expansions = new ConcurrentHashMap<>();

    public PlaceholderAPIPlugin() { expansions = new ConcurrentHashMap<>(); }

    public static Map<String, PlaceholderExpansion> getExpansions() { return expansions; }

    /** Replaces each %identifier_params% through its expansion; unknown ones and null answers stay as written. */
    public static String setPlaceholders(OfflinePlayer player, String text) {
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            PlaceholderExpansion expansion = expansions.get(m.group(1).toLowerCase());
            String value = expansion == null ? null : expansion.onRequest(player, m.group(2));
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? m.group() : value));
        }
        return m.appendTail(sb).toString();
    }

    /** papi parse &lt;player&gt; &lt;text&gt;; the player may be online or known only by name. */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 3 || !args[0].equalsIgnoreCase("parse")) return false;
        OfflinePlayer player = getServer().getOfflinePlayer(args[1]);
        sender.sendMessage(setPlaceholders(player, String.join(" ", Arrays.copyOfRange(args, 2, args.length))));
        return true;
    }
}
