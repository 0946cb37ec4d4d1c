// Stand-in for the Paper (Bukkit) API, not the real server: only the members AceCombat calls.
package org.bukkit;

public final class GameRule<T> {
    public static final GameRule<Boolean> SHOW_DEATH_MESSAGES = new GameRule<>("showDeathMessages");

    private final String name;

    private GameRule(String name) { this.name = name; }

    public String getName() { return name; }
}
