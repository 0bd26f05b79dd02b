// Stand-in for a Minecraft server, written for this project: a console host that loads one plug-in
// and plays players, deaths and ticks from typed lines. No world, blocks, mobs or item drops.
package standin;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.CompassMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads a plug-in from its plugin.yml, then takes console lines (see README.md). It is also the
 * server, plug-in manager and scheduler that the Bukkit stand-in calls.
 */
public class ConsoleServer implements Server, PluginManager, BukkitScheduler {
    private final Path pluginsFolder;
    private final ClassLoader loader;
    private final Consumer<String> out;
    private final Map<String, Gamer> players = new LinkedHashMap<>();
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<Method, Listener> handlers = new LinkedHashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        public String getName() {
            return "CONSOLE";
        }

        public void sendMessage(String message) {
            out.accept("[console] " + message);
        }

        public boolean hasPermission(String permission) {
            return true;
        }
    };
    private Map<String, Map<String, Object>> permissions;
    private JavaPlugin plugin;
    private long currentTick;

    /** The plug-in's plugin.yml, classes and config.yml are found through the loader. */
    public ConsoleServer(Path pluginsFolder, ClassLoader loader, Consumer<String> out) {
        this.pluginsFolder = pluginsFolder;
        this.loader = loader;
        this.out = out;
        Bukkit.setServer(this);
    }

    /** Takes the plug-in jar's path; plays standard input's lines until they end. */
    public static void main(String[] args) throws Exception {
        PrintStream stdout = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        URLClassLoader jar = new URLClassLoader(new URL[] {Path.of(args[0]).toUri().toURL()}, ConsoleServer.class.getClassLoader());
        ConsoleServer server = new ConsoleServer(Path.of("plugins"), jar, stdout::println);
        server.enable();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            server.handle(line);
        }
        server.disable();
    }

    @SuppressWarnings("unchecked")
    public void enable() throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        permissions = (Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of());
        Logger logger = new Logger(name, null) {
            @Override
            public void log(LogRecord record) {
                out.accept("[" + name + "] " + record.getMessage());
            }
        };
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, pluginsFolder.resolve(name).toFile(), ((Map<String, Object>) description.get("commands")).keySet(), logger);
        plugin.onEnable();
    }

    public void disable() {
        plugin.onDisable();
    }

    /** Plays one console line; one it can't read is answered with why. */
    public void handle(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> { }
                case "login" -> {
                    Gamer player = players.computeIfAbsent(words[1], Gamer::new);
                    player.op = words.length > 2 && words[2].equals("op");
                    player.online = true;
                }
                case "quit" -> {
                    Gamer player = online(words[1]);
                    callEvent(new PlayerQuitEvent(player));
                    player.online = false;
                }
                case "move" -> online(words[1]).location = new Location(world(words.length > 5 ? words[5] : "world"),
                        Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                case "as" -> command(online(words[1]), line.substring(line.indexOf('/')).trim(), false);
                case "tab" -> command(console, line.substring(line.indexOf('/')), true);
                case "kill" -> {
                    Gamer player = online(words[1]);
                    player.killer = words.length > 2 ? online(words[2]) : null;
                    callEvent(new PlayerDeathEvent(player));
                }
                case "dragon" -> {
                    Player killer = online(words[1]);
                    callEvent(new EntityDeathEvent((EnderDragon) () -> killer));
                }
                case "tick" -> {
                    for (long n = words.length > 1 ? Long.parseLong(words[1]) : 1; n > 0; n--) {
                        tick();
                    }
                }
                case "inv" -> {
                    for (ItemStack item : player(words[1]).inventory.getContents()) {
                        out.accept("[inv] " + words[1] + ": " + describe(item));
                    }
                }
                default -> {
                    if (!words[0].startsWith("/")) {
                        throw new IllegalArgumentException("unknown line");
                    }
                    command(console, line.trim(), false);
                }
            }
        } catch (IndexOutOfBoundsException e) {
            out.accept("[host] can't read '" + line + "': an argument is missing");
        } catch (IllegalArgumentException e) {
            out.accept("[host] can't read '" + line + "': " + e.getMessage());
        }
    }

    private Gamer player(String name) {
        Gamer player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " has never logged in");
        }
        return player;
    }

    private Gamer online(String name) {
        Gamer player = player(name);
        if (!player.online) {
            throw new IllegalArgumentException(name + " is offline");
        }
        return player;
    }

    private World world(String name) {
        return worlds.computeIfAbsent(name, n -> (World) () -> n);
    }

    /** Runs "/label args" as the sender, or with tab prints the completions of its last argument. */
    private void command(CommandSender sender, String text, boolean tab) {
        String[] words = text.substring(1).split(tab ? " " : " +", -1);
        PluginCommand command = plugin.getCommand(words[0].toLowerCase());
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
        } else if (tab) {
            out.accept("[tab] " + command.tabComplete(sender, words[0], args));
        } else {
            command.execute(sender, words[0], args);
        }
    }

    private static String describe(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        String text = item.getType() + " \"" + meta.getDisplayName() + "\" " + meta.getLore();
        if (meta instanceof CompassMeta compass) {
            Location at = compass.getLodestone();
            text += " lodestone " + (at == null ? "none" : at.getWorld().getName() + " " + at.x() + " " + at.y() + " " + at.z());
        }
        return text;
    }

    private void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (!task.cancelled && task.next <= currentTick) {
                task.next = currentTick + task.period;
                task.runnable.run();
            }
        }
        tasks.removeIf(task -> task.cancelled);
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public Player getPlayer(UUID id) {
        return players.values().stream().filter(player -> player.online && player.id.equals(id)).findFirst().orElse(null);
    }

    @Override
    public int broadcastMessage(String message) {
        out.accept("[broadcast] " + message);
        return 1 + (int) players.values().stream().filter(player -> player.online).count();
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.put(method, listener);
            }
        }
    }

    /** Each handler whose parameter type the event is gets it. */
    @Override
    public void callEvent(Event event) {
        handlers.forEach((method, listener) -> {
            if (method.getParameterTypes()[0].isInstance(event)) {
                try {
                    method.invoke(listener, event);
                } catch (ReflectiveOperationException e) {
                    out.accept("[host] could not pass " + event.getClass().getSimpleName() + " to " + plugin.getName() + ": " + e.getCause());
                }
            }
        });
    }

    @Override
    public BukkitTask runTaskTimer(Plugin owner, Runnable runnable, long delay, long period) {
        Task task = new Task();
        task.runnable = runnable;
        task.next = currentTick + delay;
        task.period = period;
        tasks.add(task);
        return task;
    }

    private static final class Task implements BukkitTask {
        private Runnable runnable;
        private long next;
        private long period;
        private boolean cancelled;

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    /** A player; an op has every permission, another those whose plugin.yml default is true. */
    private final class Gamer implements Player {
        private final String name;
        private final UUID id;
        private final Items inventory = new Items();
        private boolean op;
        private boolean online;
        private Location location = new Location(world("world"), 0, 0, 0);
        private Player killer;

        private Gamer(String name) {
            this.name = name;
            this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }

        public String getName() {
            return name;
        }

        public UUID getUniqueId() {
            return id;
        }

        public void sendMessage(String message) {
            out.accept("[" + name + "] " + message);
        }

        /**
         * Unlike Bukkit, an op here has every permission, even one whose default is false. A
         * non-op gets only those whose default is true, not those whose default is not op.
         */
        public boolean hasPermission(String permission) {
            return op || Boolean.TRUE.equals(permissions.getOrDefault(permission, Map.of()).get("default"));
        }

        public World getWorld() {
            return location.getWorld();
        }

        public Location getLocation() {
            return location;
        }

        public PlayerInventory getInventory() {
            return inventory;
        }

        public Player getKiller() {
            return killer;
        }
    }

    /** 36 slots, filled in order. */
    private static final class Items implements PlayerInventory {
        private final List<ItemStack> items = new ArrayList<>();

        /**
         * Only filled slots come back, in the order added, unlike Bukkit, where the array has an
         * entry for every slot and null for each empty one.
         */
        public ItemStack[] getContents() {
            return items.toArray(new ItemStack[0]);
        }

        public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
            HashMap<Integer, ItemStack> left = new HashMap<>();
            for (int i = 0; i < add.length; i++) {
                // Each item takes a new slot; unlike Bukkit, nothing is stacked onto a matching
                // stack already held.
                if (items.size() < 36) {
                    items.add(add[i]);
                } else {
                    left.put(i, add[i]);
                }
            }
            return left;
        }

        public void remove(ItemStack item) {
            items.removeIf(item::equals);
        }
    }
}
