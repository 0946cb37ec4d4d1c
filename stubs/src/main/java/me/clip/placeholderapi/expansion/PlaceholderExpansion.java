// Stand-in for the PlaceholderAPI API, not the real plug-in: only the members AceCombat calls.
package me.clip.placeholderapi.expansion;

import org.bukkit.OfflinePlayer;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();
    public abstract String getAuthor();
    public abstract String getVersion();

    public boolean persist() { return false; }

    public boolean canRegister() { return true; }

    public String onRequest(OfflinePlayer player, String params) { return null; }

    /** True when accepted: it may register and no other expansion holds its identifier. */
    public boolean register() {
        return canRegister() && PlaceholderAPIPlugin.getExpansions().putIfAbsent(getIdentifier().toLowerCase(), this) == null;
    }

    public boolean unregister() { return PlaceholderAPIPlugin.getExpansions().remove(getIdentifier().toLowerCase(), this); }
}
