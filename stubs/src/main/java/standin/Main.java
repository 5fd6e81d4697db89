// The start (see README.md): runs the stand-in server with the built plug-in jar and the stand-in auth service,
// the plug-in pointed at the service by its two settings, and reads typed lines. It does the host's part only.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Server;
import org.bukkit.entity.Player;

public class Main {
  private static final String HELP = """
      Type:  join <name> [uuid] [address] [op]   a player joins
             <name> <text or /command>          the player chats or runs a command
             click <name> <slot>                the player clicks a slot of the open menu
             leave <name>                       the player leaves
             console <command>                  the console runs a command
             stop                               stop the server""";

  /** Arguments: the plug-in jar, then any of ban=NAME, premium=NAME:UUID, operator-message=TEXT, latest-version=V. */
  public static void main(String[] args) throws Exception {
    AuthService service = new AuthService();
    for (int i = 1; i < args.length; i++) {
      String[] kv = args[i].split("=", 2);
      switch (kv[0]) {
        case "ban" -> service.banned.add(kv[1].toLowerCase());
        case "premium" -> service.premiumProfiles.put(kv[1].split(":")[0].toLowerCase(), UUID.fromString(kv[1].split(":")[1]));
        case "operator-message" -> service.operatorMessage = kv[1];
        case "latest-version" -> service.latestVersion = kv[1];
        default -> throw new IllegalArgumentException("Unknown argument " + args[i]);
      }
    }
    String url = service.start(0);
    System.setProperty("advanceauth.api-url", url);
    System.setProperty("advanceauth.mojang-api-url", url);
    System.out.println("Auth service stand-in at " + url);

    Server server = new Server(new File("run"), System.out);
    server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Main.class.getClassLoader()));
    System.out.println(HELP);

    BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    Thread reader = new Thread(() -> {
      try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
        for (String line = in.readLine(); line != null; line = in.readLine()) {
          lines.add(line.trim());
        }
      } catch (Exception ignored) {
      }
      lines.add("stop");
    });
    reader.setDaemon(true);
    reader.start();

    while (true) {
      long next = System.currentTimeMillis() + 50;
      for (String line = lines.poll(); line != null; line = lines.poll()) {
        if (line.equals("stop")) {
          server.stop();
          service.stop();
          System.exit(0);
        }
        try {
          handle(server, line);
        } catch (Exception e) {
          System.out.println("Could not do that: " + e);
        }
      }
      server.tick(1);
      Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
    }
  }

  private static void handle(Server server, String line) throws Exception {
    String[] words = line.split(" +");
    if (line.isEmpty()) {
      return;
    }
    switch (words[0]) {
      case "join" -> {
        UUID uuid = null;
        String address = "127.0.0.1";
        boolean op = false;
        for (int i = 2; i < words.length; i++) {
          if (words[i].equals("op")) {
            op = true;
          } else if (words[i].length() == 36 && words[i].charAt(8) == '-') {
            uuid = UUID.fromString(words[i]);
          } else {
            address = words[i];
          }
        }
        server.join(words[1], uuid, address, op);
      }
      case "console" -> server.console(line.substring("console".length()).trim());
      case "click", "leave" -> {
        Player player = server.getPlayer(words[1]);
        if (player == null) {
          System.out.println("No player " + words[1] + " is online.");
        } else if (words[0].equals("leave")) {
          server.quit(player);
        } else {
          server.click(player, Integer.parseInt(words[2]));
        }
      }
      default -> {
        Player player = server.getPlayer(words[0]);
        if (player == null) {
          System.out.println("No player " + words[0] + " is online.\n" + HELP);
        } else {
          server.chat(player, line.substring(words[0].length()).trim());
        }
      }
    }
  }
}
