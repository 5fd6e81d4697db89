package xyz.alvebex.AdvanceLogin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class GlobalPremiumTest extends PluginTest {

  /** Replaces text in config.yml, then starts again on the same folder. */
  void configure(String from, String to) throws Exception {
    Path file = dataFolder().resolve("config.yml");
    Files.writeString(file, Files.readString(file).replace(from, to));
    restart(dir);
  }

  static String menu(Player player) {
    return player.getOpenMenu() == null ? null : ChatColor.stripColor(player.getOpenMenu().getTitle());
  }

  void click(Player player, int slot) {
    server.click(player, slot);
    tick(45);
  }

  /** The name makes its password global here, then joins a server of another key. */
  Player onSecondServer(String name) throws Exception {
    type(loggedIn(name, "pw"), "/auth scope global");
    restart(dir.resolve("b"));
    return join(name);
  }

  @Test
  void firstLoginAfterRegisterAsksTheScopeAndTheServiceKeepsIt() throws Exception {
    behindLicence();
    Player ann = loggedIn("GlAnn", "pw");
    assertEquals("AdvanceAuth Setup", menu(ann));
    assertTrue(seen(ann).contains("Would you like to make this password global?"));
    assertTrue(seen(ann).contains("[✖ This Server Only]  -> Type: /auth scope local"));

    click(ann, 15);
    assertNull(menu(ann));
    assertTrue(seen(ann).endsWith("✓ Password set for THIS SERVER ONLY. You will register again when joining other servers."));
    type(ann, "/auth scope global");
    assertTrue(seen(ann).endsWith("✓ Your password is now GLOBAL! On other network servers, you will just /login."));

    restart(dir.resolve("b"));
    assertEquals("Reuse Password?", menu(join("GlAnn")));
  }

  @Test
  void syncYesThenRememberYesAsksToLogInAndLaterServersSyncOnJoin() throws Exception {
    behindLicence();
    Player ben = onSecondServer("GlBen");
    assertEquals("Reuse Password?", menu(ben));
    assertTrue(seen(ben).contains("We found your account from Server "));
    assertTrue(seen(ben).contains("[✔ Use Same Password] -> Type: /auth sync yes"));

    type(ben, "/auth sync yes");
    assertTrue(seen(ben).matches("(?s).*Password from Server \\w{8} successfully connected!.*"));
    assertEquals("Remember Setting?", menu(ben));
    assertTrue(seen(ben).contains("[✔ Yes, Remember]   -> Type: /auth remember yes"));
    clear(ben);
    type(ben, "/auth remember yes");
    assertEquals("[AdvanceAuth] Setting remembered! Future servers will automatically reuse your password.\n"
        + "Welcome back, GlBen! Please log in with /login <password>.", seen(ben));
    type(ben, "/login pw");
    assertTrue(seen(ben).contains("GlBen joined the server!"));
    assertTrue(ben.getBossBars().isEmpty());

    restart(dir.resolve("c"));
    ben = join("GlBen");
    assertTrue(seen(ben).startsWith("[AdvanceAuth] Syncing your global account from Server "));
    assertTrue(seen(ben).endsWith("successfully connected!\nWelcome back, GlBen! Please log in with /login <password>."));
    type(ben, "/login pw");
    assertTrue(seen(ben).contains("You have logged in successfully!"));
  }

  @Test
  void syncAndRememberWithoutAnOfferChangeNothing() throws Exception {
    behindLicence();
    Player roy = onSecondServer("GlRoy");
    type(roy, "/auth sync no");
    type(roy, "/auth remember yes");
    clear(roy);
    type(roy, "/auth sync yes");
    type(roy, "/auth remember yes");
    assertFalse(seen(roy).contains("successfully connected") || seen(roy).contains("joined the server!"), seen(roy));

    Player other = join("GlRex");
    type(other, "/register pw");
    server.quit(other);
    other = join("GlRex");
    type(other, "/auth remember yes");
    type(other, "/register taken");
    assertTrue(seen(other).endsWith("Registration failed: User already exists, please use /login instead"), seen(other));
  }

  @Test
  void syncNoAsksToRememberThenToRegisterAndNeverSyncSkipsTheQuestion() throws Exception {
    behindLicence();
    Player cy = onSecondServer("GlCy");
    type(cy, "/auth sync no");
    assertEquals("Remember Setting?", menu(cy));
    type(cy, "/auth remember no");
    assertTrue(seen(cy).endsWith("[AdvanceAuth] Setting saved: you will be asked each time you join a new server.\n"
        + "You need to register with /register <password> to continue playing."));

    restart(dir.resolve("c"));
    cy = join("GlCy");
    assertEquals("Reuse Password?", menu(cy));
    click(cy, 15);
    assertEquals("Remember Setting?", menu(cy));
    click(cy, 11);
    assertTrue(seen(cy).endsWith("[AdvanceAuth] Setting remembered! Future servers will require a separate password.\n"
        + "You need to register with /register <password> to continue playing."));

    restart(dir.resolve("d"));
    cy = join("GlCy");
    assertNull(menu(cy));
    assertEquals("You need to register with /register <password> to continue playing.", seen(cy));
  }

  @Test
  void premiumOwnerIsRegisteredAndLoggedInOnJoinAndOthersGetTheNormalFlow() throws Exception {
    behindLicence();
    UUID id = UUID.randomUUID();
    SERVICE.premiumProfiles.put("glpia", id);
    Player pia = join("GlPia", id, "127.0.0.1", false);
    assertTrue(seen(pia).startsWith("Premium account automatically registered! Logging you in...\n"
        + "Premium account detected – you have been automatically logged in!"));

    server.quit(pia);
    pia = join("GlPia", id, "127.0.0.1", false);
    assertTrue(seen(pia).startsWith("Premium account detected – you have been automatically logged in!"));
    assertEquals(List.of("Welcome GlPia / You have been automatically logged in"), pia.getTitles());
    assertTrue(seen(pia).contains("GlPia joined the server!"));
    assertFalse(pia.hasPotionEffect(org.bukkit.potion.PotionEffectType.BLINDNESS));

    server.quit(pia);
    Player other = join("GlPia");
    assertTrue(seen(other).startsWith("Welcome back, GlPia! Please log in with /login <password>."));
  }

  @Test
  void premiumAnswerIsKeptForTheCacheDuration() throws Exception {
    behindLicence();
    configure("premium:\n", "premium:\n  cache-duration: 2\n");
    UUID id = UUID.randomUUID();
    SERVICE.premiumProfiles.put("glquin", id);
    server.quit(join("GlQuin", id, "127.0.0.1", false));
    SERVICE.premiumProfiles.remove("glquin");

    Player quin = join("GlQuin", id, "127.0.0.1", false);
    assertTrue(seen(quin).startsWith("Premium account detected"));
    server.quit(quin);
    Thread.sleep(2100);
    quin = join("GlQuin", id, "127.0.0.1", false);
    assertTrue(seen(quin).startsWith("Welcome back, GlQuin!"));
  }

  @Test
  void profileLinksTheConfiguredUrlAndTheReminderComesOncePerInterval() throws Exception {
    behindLicence();
    configure("premium:\n", "gameprofile:\n  profile-url: https://profiles.example/u/%player%\npremium:\n");
    String url = "https://profiles.example/u/GlEve";
    Player eve = loggedIn("GlEve", "pw");
    assertEquals(List.of(url), eve.getLinks());
    type(eve, "/auth profile");
    assertTrue(seen(eve).contains("YOUR GAMEPROFILE STATS"));
    assertEquals(List.of(url, url), eve.getLinks());
    restart(dir);
    eve = join("GlEve");
    type(eve, "/login pw");
    assertTrue(eve.getLinks().isEmpty());

    Path notices = dataFolder().resolve("player_notices.yml");
    Files.writeString(notices, Files.readString(notices).replaceAll("\\d{13}", "1"));
    restart(dir);
    eve = join("GlEve");
    type(eve, "/login pw");
    assertTrue(seen(eve).contains("Check your playtime, global rank & security badges:"));
    assertEquals(List.of(url), eve.getLinks());
  }

  @Test
  void syncRememberAndScopeWithoutOrWithAWrongArgumentShowTheirUsage() throws Exception {
    behindLicence();
    Player dee = join("GlDee");
    for (String usage : List.of("sync <yes|no>", "remember <yes|no>", "scope <global|local>")) {
      String sub = usage.substring(0, usage.indexOf(' '));
      type(dee, "/auth " + sub);
      assertTrue(seen(dee).endsWith("Usage: /auth " + usage));
      clear(dee);
      type(dee, "/auth " + sub + " maybe");
      assertEquals("Usage: /auth " + usage, seen(dee));
    }
  }
}
