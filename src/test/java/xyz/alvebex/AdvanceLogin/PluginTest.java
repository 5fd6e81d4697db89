package xyz.alvebex.AdvanceLogin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.AuthService;

/**
 * Loads the plug-in in the stand-in server, as a server loads its jar, with a fresh data folder (so a fresh
 * server key) for each test, against one auth service stand-in for the whole run. Names are global at the
 * service for global accounts, premium profiles and bans: tests of those use names of their own.
 */
abstract class PluginTest {
  static final AuthService SERVICE = new AuthService();

  static {
    try {
      String url = SERVICE.start(0);
      System.setProperty("advanceauth.api-url", url);
      System.setProperty("advanceauth.mojang-api-url", url);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  @TempDir
  Path dir;
  Server server;
  AdvanceLogin plugin;

  @BeforeEach
  void startServer() throws Exception {
    start(dir);
  }

  @AfterEach
  void stopServer() {
    server.stop();
  }

  void start(Path root) throws Exception {
    server = new Server(root.toFile(), null);
    plugin = (AdvanceLogin) server.load(getClass().getClassLoader());
  }

  /** Stops, then starts again on root (a new root: another server key) and gets behind the licence. */
  void restart(Path root) throws Exception {
    server.stop();
    start(root);
    behindLicence();
  }

  Path dataFolder() {
    return plugin.getDataFolder().toPath();
  }

  /** Lets the refused licence answer be handled, then does what validatePlugin does on a valid licence. */
  void behindLicence() throws Exception {
    tick(2);
    assertTrue(console().contains("SEVERE [AdvanceAuth] Plugin disabled - No valid license found!"), console());
    Field enabled = AdvanceLogin.class.getDeclaredField("pluginEnabled");
    enabled.setAccessible(true);
    enabled.setBoolean(plugin, true);
    server.getPluginManager().registerEvents(plugin, plugin);
  }

  void tick(int ticks) {
    server.tick(ticks);
  }

  Player join(String name) throws Exception {
    return join(name, null, "127.0.0.1", false);
  }

  Player join(String name, UUID uuid, String address, boolean op) throws Exception {
    Player player = server.join(name, uuid, address, op);
    tick(45);
    return player;
  }

  /** The player types a line (chat or a /command); then the server runs until the answers are in. */
  void type(Player player, String line) {
    server.chat(player, line);
    tick(45);
  }

  /** A player who joined, registered and logged in (the scope menu of the first login is left open). */
  Player loggedIn(String name, String password) throws Exception {
    return loggedIn(join(name), password);
  }

  Player loggedIn(Player player, String password) {
    type(player, "/register " + password);
    type(player, "/login " + password);
    return player;
  }

  static String seen(Player player) {
    return String.join("\n", player.getMessages());
  }

  String console() {
    return String.join("\n", server.getConsoleSender().getLines());
  }

  void clear(Player player) {
    player.getMessages().clear();
    player.getTitles().clear();
  }
}
