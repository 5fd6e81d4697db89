package xyz.alvebex.AdvanceLogin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PlayerJobsTest extends PluginTest {
  static final String NOT_LOGGED_IN = "Please log in with /login <password> or register with /register <password> first.";

  @BeforeEach
  void licensed() throws Exception {
    behindLicence();
  }

  static String bar(Player player) {
    return ChatColor.stripColor(player.getBossBars().iterator().next().getTitle());
  }

  static String world(Player player) {
    return player.getLocation().getWorld().getName();
  }

  static String last(Player player) {
    List<String> messages = player.getMessages();
    return messages.get(messages.size() - 1);
  }

  /** Moves (x), block break, place, interaction, damage, drop, pickup, inventory click: which were cancelled. */
  List<Boolean> cancelled(Player p) {
    Location at = p.getLocation();
    server.move(p, new Location(at.getWorld(), at.getX() + 3, at.getY(), at.getZ(), 0, 0));
    return List.of(p.getLocation().getX() == at.getX(), server.callEvent(new BlockBreakEvent(p)).isCancelled(),
        server.callEvent(new BlockPlaceEvent(p)).isCancelled(), server.callEvent(new PlayerInteractEvent(p)).isCancelled(),
        server.callEvent(new EntityDamageEvent(p)).isCancelled(), server.callEvent(new PlayerDropItemEvent(p)).isCancelled(),
        server.callEvent(new PlayerPickupItemEvent(p)).isCancelled(), server.click(p, 3).isCancelled());
  }

  Player withOtpMailed(String name, String address) throws Exception {
    Player player = loggedIn(name, "old1");
    type(player, "/setemail " + address);
    type(player, "/resetpassword");
    return player;
  }

  static String otpMailedTo(String address) {
    String mail = SERVICE.outbox.stream().filter(m -> m.startsWith("[mail to " + address + "]")).reduce((a, b) -> b).get();
    return mail.substring(mail.length() - 6);
  }

  @Test
  void newNameIsAskedToRegisterAtTheRegisterLocation() throws Exception {
    plugin.getConfig().set("auth-world.register-world", "authworld");
    plugin.getConfig().set("auth-world.register-x", 100.0);

    Player player = join("PlNew");

    assertTrue(seen(player).contains("You need to register with /register <password> to continue playing."));
    assertTrue(seen(player).contains("Please register with /register <password> to continue."));
    assertEquals("Please register using /register <password>", bar(player));
    assertEquals(List.of("Registration Required / Use /register <password>"), player.getTitles());
    assertTrue(player.hasPotionEffect(PotionEffectType.BLINDNESS));
    assertEquals("authworld", world(player));
    assertEquals(100.0, player.getLocation().getX());
    assertFalse(console().contains("PlNew joined the game"));
  }

  @Test
  void registerMakesTheAccountAndAsksToLogIn() throws Exception {
    plugin.getConfig().set("auth-world.login-world", "authworld");
    Player player = join("PlReg");
    clear(player);

    type(player, "/register secret1");

    assertTrue(seen(player).contains("Your account has been created!\nNow please use /login secret1 to login!"));
    assertTrue(seen(player).contains("PLAYER PROFILE GENERATED"));
    assertEquals(List.of("https://gameprofile.lol/player/PlReg"), player.getLinks());
    assertEquals("Please login using /login <password>", bar(player));
    assertEquals(List.of("Login Required / Use /login <password>"), player.getTitles());
    assertTrue(player.hasPotionEffect(PotionEffectType.BLINDNESS));
    assertEquals("authworld", world(player));
  }

  @Test
  void knownNameIsWelcomedBackAndAskedToLogIn() throws Exception {
    type(join("PlKnown"), "/register pw1");
    server.quit(server.getPlayer("PlKnown"));

    Player player = join("PlKnown");

    assertTrue(seen(player).contains("Welcome back, PlKnown! Please log in with /login <password>."));
    assertEquals("Please login using /login <password>", bar(player));
    assertEquals(List.of("Login Required / Use /login <password>"), player.getTitles());
    assertTrue(player.hasPotionEffect(PotionEffectType.BLINDNESS));
  }

  @Test
  void loginLetsThePlayerInAndRunsTheOnLoginCommands() throws Exception {
    plugin.getConfig().set("on-login", List.of("give %player% bread"));
    plugin.getConfig().set("auth-world.login-world", "authworld");
    Player player = join("PlLog");
    type(player, "/register pw1");
    assertEquals("authworld", world(player));
    clear(player);

    type(player, "/login pw1 --session");

    assertTrue(seen(player).startsWith("Checking your password, please wait...\nYou have logged in successfully!\n"
        + "Session created! You will stay logged in for 24 hours.\nPlLog joined the server!"));
    assertTrue(console().contains("Console ran: /give PlLog bread"));
    assertTrue(player.getBossBars().isEmpty());
    assertFalse(player.hasPotionEffect(PotionEffectType.BLINDNESS));
    assertEquals("world", world(player));
    assertTrue(seen(player).contains("Welcome! You have been returned to your original location."));
  }

  @Test
  void logoutEndsTheSessionAndProtectsAgain() throws Exception {
    Player player = loggedIn("PlOut", "pw1");

    type(player, "/logout");

    assertTrue(seen(player).endsWith("PlOut left the server!\nYou have been logged out."));
    type(player, "/sessions");
    assertEquals("You must be logged in to view sessions.", last(player));
    type(player, "hello");
    assertEquals(NOT_LOGGED_IN, last(player));
  }

  @Test
  void rejoinWithALiveSessionRestoresIt() throws Exception {
    server.quit(loggedIn("PlBack", "pw1"));

    Player player = join("PlBack");

    assertTrue(seen(player).contains("Session restored! Welcome back, PlBack!"));
    assertTrue(player.getBossBars().isEmpty());
    type(player, "hello");
    assertTrue(console().endsWith("<PlBack> hello"));
  }

  @Test
  void sessionsShowsTheServiceSession() throws Exception {
    Player player = loggedIn("PlSess", "pw1");
    clear(player);
    Map<UUID, String> tokens = field("playerSessions");

    type(player, "/sessions");

    assertTrue(seen(player).startsWith("Your Session Info:\nStatus: Active\nSession Token: "
        + tokens.get(player.getUniqueId()).substring(0, 16) + "...\nExpires in: 1.0 hours\nLast Activity: 20"), seen(player));
    assertTrue(seen(player).endsWith("IP Address: 127.0.0.1"));
  }

  @Test
  void setEmailStoresTheAddress() throws Exception {
    Player player = loggedIn("PlMail", "pw1");

    type(player, "/setemail plmail@example.com");

    assertTrue(seen(player).endsWith("Email set successfully!\nYou can now use /resetpassword if you forget your password."));
  }

  @Test
  void resetPasswordMailsAnOtpToTheMaskedAddress() throws Exception {
    Player player = withOtpMailed("PlReset", "plreset@example.com");

    assertTrue(seen(player).contains("✓ A reset code has been sent to your email.\nSent to: p***@example.com"));
    assertTrue(seen(player).endsWith("Use /verifyotp <otp> <newpassword> to reset your password.\n⚠ OTP expires in 10 minutes."));
    assertTrue(otpMailedTo("plreset@example.com").matches("\\d{6}"));
  }

  @Test
  void verifyOtpChangesThePassword() throws Exception {
    Player player = withOtpMailed("PlOtp", "plotp@example.com");

    type(player, "/verifyotp " + otpMailedTo("plotp@example.com") + " new2");

    assertTrue(seen(player).contains("Password changed successfully!"));
    assertTrue(seen(player).contains("You have been logged out for security. Please login with your new password."));
    type(player, "/login old1");
    assertEquals("Login failed: Invalid password", player.getMessages().get(player.getMessages().size() - 2));
    type(player, "/login new2");
    assertTrue(seen(player).contains("You have logged in successfully!"));
  }

  @Test
  void expiredOtpIsDroppedByTheTimer() throws Exception {
    Player player = withOtpMailed("PlLate", "pllate@example.com");
    Map<UUID, Long> expiry = field("otpExpiry");
    expiry.put(player.getUniqueId(), System.currentTimeMillis() - 1);

    tick(600);

    assertEquals("✗ Your OTP has expired. Please request a new one.", last(player));
    type(player, "/verifyotp " + otpMailedTo("pllate@example.com") + " new2");
    assertEquals("✗ OTP has expired. Please request a new one with /resetpassword.", last(player));
  }

  @Test
  void everythingButAuthIsBlockedUntilLogin() throws Exception {
    Player player = join("PlGuard");
    type(player, "/register pw1");
    clear(player);

    assertEquals(List.of(true, true, true, true, true, true, true, true), cancelled(player));
    for (String line : List.of("hi", "/spawn", "/server lobby", "/hub", "/lobby")) {
      type(player, line);
      assertEquals(NOT_LOGGED_IN, last(player));
    }
    assertFalse(console().contains("<PlGuard> hi"));
    server.console("send PlGuard lobby");
    assertTrue(console().endsWith("Blocked potential BungeeCord command from console: send plguard lobby"));

    type(player, "/login pw1");
    player.closeInventory();
    assertEquals(List.of(false, false, false, false, false, false, false, false), cancelled(player));
    type(player, "hi");
    assertTrue(console().endsWith("<PlGuard> hi"));
    type(player, "/spawn");
    assertEquals("Unknown command. Type \"/help\" for help.", last(player));
  }

  @Test
  void oneTooManyFromAnAddressIsKicked() throws Exception {
    plugin.getConfig().set("ip-limit.enabled", true);
    plugin.getConfig().set("ip-limit.max-players", 1);
    Player first = join("PlIpOne", null, "10.0.0.7", false);

    Player second = join("PlIpTwo", null, "10.0.0.7", false);

    assertNull(first.getKickMessage());
    assertEquals("Too many players from your IP address!", second.getKickMessage());
    assertFalse(second.isOnline());
    server.quit(first);
    assertNull(join("PlIpThree", null, "10.0.0.7", false).getKickMessage());
  }

  @Test
  void registerWithoutPasswordOrUnderATakenName() throws Exception {
    Player player = join("PlTaken");
    type(player, "/register");
    assertEquals("Usage: /register <password>", last(player));
    type(player, "/register pw1");
    server.quit(player);

    player = join("PlTaken");
    type(player, "/register pw2");

    assertEquals("Registration failed: User already exists, please use /login instead", last(player));
  }

  @Test
  void loginRefusals() throws Exception {
    plugin.getConfig().set("login.max-attempts", 2);
    Player player = join("PlWrong");
    type(player, "/register pw1");
    type(player, "/login bad");
    assertTrue(seen(player).endsWith("Login failed: Invalid password\nYou have 1 attempts left."));
    type(player, "/login bad");
    assertEquals("Login failed: Invalid password", last(player));
    type(player, "/login pw1");
    assertEquals("Too many failed login attempts. Please try again later.", player.getKickMessage());

    Player unknown = join("PlNobody");
    type(unknown, "/login pw1");
    assertTrue(seen(unknown).endsWith("User not found! Please use /register <password> to create an account.\n"
        + "(You joined before the authentication plugin was added)"));
    assertEquals("Please register using /register <password>", bar(unknown));

    SERVICE.banned.add("plbanned");
    Player banned = join("PlBanned");
    type(banned, "/register pw1");
    type(banned, "/login pw1");
    assertEquals("You are banned from this network.", banned.getKickMessage());

    Player twice = loggedIn("PlTwice", "pw1");
    type(twice, "/login pw1");
    assertEquals("You are already logged in.", last(twice));
  }

  @Test
  void accountCommandsRefused() throws Exception {
    Player player = join("PlRefused");
    type(player, "/sessions");
    assertEquals("You must be logged in to view sessions.", last(player));
    type(player, "/setemail pl@example.com");
    assertEquals("You must be logged in to set your email.", last(player));
    type(player, "/setemail nope");
    assertEquals("Invalid email format. Please use a valid email address.", last(player));
    type(player, "/verifyotp 123456 pw2");
    assertEquals("✗ OTP has expired. Please request a new one with /resetpassword.", last(player));
    type(player, "/register pw1");
    type(player, "/resetpassword");
    assertTrue(seen(player).endsWith("✗ No email is set for your account.\nPlease set your email first with /setemail <email>."));

    Player other = withOtpMailed("PlBadOtp", "plbadotp@example.com");
    type(other, "/verifyotp nope pw2");
    assertEquals("✗ OTP verification failed: Invalid or expired OTP", last(other));
  }

  @Test
  void rejoinWithAnEndedSessionIsAskedToLogIn() throws Exception {
    server.quit(loggedIn("PlEnded", "pw1"));
    SERVICE.endSessions("PlEnded");

    Player player = join("PlEnded");

    assertFalse(seen(player).contains("Session restored"));
    assertTrue(seen(player).contains("Welcome back, PlEnded! Please log in with /login <password>."));
    assertEquals("Please login using /login <password>", bar(player));
  }

  @SuppressWarnings("unchecked")
  <T> T field(String name) throws Exception {
    Field field = AdvanceLogin.class.getDeclaredField(name);
    field.setAccessible(true);
    return (T) field.get(plugin);
  }
}
