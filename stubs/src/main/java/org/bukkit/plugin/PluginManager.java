// Stand-in for the Paper (Bukkit) API, not the real server: only the members AceCombat calls.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** The plug-ins, their commands and permission defaults, and event dispatch. */
public class PluginManager {
    private final Map<String, JavaPlugin> plugins = new ConcurrentHashMap<>();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    /** Permission name to its plugin.yml default: true, false, op or not op. */
    private final Map<String, String> permissionDefaults = new ConcurrentHashMap<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    private record Handler(JavaPlugin plugin, Listener listener, Method method, EventHandler info) { }

    /** Adds a plug-in with the commands and permissions its description declares. */
    public void addPlugin(JavaPlugin plugin) {
        PluginDescriptionFile description = plugin.getDescription();
        plugins.put(description.getName(), plugin);
        description.getCommands().forEach((name, spec) -> commands.put(name.toLowerCase(),
                new PluginCommand(name, spec == null ? null : (String) spec.get("usage"), plugin)));
        description.getPermissions().forEach((name, spec) -> permissionDefaults.put(name,
                spec == null ? "op" : String.valueOf(spec.getOrDefault("default", "op"))));
    }

    public JavaPlugin getPlugin(String name) { return plugins.get(name); }

    public PluginCommand getCommand(String name) { return commands.get(name.toLowerCase()); }

    /** Ops hold every permission; others those whose default allows them. Undeclared ones default to op. */
    public boolean hasPermission(Player player, String permission) {
        return switch (permissionDefaults.getOrDefault(permission, "op").toLowerCase()) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !player.isOp();
            default -> player.isOp();
        };
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Only public methods count here; Bukkit also registers non-public @EventHandler methods
        // declared on the listener's class.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info != null && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Handler(plugin, listener, method, info));
            }
        }
        handlers.sort(Comparator.comparing(h -> h.info().priority()));
    }

    /** Runs the handlers of the event's class by priority; ignoreCancelled ones skip a cancelled event. */
    public void callEvent(Event event) {
        for (Handler h : handlers) {
            // As on the server, a handler gets events of exactly its parameter's type: a move
            // handler does not see teleports.
            if (h.method().getParameterTypes()[0] != event.getClass()) continue;
            if (h.info().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                Throwable cause = e instanceof InvocationTargetException ite ? ite.getCause() : e;
                h.plugin().getLogger().log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName(), cause);
            }
        }
    }
}
