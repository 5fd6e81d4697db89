package xyz.alvebex.AdvanceLogin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class StartStopTest extends PluginTest {

  /**
   * Only the op is told of the refused licence; the ordinary player meets it only when a command
   * is refused.
   */
  @Test
  void startWritesItsFilesAndTheRefusedLicenceDisablesEveryCommand() throws Exception {
    Player op = server.join("Opal", null, "127.0.0.1", true);
    Player player = server.join("Pia", null, "127.0.0.1", false);
    tick(45);

    assertTrue(Files.exists(dataFolder().resolve("config.yml")));
    assertTrue(Files.exists(dataFolder().resolve("player_notices.yml")));
    String key = Files.readString(dataFolder().resolve("key.txt")).trim();
    // The key must be a UUID in canonical form, so parsing it and printing it back gives the same
    // text.
    assertEquals(key, UUID.fromString(key).toString());

    assertTrue(console().contains("SEVERE [AdvanceAuth] Plugin disabled - No valid license found!"));
    assertTrue(seen(op).contains("[AdvanceAuth] Plugin disabled - Invalid license!"));
    assertFalse(seen(player).contains("Invalid license"));
    assertTrue(console().contains("AdvanceAuth v1.0.0"));
    // Only the first 8 characters of the key reach the console, followed by three dots.
    assertTrue(console().contains("Server Key: " + key.substring(0, 8) + "..."));
    assertTrue(console().contains("Status: DISABLED"));

    type(player, "/login x");
    assertTrue(seen(player).endsWith("AdvanceAuth is disabled - No valid license!"));
    // Even while disabled, the console gets the players-only reply rather than the licence notice.
    server.console("login x");
    assertTrue(console().endsWith("Only players can use this command."));
  }

  @Test
  void secondStartReusesTheKeyAndQuotesAnUnquotedLicenseKey() throws Exception {
    Path keyFile = dataFolder().resolve("key.txt");
    String key = Files.readString(keyFile);
    server.stop();
    Files.writeString(dataFolder().resolve("config.yml"), "license-key: abc-123 # from the dashboard\n",
        java.nio.file.StandardOpenOption.APPEND);

    start(dir);

    // key.txt must be reused rather than regenerated, so its text is unchanged after a restart.
    assertEquals(key, Files.readString(keyFile));
    assertTrue(console().contains("Loaded server key from key.txt"));
    // The value gains quotes while the trailing comment on the same line is kept.
    assertTrue(Files.readString(dataFolder().resolve("config.yml")).contains("license-key: \"abc-123\" # from the dashboard"));
  }

  @Test
  void stopRemovesBossBarsAndLogs() throws Exception {
    behindLicence();
    Player player = join("Bo");
    assertFalse(player.getBossBars().isEmpty());

    server.stop();

    assertTrue(player.getBossBars().isEmpty());
    assertTrue(console().endsWith("INFO [AdvanceAuth] AdvanceAuth disabled"));
  }
}
