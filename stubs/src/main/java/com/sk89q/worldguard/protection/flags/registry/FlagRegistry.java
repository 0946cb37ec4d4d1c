// Stand-in for the WorldGuard/WorldEdit API, not the real plug-in: only the members AceCombat calls.
package com.sk89q.worldguard.protection.flags.registry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sk89q.worldguard.protection.flags.Flag;

/** Takes new flags only until WorldGuard enables. */
public class FlagRegistry {
    private final Map<String, Flag<?>> flags = new ConcurrentHashMap<>();
    private volatile boolean locked;

    public Flag<?> get(String name) { return flags.get(name.toLowerCase()); }

    public void register(Flag<?> flag) {
        if (locked) throw new IllegalStateException("New flags cannot be registered at this time");
        // A taken name throws IllegalStateException here; WorldGuard throws FlagConflictException.
        if (flags.putIfAbsent(flag.getName().toLowerCase(), flag) != null) {
            throw new IllegalStateException("A flag already exists by the name " + flag.getName());
        }
    }

    public void lock() { locked = true; }
}
