// Stand-in for the WorldGuard/WorldEdit API, not the real plug-in: only the members AceCombat calls.
package com.sk89q.worldguard.protection.flags;

public abstract class Flag<T> {
    private final String name;

    protected Flag(String name) { this.name = name; }

    public String getName() { return name; }

    /** The value a typed word stands for, e.g. allow or deny. */
    public abstract T parse(String input);
}
