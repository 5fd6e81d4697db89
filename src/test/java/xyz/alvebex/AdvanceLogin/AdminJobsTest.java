package xyz.alvebex.AdvanceLogin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AdminJobsTest extends PluginTest {

  @AfterEach
  void resetService() {
    SERVICE.operatorMessage = null;
    SERVICE.latestVersion = null;
  }

  @Test
  void helpShowsTheAdminPartToAdminsOnly() throws Exception {
    behindLicence();
    Player admin = admin("AdAdam");
    Player player = join("AdPaul");

    assertTrue(says(admin, "/auth").contains("Admin Commands:\n/auth reload - Reload configuration"));
    String help = says(player, "/auth");
    assertTrue(help.startsWith("AdvanceAuth Commands:\n/register <password>"), help);
    assertFalse(help.contains("Admin"));
    assertEquals("You do not have permission to do that.", says(player, "/auth stats"));
    assertEquals("Unknown auth command. Use /auth for help.", says(admin, "/auth fly"));
  }

  @Test
  void reloadRereadsTheConfigAndAsksForTheLicenceAgain() throws Exception {
    behindLicence();
    Player admin = admin("AdRoy");
    Path config = dataFolder().resolve("config.yml");
    Files.writeString(config, Files.readString(config).replace("AdvanceAuth configuration reloaded.", "Re-read."));

    assertEquals("Re-read.\n[AdvanceAuth] Plugin disabled - Invalid license!", says(admin, "/auth reload"));
    assertEquals(3, console().split("SEVERE \\[AdvanceAuth\\] Plugin disabled - No valid license found!").length);
    assertEquals("AdvanceAuth is disabled - No valid license!", says(admin, "/auth"));
  }

  @Test
  void locationsAreSavedShownUsedAndCleared() throws Exception {
    behindLicence();
    restartWith("license-key: \"abc-123\"\n");
    Player admin = loggedIn(admin("AdLea"), "pw");

    server.move(admin, new Location(server.getWorld("world"), 10, 70, -5, 90, 0));
    assertEquals("Register location set to your current position in world: world", says(admin, "/auth setRegisterLocation"));
    server.move(admin, new Location(server.getWorld("world"), -20, 65, 30, 0, 0));
    says(admin, "/auth setLoginLocation");
    String yml = Files.readString(dataFolder().resolve("config.yml"));
    assertTrue(yml.contains("register-x: 10.0") && yml.contains("login-z: 30.0"), yml);
    assertTrue(yml.contains("license-key: \"abc-123\""), yml);
    assertEquals("Auth Locations:\nLogin Location: world (-20, 65, 30)\nRegister Location: world (10, 70, -5)",
        says(admin, "/auth viewLocations"));

    Player player = join("AdNed");
    assertEquals(10, player.getLocation().getX());
    assertTrue(seen(player).contains("Please register with /register <password> to continue."));
    type(player, "/register pw");
    assertEquals(-20, player.getLocation().getX());

    assertEquals("Register location cleared. Players will remain in current world.", says(admin, "/auth clearRegisterLocation"));
    assertEquals("Login location cleared. Players will remain in current world.", says(admin, "/auth clearLoginLocation"));
    assertEquals("Auth Locations:\nLogin Location: Not set\nRegister Location: Not set", says(admin, "/auth viewLocations"));
    assertEquals(0, join("AdNell").getLocation().getX());
  }

  @Test
  void forceRegisterLetsAKnownNameRegisterAgain() throws Exception {
    behindLicence();
    Player admin = admin("AdFay");
    Player fred = join("AdFred");
    type(fred, "/register old");
    clear(fred);

    assertEquals("Marked AdFred as a legacy player. They can now register.", says(admin, "/auth forceregister AdFred"));
    assertEquals("You can now register with /register <password>.", seen(fred));
    assertTrue(says(fred, "/register new").contains("Your account has been created!"));
    assertTrue(says(fred, "/login new").contains("You have logged in successfully!"));
  }

  @Test
  void resetLegacyDeletesTheAccountOnTheService() throws Exception {
    behindLicence();
    Player admin = admin("AdRex");
    Player rita = loggedIn("AdRita", "old");
    clear(rita);

    assertEquals("Successfully reset account for AdRita. They can now register as a legacy player.",
        says(admin, "/auth resetlegacy AdRita"));
    assertEquals("Your account has been reset by an admin. You can now register with /register <password>.", seen(rita));
    assertTrue(says(rita, "/login old").contains("User not found! Please use /register <password> to create an account."));
    assertTrue(says(rita, "/register new").contains("Your account has been created!"));
  }

  @Test
  void localRegisterLogsTheTargetInWithoutTheService() throws Exception {
    behindLicence();
    Player admin = admin("AdLiv");
    Player lou = join("AdLou");

    assertEquals("Emergency local registration for AdLou successful!", says(admin, "/auth localregister AdLou pw"));
    assertTrue(seen(lou).contains("You have been registered locally by an admin. You can now play."));
    assertTrue(lou.getBossBars().isEmpty());
    assertFalse(lou.hasPotionEffect(PotionEffectType.BLINDNESS));
    assertEquals("No active sessions found.", says(lou, "/sessions"));
  }

  @Test
  void statsShowTheServiceFigures() throws Exception {
    behindLicence();
    loggedIn("AdSue", "pw");
    type(loggedIn("AdSid", "pw"), "/logout");
    type(join("AdSam"), "/register pw");
    Player admin = admin("AdStan");

    assertEquals("Server Statistics:\nTotal Users: 3\nActive Today: 2\nNew Registrations (30d): 3\nBanned Users: 0\n"
        + "Active Users: 1", says(admin, "/auth stats"));
  }

  @Test
  void ipInfoListsThePlayersOfAnAddressAndSessionInfoTheSession() throws Exception {
    behindLicence();
    restartWith("ip-limit:\n  enabled: true\n");
    Player ivy = loggedIn(join("AdIvy", null, "10.0.0.7", false), "pw");
    join("AdIan", null, "10.0.0.7", false);
    Player admin = admin("AdIra");
    type(ivy, "/setemail ivy@mail.example");

    String info = says(admin, "/auth ipinfo AdIvy");
    assertTrue(info.startsWith("IP Information for AdIvy:\nCurrent IP: 10.0.0.7\nPlayers with same IP:"), info);
    assertTrue(info.contains("- AdIvy (Online)") && info.contains("- AdIan (Offline)") && !info.contains("AdIra"), info);
    info = says(admin, "/auth sessioninfo AdIvy");
    assertTrue(info.matches("Session Information for AdIvy:\nLogged In: Yes\nSession Expires in: 1439 minutes\n"
        + "Session Token: [0-9a-f]{16}\\.\\.\\.\nEmail: ivy@mail\\.example"), info);
    info = says(admin, "/auth sessioninfo AdIan");
    assertTrue(info.contains("Logged In: No") && info.endsWith("Session Token: Not set\nEmail: Not set"), info);
  }

  @Test
  void opsSeeTheOperatorMessageAndOnlyANewerVersion() throws Exception {
    behindLicence();
    SERVICE.operatorMessage = "&dMaintenance at 22:00";
    SERVICE.latestVersion = "1.2.0";
    restartWith("");

    Player admin = admin("AdOlga");
    Player player = join("AdOtto");
    assertTrue(seen(admin).endsWith("Maintenance at 22:00\n[AdvanceAuth] A new update (1.2.0) is available! "
        + "Download at https://downloads.example/advanceauth"), seen(admin));
    assertFalse(seen(player).contains("Maintenance"));

    SERVICE.latestVersion = "0.9.9";
    type(admin, "/auth reload");
    assertTrue(seen(admin("AdOwen")).endsWith("Maintenance at 22:00"));
  }

  @Test
  void tabCompletesSubcommandsChoicesAndOnlineNames() throws Exception {
    behindLicence();
    Player admin = admin("AdTess");
    join("AdTim");

    assertEquals(List.of("setLoginLocation", "setRegisterLocation", "stats", "sessioninfo", "sync", "scope"),
        server.tabComplete(admin, "/auth s"));
    assertEquals(List.of("yes", "no"), server.tabComplete(admin, "/auth sync "));
    assertEquals(List.of("no"), server.tabComplete(admin, "/auth remember N"));
    assertEquals(List.of("AdTess", "AdTim"), server.tabComplete(admin, "/auth localregister adt"));
  }

  @Test
  void playerCommandsNeedTheirArgumentsAndAnOnlineTarget() throws Exception {
    behindLicence();
    Player admin = admin("AdAmy");

    for (String sub : List.of("forceregister", "resetlegacy", "ipinfo", "sessioninfo")) {
      assertEquals("Usage: /auth " + sub + " <player>", says(admin, "/auth " + sub));
    }
    assertEquals("Usage: /auth localregister <player> <password>", says(admin, "/auth localregister AdAmy"));
    for (String line : List.of("forceregister AdGone", "localregister AdGone pw", "ipinfo AdGone", "sessioninfo AdGone")) {
      assertEquals("Player not found or not online.", says(admin, "/auth " + line));
    }
    assertTrue(says(admin, "/auth resetlegacy AdGone").startsWith("Failed to reset account for AdGone. Error: "));
  }

  Player admin(String name) throws Exception {
    return join(name, null, "127.0.0.1", true);
  }

  /** What the player sees in answer to the typed line. */
  String says(Player player, String line) {
    clear(player);
    type(player, line);
    return seen(player);
  }

  /** Adds the lines to config.yml, then restarts on the same folder. */
  void restartWith(String yaml) throws Exception {
    Files.writeString(dataFolder().resolve("config.yml"), yaml, StandardOpenOption.APPEND);
    restart(dir);
  }
}
