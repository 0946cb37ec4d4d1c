// Stand-in for the Paper (Bukkit) API, not the real server: only the members AceCombat calls.
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

/** A boss bar; each viewer prints when it is shown, when its title changes and when it goes. */
public class BossBar {
    private final List<Player> players = new ArrayList<>();
    private String title;
    private double progress = 1.0;

    /**
     * Color and style are dropped here, while a Bukkit bar keeps them.
     */
    public BossBar(String title, BarColor color, BarStyle style) {
        this.title = title;
    }

    public void setTitle(String title) {
        if (!title.equals(this.title)) {
            players.forEach(p -> p.show("boss bar: " + title + " (" + String.format("%.2f", progress) + ")"));
        }
        this.title = title;
    }

    public void setProgress(double progress) {
        if (progress < 0 || progress > 1) throw new IllegalArgumentException("Progress must be between 0.0 and 1.0");
        this.progress = progress;
    }

    public void addPlayer(Player player) {
        if (!players.contains(player)) {
            players.add(player);
            player.show("boss bar shown: " + title + " (" + String.format("%.2f", progress) + ")");
        }
    }

    public void removeAll() {
        players.forEach(p -> p.show("boss bar removed"));
        players.clear();
    }
}
