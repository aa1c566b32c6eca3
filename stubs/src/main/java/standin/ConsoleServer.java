// Stand-in for the Minecraft server, there so the plugin runs without one.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * A console server: loads the plugin jars of SERVER_FOLDER/plugins, then reads console lines
 * (join NAME, quit NAME, op NAME, NAME /command, /command, NAME text, tab NAME /command,
 * wait SECONDS, stop) and prints what each player and the console receive as "[NAME] text".
 */
public class ConsoleServer implements Server, PluginManager {
    private static final String CONSOLE = "console";
    private final File folder;
    private final PrintStream out;
    private final StandInScheduler scheduler = new StandInScheduler();
    private final Map<String, StandInPlayer> online = new LinkedHashMap<>();
    private final Map<UUID, String> knownNames = new HashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final Set<String> defaultPermissions = new HashSet<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, List<String>> received = new ConcurrentHashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            deliver(CONSOLE, message);
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public String getName() {
            return CONSOLE;
        }
    };

    public ConsoleServer(File folder, PrintStream out) throws IOException {
        this.folder = folder;
        this.out = out;
        Files.createDirectories(new File(folder, "plugins").toPath());
        File userCache = new File(folder, "usercache.txt");
        if (userCache.exists()) {
            for (String line : Files.readAllLines(userCache.toPath())) {
                String[] parts = line.split(" ", 2);
                knownNames.put(UUID.fromString(parts[0]), parts[1]);
            }
        }
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws IOException {
        ConsoleServer server = new ConsoleServer(new File(args.length > 0 ? args[0] : "server"), System.out);
        server.loadPlugins();
        boolean echo = System.console() == null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (echo) {
                System.out.println("> " + line);
            }
            if (!server.runLine(line)) {
                break;
            }
        }
        server.stop();
    }

    /**
     * Enables each jar of the plugins folder, as a server does at start: one class loader for
     * all the jars, so a plugin sees the classes of those it depends on, and each plugin enabled
     * after the plugins named in the depend list of its plugin.yml.
     */
    public void loadPlugins() throws IOException {
        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        Arrays.sort(jars);
        URL[] urls = new URL[jars.length];
        Map<URL, List<?>> pending = new LinkedHashMap<>();
        for (int i = 0; i < jars.length; i++) {
            urls[i] = jars[i].toURI().toURL();
            URL description = new URL("jar:" + urls[i] + "!/plugin.yml");
            try (InputStream in = description.openStream()) {
                Map<?, ?> yml = new Yaml().load(in);
                pending.put(description, yml.get("depend") instanceof List ? (List<?>) yml.get("depend") : List.of());
            } catch (IOException e) {
                out.println("[server] Could not load " + jars[i].getName() + ": " + e);
            }
        }
        URLClassLoader loader = new URLClassLoader(urls, getClass().getClassLoader());
        while (!pending.isEmpty()) {
            // When no pending plugin has every entry of its depend list enabled yet, because a
            // dependency is missing or circular, the first pending one is enabled anyway. Bukkit
            // refuses to load a plugin with an unknown dependency. The softdepend and loadbefore
            // lists are not read here, though Bukkit honours both.
            URL description = pending.keySet().stream()
                    .filter(url -> pending.get(url).stream()
                            .allMatch(name -> plugins.stream().anyMatch(plugin -> plugin.getName().equals(name))))
                    .findFirst().orElse(pending.keySet().iterator().next());
            pending.remove(description);
            try {
                enable(loader, description);
            } catch (Exception e) {
                out.println("[server] Could not load " + description + ": " + e);
                e.printStackTrace(out);
            }
        }
    }

    /**
     * Reads a plugin.yml (main, commands and their aliases, permissions and their defaults),
     * creates the main class, gives it its data folder and enables it.
     */
    @SuppressWarnings("unchecked")
    public JavaPlugin enable(ClassLoader loader, URL description) throws IOException, ReflectiveOperationException {
        Map<String, Object> yml;
        try (InputStream in = description.openStream()) {
            yml = new Yaml().load(in);
        }
        String name = String.valueOf(yml.get("name"));
        JavaPlugin plugin = loader.loadClass(String.valueOf(yml.get("main")))
                .asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name));

        Map<String, Object> declared = (Map<String, Object>) yml.getOrDefault("commands", Map.of());
        for (Map.Entry<String, Object> entry : declared.entrySet()) {
            Map<String, Object> properties = entry.getValue() instanceof Map ? (Map<String, Object>) entry.getValue() : Map.of();
            Object aliasValue = properties.getOrDefault("aliases", List.of());
            List<String> aliases = aliasValue instanceof List ? (List<String>) aliasValue : List.of(String.valueOf(aliasValue));
            PluginCommand command = new PluginCommand(entry.getKey(), (String) properties.get("usage"), plugin);
            // Only the bare name and its aliases are registered. Bukkit also registers a
            // "pluginname:command" fallback label, which this server lacks.
            commands.put(entry.getKey().toLowerCase(), command);
            aliases.forEach(alias -> commands.putIfAbsent(alias.toLowerCase(), command));
        }
        Map<String, Object> permissions = (Map<String, Object>) yml.getOrDefault("permissions", Map.of());
        for (Map.Entry<String, Object> entry : permissions.entrySet()) {
            // Only a default of true is read. Defaults of op, not op and false, and permission
            // children, are ignored, whereas Bukkit applies each of them.
            if (entry.getValue() instanceof Map && "true".equals(String.valueOf(((Map<?, ?>) entry.getValue()).get("default")))) {
                defaultPermissions.add(entry.getKey());
            }
        }

        out.println("[server] Enabling " + name);
        plugin.onEnable();
        plugins.add(plugin);
        return plugin;
    }

    /**
     * Disables the plugins: onDisable, then their listeners and commands are dropped, and the
     * scheduled tasks cancelled.
     */
    public void stop() {
        Collections.reverse(plugins);
        for (JavaPlugin plugin : plugins) {
            out.println("[server] Disabling " + plugin.getName());
            try {
                plugin.onDisable();
            } catch (RuntimeException e) {
                e.printStackTrace(out);
            }
            HandlerList.unregisterAll(plugin);
            commands.values().removeIf(command -> command.getPlugin() == plugin);
        }
        plugins.clear();
        scheduler.shutdown();
    }

    /**
     * Runs one console line, then the tasks queued for the main thread.
     * @return false for "stop"
     */
    public boolean runLine(String line) {
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        try {
            switch (words[0]) {
                case "" -> { }
                case "stop" -> {
                    return false;
                }
                case "join" -> join(rest.trim());
                case "quit" -> quit(rest.trim());
                case "op" -> ops.add(rest.trim().toLowerCase());
                case "wait" -> waitSeconds(Double.parseDouble(rest.trim()));
                case "tab" -> {
                    String[] parts = rest.split(" ", 2);
                    out.println("[tab] " + String.join(", ", complete(parts[0], parts[1].substring(1))));
                }
                default -> {
                    Player player = getPlayer(words[0]);
                    if (line.startsWith("/")) {
                        dispatch(console, line.substring(1));
                    } else if (player == null) {
                        out.println("[server] " + words[0] + " is not online");
                    } else if (rest.startsWith("/")) {
                        dispatch(player, rest.substring(1));
                    } else {
                        chat(player, rest);
                    }
                }
            }
        } catch (RuntimeException e) {
            out.println("[server] " + e);
        }
        scheduler.runMainThreadTasks();
        return true;
    }

    private void join(String name) {
        if (online.containsKey(name.toLowerCase())) {
            return;
        }
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        StandInPlayer player = new StandInPlayer(this, name, id);
        online.put(name.toLowerCase(), player);
        if (!name.equals(knownNames.put(id, name))) {
            StringBuilder cache = new StringBuilder();
            knownNames.forEach((uuid, known) -> cache.append(uuid).append(' ').append(known).append('\n'));
            try {
                Files.writeString(new File(folder, "usercache.txt").toPath(), cache);
            } catch (IOException e) {
                out.println("[server] Cannot write usercache.txt: " + e);
            }
        }
        out.println("[server] " + name + " joined the game");
        callEvent(new PlayerJoinEvent(player));
    }

    private void quit(String name) {
        Player player = getPlayer(name);
        if (player != null) {
            callEvent(new PlayerQuitEvent(player));
            online.remove(name.toLowerCase());
            out.println("[server] " + name + " left the game");
        }
    }

    private void waitSeconds(double seconds) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            scheduler.runMainThreadTasks();
            try {
                Thread.sleep(Math.min(50, Math.max(1, end - System.currentTimeMillis())));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private void chat(Player player, String text) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
        // Listeners run on the console thread. A Bukkit server fires this event off the main
        // thread for chat typed by a player.
        callEvent(event);
        if (!event.isCancelled()) {
            for (Player receiver : getOnlinePlayers()) {
                receiver.sendMessage("<" + player.getName() + "> " + text);
            }
        }
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        PluginCommand command = commands.get(parts[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        try {
            command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (RuntimeException e) {
            e.printStackTrace(out);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
    }

    /**
     * @param commandLine the command being typed, without its slash; its last argument may be empty
     * @return the completions of the last argument
     */
    public List<String> complete(String playerName, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase());
        Player player = getPlayer(playerName);
        if (command == null || player == null) {
            return List.of();
        }
        return command.tabComplete(player, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    /**
     * Prints a message received by a player or the console, and records it without colours.
     */
    void deliver(String name, String message) {
        String text = ChatColor.stripColor(message);
        out.println("[" + name + "] " + text);
        received(name).add(text);
    }

    /**
     * A chat component is printed with its hover text and its click command.
     */
    void deliver(String name, BaseComponent... components) {
        StringBuilder text = new StringBuilder(TextComponent.toPlainText(components));
        for (BaseComponent component : components) {
            if (component.getHoverEvent() != null) {
                for (Content content : component.getHoverEvent().getContents()) {
                    Object value = ((Text) content).getValue();
                    text.append(" {hover: ").append(value instanceof BaseComponent[]
                            ? TextComponent.toPlainText((BaseComponent[]) value) : value).append('}');
                }
            }
            if (component.getClickEvent() != null) {
                text.append(" {click: ").append(component.getClickEvent().getValue()).append('}');
            }
        }
        deliver(name, text.toString());
    }

    /**
     * @return what the player or the console ("console") has received so far, without colours
     */
    public List<String> received(String name) {
        return received.computeIfAbsent(name, key -> Collections.synchronizedList(new ArrayList<>()));
    }

    boolean hasPermission(String playerName, String node) {
        // Here an operator holds every node, even one declared with default false, which Bukkit
        // would deny. A non-operator holds only nodes declared default true, so a not op default
        // is refused, although Bukkit grants it to every non-operator.
        return ops.contains(playerName.toLowerCase()) || defaultPermissions.contains(node);
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(online.values());
    }

    @Override
    public Player getPlayer(String name) {
        // Only an exact, case-insensitive name matches here. Bukkit's getPlayer(String) also
        // accepts the start of an online player's name.
        return online.get(name.toLowerCase());
    }

    @Override
    public Player getPlayer(UUID id) {
        return online.values().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        return new OfflinePlayer() {
            @Override
            public UUID getUniqueId() {
                return id;
            }

            @Override
            public String getName() {
                return knownNames.get(id);
            }
        };
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // getMethods returns only public methods, so a non-public @EventHandler method is never
        // registered. Bukkit also scans the listener class's declared methods.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                continue;
            }
            Class<?> type = method.getParameterTypes()[0];
            method.setAccessible(true);
            try {
                HandlerList list = (HandlerList) type.getMethod("getHandlerList").invoke(null);
                list.register(plugin, handler.priority(), event -> {
                    if (!type.isInstance(event)) {
                        return;
                    }
                    try {
                        method.invoke(listener, event);
                    } catch (ReflectiveOperationException e) {
                        Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                        plugin.getLogger().log(Level.SEVERE, "Could not pass " + type.getSimpleName() + " to " + plugin.getName(), cause);
                    }
                });
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(type.getName() + " has no static getHandlerList()", e);
            }
        }
    }

    @Override
    public void callEvent(Event event) {
        // Nothing here checks which thread calls the event. Bukkit throws when an asynchronous
        // event is called from the main thread, or a synchronous one from another thread.
        event.getHandlers().getRegisteredListeners().forEach(handler -> handler.accept(event));
    }
}
