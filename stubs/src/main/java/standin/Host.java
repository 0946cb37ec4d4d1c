// Stand-in for a Paper server, not the real one: it loads plug-in jars as Paper does and drives
// fake players from typed lines (see the README for the lines it takes).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import me.clip.placeholderapi.PlaceholderAPIPlugin;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemMendEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class Host {
    private static final List<String> SLOTS = List.of("feet", "legs", "chest", "head");

    private final Server server;
    private final File root;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        @Override public void sendMessage(String message) { server.print("[console] " + message); }
        @Override public boolean hasPermission(String permission) { return true; }
        @Override public String getName() { return "CONSOLE"; }
    };
    private int waitTicks;
    private boolean stopped;

    /** A server whose plugins/ folder lies in root, printing to out. */
    public Host(File root, PrintStream out) {
        this.root = root;
        this.server = new Server(out);
    }

    public Server getServer() { return server; }

    /**
     * Adds the stand-in WorldGuard and PlaceholderAPI unless left out, then one plug-in from each
     * class loader's plugin.yml, ordered by softdepend; calls every onLoad, then every onEnable.
     */
    public void start(boolean worldGuard, boolean placeholderApi, List<ClassLoader> loaders) throws Exception {
        if (worldGuard) builtin(new WorldGuardPlugin(), "WorldGuard", "rg",
                "/rg define <id> <x1> <y1> <z1> <x2> <y2> <z2> | /rg flag <id> <flag> <allow|deny>");
        if (placeholderApi) builtin(new PlaceholderAPIPlugin(), "PlaceholderAPI", "papi", "/papi parse <player> <text>");
        List<JavaPlugin> pending = new ArrayList<>();
        for (ClassLoader loader : loaders) {
            URL yml = loader.getResource("plugin.yml");
            PluginDescriptionFile description;
            try (InputStream in = yml.openStream()) {
                description = new PluginDescriptionFile(in);
            }
            JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
            plugin.init(server, description, new File(root, "plugins/" + description.getName()), loader);
            pending.add(plugin);
        }
        while (!pending.isEmpty()) {
            JavaPlugin next = pending.stream().filter(p -> p.getDescription().getSoftDepend().stream()
                    .noneMatch(d -> pending.stream().anyMatch(o -> o.getName().equals(d)))).findFirst().orElse(pending.get(0));
            pending.remove(next);
            plugins.add(next);
            server.getPluginManager().addPlugin(next);
        }
        for (JavaPlugin plugin : plugins) {
            plugin.getLogger().info("Loading " + plugin.getName() + " v" + plugin.getDescription().getVersion());
            plugin.onLoad();
        }
        for (JavaPlugin plugin : plugins) {
            plugin.getLogger().info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
            try {
                plugin.onEnable();
            } catch (RuntimeException | LinkageError e) {
                plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), e);
            }
        }
        server.getScheduler().awaitAsync();
    }

    private void builtin(JavaPlugin plugin, String name, String command, String usage) {
        plugin.init(server, new PluginDescriptionFile(Map.of("name", name, "version", "stand-in",
                "commands", Map.of(command, Map.of("usage", usage)))), new File(root, "plugins/" + name), Host.class.getClassLoader());
        plugins.add(plugin);
        server.getPluginManager().addPlugin(plugin);
        plugin.getCommand(command).setExecutor((org.bukkit.command.CommandExecutor) plugin);
    }

    /** One tick of the main thread, then each player's block changes of that tick as one line. */
    public void tick() {
        server.getScheduler().tick();
        server.getOnlinePlayers().forEach(Player::flushBlockChanges);
    }

    /** Runs a line as typed, ticks through a wait at once, then lets asynchronous tasks finish. */
    public void run(String line) {
        handle(line);
        while (waitTicks > 0) {
            waitTicks--;
            tick();
        }
        server.getScheduler().awaitAsync();
    }

    /** Carries out one typed line; a line that is no verb of the stand-in is a console command. */
    public void handle(String line) {
        String[] a = line.trim().split("\\s+");
        try {
            switch (a[0].toLowerCase()) {
                case "" -> { }
                case "join" -> join(a[1]);
                case "quit" -> {
                    Player p = online(a[1]);
                    server.getPluginManager().callEvent(new PlayerQuitEvent(p));
                    p.setOnline(false);
                    server.print(p.getName() + " left the game");
                }
                case "op" -> {
                    server.getOrCreatePlayer(a[1]).setOp(true);
                    server.print("Made " + a[1] + " a server operator");
                }
                case "hit", "shoot" -> attack(a);
                case "fall" -> online(a[1]).damage(Double.parseDouble(a[2]), null);
                case "respawn" -> online(a[1]).respawn();
                case "cmd" -> {
                    Player p = online(a[1]);
                    PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(p, line.substring(line.indexOf('/')).trim());
                    server.getPluginManager().callEvent(event);
                    if (!event.isCancelled()) dispatch(p, event.getMessage().substring(1));
                }
                case "tab" -> tab(a);
                case "move" -> move(online(a[1]), location(a, 2));
                case "tp" -> online(a[1]).teleport(location(a, 2), a.length > 5 ? TeleportCause.valueOf(a[5].toUpperCase()) : TeleportCause.ENDER_PEARL);
                case "give" -> give(online(a[1]), a);
                case "inv" -> showInventory(online(a[1]));
                case "mend" -> mend(online(a[1]), Integer.parseInt(a[2]));
                case "click" -> click(online(a[1]), Integer.parseInt(a[2]));
                case "break", "punch", "place", "use" -> block(a);
                case "wait" -> waitTicks = Integer.parseInt(a[1]);
                case "stop" -> stop();
                default -> dispatch(console, line.trim());
            }
        } catch (RuntimeException e) {
            server.print("Cannot run '" + line.trim() + "': " + e);
        }
        server.getOnlinePlayers().forEach(Player::flushBlockChanges);
    }

    private Player online(String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private Location location(String[] a, int from) {
        return new Location(server.getWorld(), Double.parseDouble(a[from]), Double.parseDouble(a[from + 1]), Double.parseDouble(a[from + 2]));
    }

    private void join(String name) {
        Player player = server.getOrCreatePlayer(name);
        if (player.isOnline()) throw new IllegalArgumentException(name + " is already online");
        player.setOnline(true);
        server.print(player.getName() + " joined the game");
        server.getPluginManager().callEvent(new PlayerJoinEvent(player));
    }

    /** hit|shoot attacker victim [damage]; an attacker that is no online player is a mob. */
    private void attack(String[] a) {
        Player victim = online(a[2]);
        if (victim.isDead()) throw new IllegalStateException(victim.getName() + " is dead");
        Player attacker = server.getPlayerExact(a[1]);
        Entity source = attacker != null ? attacker : new Entity(server, UUID.randomUUID(), victim.getLocation());
        Entity damager = a[0].equalsIgnoreCase("shoot") ? new Projectile(server, source) : source;
        double damage = a.length > 3 ? Double.parseDouble(a[3]) : 1;
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(damager, victim, damage);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            server.print("[world] " + a[0] + " of " + a[1] + " on " + victim.getName() + " cancelled");
        } else {
            victim.damage(damage, attacker);
        }
    }

    private void dispatch(CommandSender sender, String text) {
        String[] parts = text.trim().split("\\s+");
        PluginCommand command = server.getPluginManager().getCommand(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else {
            command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        }
    }

    /** tab name|console /command [args]: the completions of the last argument. */
    private void tab(String[] a) {
        CommandSender sender = a[1].equalsIgnoreCase("console") ? console : online(a[1]);
        PluginCommand command = server.getPluginManager().getCommand(a[2].substring(1));
        String[] args = a.length > 3 ? Arrays.copyOfRange(a, 3, a.length) : new String[] {""};
        sender.sendMessage("tab: " + (command == null ? "" : String.join(", ", command.tabComplete(sender, a[2].substring(1), args))));
    }

    /** One move from where the player stands; it happens unless cancelled or the player was teleported meanwhile. */
    private void move(Player player, Location to) {
        Location from = player.getLocation();
        PlayerMoveEvent event = new PlayerMoveEvent(player, from, to);
        server.getPluginManager().callEvent(event);
        // On cancel the player just stays where they are here; Paper instead sends the player back
        // to the from location.
        if (event.isCancelled()) {
            player.show("move to " + to + " cancelled, at " + player.getLocation());
        } else if (player.getLocation().equals(from)) {
            player.setLocation(to);
        }
    }

    /** give name material [damage=N] [mending] [hand|offhand|head|chest|legs|feet]. */
    private void give(Player player, String[] a) {
        ItemStack item = new ItemStack(Material.valueOf(a[2].toUpperCase()));
        ItemMeta meta = item.getItemMeta();
        String slot = null;
        for (String option : Arrays.copyOfRange(a, 3, a.length)) {
            if (option.startsWith("damage=")) {
                ((Damageable) meta).setDamage(Integer.parseInt(option.substring(7)));
            } else if (option.equalsIgnoreCase("mending")) {
                meta.getEnchants().add(Enchantment.MENDING);
            } else {
                slot = option.toLowerCase();
            }
        }
        if (a.length > 3) item.setItemMeta(meta);
        PlayerInventory inventory = player.getInventory();
        if ("hand".equals(slot)) {
            inventory.setItem(0, item);
        } else if ("offhand".equals(slot)) {
            inventory.setItemInOffHand(item);
        } else if (slot != null && SLOTS.contains(slot)) {
            inventory.setArmor(SLOTS.indexOf(slot), item);
        } else if (slot != null) {
            throw new IllegalArgumentException("no slot " + slot);
        } else {
            int free = Arrays.asList(inventory.getContents()).indexOf(null);
            if (free < 0) throw new IllegalStateException("inventory full");
            inventory.setItem(free, item);
            slot = "slot " + free;
        }
        player.show("got " + item + " in " + slot);
    }

    private void showInventory(Player player) {
        PlayerInventory inventory = player.getInventory();
        player.show("inventory:");
        player.showItems(Arrays.asList(inventory.getContents()), "slot");
        ItemStack[] armor = inventory.getArmorContents();
        for (int i = 0; i < armor.length; i++) {
            if (armor[i] != null) player.show("  " + SLOTS.get(i) + ": " + armor[i]);
        }
        if (inventory.getItemInOffHand() != null) player.show("  offhand: " + inventory.getItemInOffHand());
    }

    /** An orb of xp points reaches the player: it mends the first damaged mending item held or worn, 2 per point. */
    private void mend(Player player, int xp) {
        ExperienceOrb orb = new ExperienceOrb(server, player.getLocation(), xp);
        List<ItemStack> worn = new ArrayList<>(Arrays.asList(player.getInventory().getItemInMainHand(), player.getInventory().getItemInOffHand()));
        worn.addAll(Arrays.asList(player.getInventory().getArmorContents()));
        // Takes the first match in the order main hand, off hand, then armour; the game picks one
        // of the damaged mending items at random.
        ItemStack item = worn.stream().filter(i -> i != null && i.containsEnchantment(Enchantment.MENDING)
                && i.getItemMeta() instanceof Damageable d && d.hasDamage()).findFirst().orElse(null);
        if (item != null) {
            PlayerItemMendEvent event = new PlayerItemMendEvent(player, item, orb, xp * 2);
            server.getPluginManager().callEvent(event);
            if (!event.isCancelled()) {
                Damageable meta = (Damageable) item.getItemMeta();
                int repaired = Math.min(meta.getDamage(), event.getRepairAmount());
                meta.setDamage(meta.getDamage() - repaired);
                // Writes into the very stack the inventory holds, which reaches the player here
                // only because this inventory keeps objects rather than copies.
                item.setItemMeta(meta);
                orb.setExperience(orb.getExperience() - repaired / 2);
                if (orb.getExperience() <= 0) orb.remove();
            }
        }
        showInventory(player);
        player.show(orb.isValid() ? "orb: " + orb.getExperience() + " xp left" : "orb: used up");
    }

    /** A click on a slot of the open inventory: the item goes to the cursor unless cancelled. */
    private void click(Player player, int slot) {
        Inventory inventory = player.getOpenInventory();
        if (inventory == null) throw new IllegalStateException(player.getName() + " has no inventory open");
        // The event gets only the inventory, so listeners cannot see the clicked slot, item or
        // clicker that Bukkit's InventoryClickEvent offers.
        InventoryClickEvent event = new InventoryClickEvent(inventory);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            player.show("click on slot " + slot + " cancelled");
        } else {
            player.show("took " + inventory.getItem(slot) + " from slot " + slot);
            inventory.setItem(slot, null);
        }
    }

    /** break|punch|place|use name x y z [material]. */
    private void block(String[] a) {
        Player player = online(a[1]);
        World world = server.getWorld();
        Location at = location(a, 2);
        Block block = world.getBlockAt(at.getBlockX(), at.getBlockY(), at.getBlockZ());
        Event event = switch (a[0].toLowerCase()) {
            case "break" -> new BlockBreakEvent(block, player);
            case "punch" -> new BlockDamageEvent(block, player);
            // Fired before the block changes, so listeners see the old type; on the server the
            // block is already placed when this event runs.
            case "place" -> new BlockPlaceEvent(block, player);
            default -> new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, block);
        };
        server.getPluginManager().callEvent(event);
        String where = block.x() + " " + block.y() + " " + block.z();
        if (event.isCancelled()) {
            player.show(a[0].toLowerCase() + " at " + where + " cancelled");
            return;
        }
        if (event instanceof BlockBreakEvent) world.setType(block.x(), block.y(), block.z(), Material.AIR);
        if (event instanceof BlockPlaceEvent) {
            world.setType(block.x(), block.y(), block.z(), a.length > 5 ? Material.valueOf(a[5].toUpperCase()) : Material.STONE);
        }
        player.show(a[0].toLowerCase() + " at " + where + ": now " + block.getType());
    }

    /** Disables every plug-in, last first, then waits for queued asynchronous tasks. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        for (int i = plugins.size() - 1; i >= 0; i--) {
            JavaPlugin plugin = plugins.get(i);
            plugin.getLogger().info("Disabling " + plugin.getName());
            try {
                plugin.onDisable();
            } catch (RuntimeException e) {
                plugin.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), e);
            }
        }
        server.getScheduler().shutdown();
        server.getOnlinePlayers().forEach(Player::flushBlockChanges);
        server.print("Server stopped.");
    }

    /** Starts in this folder with the jars in plugins/; options --no-worldguard and --no-placeholderapi. */
    public static void main(String[] args) throws Exception {
        List<String> options = List.of(args);
        Host host = new Host(new File("."), System.out);
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        List<ClassLoader> loaders = new ArrayList<>();
        for (File jar : jars == null ? new File[0] : jars) {
            loaders.add(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Host.class.getClassLoader()));
        }
        host.start(!options.contains("--no-worldguard"), !options.contains("--no-placeholderapi"), loaders);

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) lines.add(line);
            } catch (Exception ignored) {
                // End of input stops the server like 'stop'
            }
            lines.add("stop");
        }, "console");
        reader.setDaemon(true);
        reader.start();

        // The main thread: 20 ticks a second; a line is taken at most once a tick, and not while waiting.
        long next = System.nanoTime();
        while (!host.stopped) {
            if (host.waitTicks > 0) {
                host.waitTicks--;
            } else {
                String line = lines.poll();
                if (line != null) host.handle(line);
            }
            if (!host.stopped) host.tick();
            next += 50_000_000L;
            long sleep = next - System.nanoTime();
            if (sleep > 0) Thread.sleep(sleep / 1_000_000L);
        }
    }
}
