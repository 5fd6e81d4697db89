// Stand-in for the Minecraft server (Bukkit's Server) with the host's part (see README.md): loads a plug-in
// from its plugin.yml, keeps worlds and players, fires their events, runs commands and ticks the scheduler.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
  private final File root;
  private final PrintStream echo;
  private final BukkitScheduler scheduler = new BukkitScheduler();
  private final PluginManager pluginManager = new PluginManager();
  private final ConsoleCommandSender console = new ConsoleCommandSender(this);
  private final Map<String, World> worlds = Collections.synchronizedMap(new LinkedHashMap<>());
  private final List<Player> players = new CopyOnWriteArrayList<>();
  private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
  private JavaPlugin plugin;

  /** A server whose folder is root; what players and the console see is printed to echo (null: not printed). */
  public Server(File root, PrintStream echo) {
    this.root = root;
    this.echo = echo;
    worlds.put("world", new World("world"));
    Bukkit.setServer(this);
  }

  /** Reads plugin.yml through the loader, makes the main class and enables it. */
  public JavaPlugin load(ClassLoader loader) throws Exception {
    Map<String, Object> yml;
    try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
      yml = new Yaml().load(in);
    }
    PluginDescriptionFile description = new PluginDescriptionFile(yml);
    plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
    plugin.init(this, description, new File(root, "plugins/" + description.getName()), logger(description.getName()));
    description.getCommands().forEach(name -> commands.put(name.toLowerCase(), new PluginCommand(name, plugin)));
    // onLoad is never called here, while the Bukkit server calls it before onEnable.
    plugin.onEnable();
    return plugin;
  }

  private Logger logger(String name) {
    Logger logger = Logger.getAnonymousLogger();
    logger.setUseParentHandlers(false);
    logger.addHandler(new Handler() {
      @Override
      public void publish(LogRecord r) {
        // Records go only to this console, as level, plug-in name and message; a thrown exception
        // shows as its text, without the stack trace a Bukkit server logs.
        console.sendMessage(r.getLevel() + " [" + name + "] " + r.getMessage() + (r.getThrown() != null ? ": " + r.getThrown() : ""));
      }

      @Override
      public void flush() {
      }

      @Override
      public void close() {
      }
    });
    return logger;
  }

  /** Disables the plug-in and stops the scheduler. */
  public void stop() {
    scheduler.awaitAsync();
    plugin.onDisable();
    scheduler.shutdown();
    players.forEach(p -> p.setOnline(false));
  }

  public void show(String who, String text) {
    if (echo != null) {
      echo.println((who.equals("CONSOLE") ? "" : "[" + who + "] ") + ChatColor.stripColor(text));
    }
  }

  public void tick(int ticks) {
    for (int i = 0; i < ticks; i++) {
      scheduler.tick();
    }
  }

  /** A player joins; without a UUID it gets the offline-mode UUID of its name. */
  public Player join(String name, UUID uuid, String ip, boolean op) throws Exception {
    UUID id = uuid != null ? uuid : UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    Player player = new Player(this, name, id, new InetSocketAddress(InetAddress.getByName(ip), 25565), op,
        worlds.get("world").getSpawnLocation());
    players.add(player);
    PlayerJoinEvent event = callEvent(new PlayerJoinEvent(player, ChatColor.YELLOW + name + " joined the game"));
    if (event.getJoinMessage() != null) {
      broadcast(event.getJoinMessage(), null);
    }
    return player;
  }

  public void quit(Player player) {
    if (players.remove(player)) {
      player.setOnline(false);
      PlayerQuitEvent event = callEvent(new PlayerQuitEvent(player, ChatColor.YELLOW + player.getName() + " left the game"));
      if (event.getQuitMessage() != null) {
        broadcast(event.getQuitMessage(), null);
      }
    }
  }

  /** A player types a line: a /command, or chat. */
  public void chat(Player player, String line) {
    if (line.startsWith("/")) {
      if (!callEvent(new PlayerCommandPreprocessEvent(player, line)).isCancelled()) {
        dispatchCommand(player, line.substring(1));
      }
    } else if (!callEvent(new AsyncPlayerChatEvent(player, line)).isCancelled()) {
      broadcast("<" + player.getName() + "> " + line, null);
    }
  }

  /** The console types a command. */
  public void console(String line) {
    if (!callEvent(new ServerCommandEvent(console, line)).isCancelled()) {
      dispatchCommand(console, line);
    }
  }

  /** A player clicks a slot of the open menu (or of its own inventory when none is open). */
  public InventoryClickEvent click(Player player, int slot) {
    return callEvent(new InventoryClickEvent(player, player.getOpenInventory(), slot));
  }

  /** A player walks to a place; the move happens unless a listener cancels it. */
  public void move(Player player, Location to) {
    PlayerMoveEvent event = callEvent(new PlayerMoveEvent(player, player.getLocation(), to));
    if (!event.isCancelled()) {
      player.setLocation(event.getTo());
    }
  }

  /** Tab completion of a typed /command line. */
  public List<String> tabComplete(Player player, String line) {
    String[] parts = line.substring(1).split(" ", -1);
    PluginCommand command = commands.get(parts[0].toLowerCase());
    return command == null ? List.of() : command.tabComplete(player, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
  }

  public <T extends Event> T callEvent(T event) {
    pluginManager.callEvent(event);
    return event;
  }

  /** Runs a plug-in command; any other command line is printed as run by the console. */
  public boolean dispatchCommand(CommandSender sender, String commandLine) {
    String[] parts = commandLine.trim().split(" +");
    PluginCommand command = commands.get(parts[0].toLowerCase());
    if (command != null) {
      return command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }
    if (sender == console) {
      console.sendMessage("Console ran: /" + commandLine);
    } else {
      sender.sendMessage("Unknown command. Type \"/help\" for help.");
    }
    return false;
  }

  /** Sends a message to the console and to every player holding the permission (all of them for null). */
  public int broadcast(String message, String permission) {
    int count = 0;
    for (Player player : players) {
      if (permission == null || player.hasPermission(permission)) {
        player.sendMessage(message);
        count++;
      }
    }
    console.sendMessage(message);
    return count;
  }

  public PluginCommand getPluginCommand(String name) {
    return commands.get(name.toLowerCase());
  }

  public PluginManager getPluginManager() {
    return pluginManager;
  }

  public BukkitScheduler getScheduler() {
    return scheduler;
  }

  public ConsoleCommandSender getConsoleSender() {
    return console;
  }

  public Collection<Player> getOnlinePlayers() {
    return players;
  }

  public Player getPlayer(String name) {
    return players.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
  }

  public Player getPlayer(UUID id) {
    return players.stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
  }

  public World getWorld(String name) {
    return worlds.get(name);
  }

  public List<World> getWorlds() {
    synchronized (worlds) {
      return new ArrayList<>(worlds.values());
    }
  }

  public World createWorld(String name) {
    return worlds.computeIfAbsent(name, World::new);
  }
}
