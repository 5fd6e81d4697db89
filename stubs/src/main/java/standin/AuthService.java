// Stand-in for the remote auth service (a sign-in service with a licence check) and for the Mojang profile
// API (see README.md): a small HTTP server on loopback, in memory, accounts and sessions kept per server key,
// every answer computed from what it was sent. The licence check (/api/pluginStatus) always refuses.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class AuthService {
  private static final long HOUR = 3600000L;
  private static final long DAY = 24 * HOUR;

  /** Names banned by an operator (lower case), as the service's dashboard would set them. */
  public final Set<String> banned = ConcurrentHashMap.newKeySet();
  /** Premium profiles the Mojang API knows: name (lower case) to profile id. */
  public final Map<String, UUID> premiumProfiles = new ConcurrentHashMap<>();
  /** The operator message and the newest plug-in version that /api/pluginStatus tells of; null: none. */
  public volatile String operatorMessage;
  public volatile String latestVersion;
  /** The mail the service has sent, each also printed to its output. */
  public final List<String> outbox = new CopyOnWriteArrayList<>();

  private static final class Account {
    private final String name;
    private final long registered = System.currentTimeMillis();
    private String password;
    private String email;
    private String otp;
    private String scope = "LOCAL";
    private boolean premium;
    private long lastLogin;

    private Account(String name, String password) {
      this.name = name;
      this.password = password;
    }
  }

  private static final class Session {
    private final String serverKey;
    private final String name;
    private final String ip;
    private final long expires;
    private long lastActivity = System.currentTimeMillis();

    private Session(String serverKey, String name, String ip, long expires) {
      this.serverKey = serverKey;
      this.name = name;
      this.ip = ip;
      this.expires = expires;
    }
  }

  private final Map<String, Map<String, Account>> accounts = new ConcurrentHashMap<>();
  private final Map<String, Session> sessions = new ConcurrentHashMap<>();
  private final Map<String, String> preferences = new ConcurrentHashMap<>();
  private final ObjectMapper json = new ObjectMapper();
  private final SecureRandom random = new SecureRandom();
  private HttpServer http;

  /** Starts on a loopback port (0: a free one) and returns the base URL. */
  public String start(int port) throws IOException {
    http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    http.createContext("/", this::handle);
    http.setExecutor(Executors.newCachedThreadPool());
    http.start();
    return "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort();
  }

  public void stop() {
    http.stop(0);
  }

  /** Ends every session of a name, as an operator would on the dashboard. */
  public void endSessions(String name) {
    sessions.values().removeIf(s -> s.name.equalsIgnoreCase(name));
  }

  @SuppressWarnings("unchecked")
  private void handle(HttpExchange exchange) throws IOException {
    Map<String, Object> in = new HashMap<>();
    String query = exchange.getRequestURI().getRawQuery();
    if (query != null) {
      for (String pair : query.split("&")) {
        String[] kv = pair.split("=", 2);
        in.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
      }
    }
    byte[] body = exchange.getRequestBody().readAllBytes();
    if (body.length > 0) {
      in.putAll(json.readValue(body, Map.class));
    }
    Object[] reply;
    try {
      reply = route(exchange.getRequestURI().getPath(), in);
    } catch (RuntimeException e) {
      reply = reply(500, "error", e.toString());
    }
    byte[] out = reply.length > 1 ? json.writeValueAsBytes(reply[1]) : new byte[0];
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders((int) reply[0], out.length == 0 ? -1 : out.length);
    try (OutputStream os = exchange.getResponseBody()) {
      os.write(out);
    }
  }

  /** A status and, with fields, a JSON body made of them. */
  private static Object[] reply(int status, Object... fields) {
    if (fields.length == 0) {
      return new Object[] {status};
    }
    Map<String, Object> body = new LinkedHashMap<>();
    for (int i = 0; i < fields.length; i += 2) {
      body.put((String) fields[i], fields[i + 1]);
    }
    return new Object[] {status, body};
  }

  private Object[] route(String path, Map<String, Object> in) {
    if (path.startsWith("/users/profiles/minecraft/")) {
      String name = path.substring("/users/profiles/minecraft/".length());
      UUID id = premiumProfiles.get(name.toLowerCase());
      // The name is echoed as asked; Mojang's API answers with the profile's own capitalisation.
      return id == null ? reply(204) : reply(200, "id", id.toString().replace("-", ""), "name", name);
    }
    String key = (String) in.get("serverKey");
    String name = (String) in.get("username");
    Map<String, Account> users = accounts.computeIfAbsent(key == null ? "" : key, k -> new ConcurrentHashMap<>());
    Account account = name == null ? null : users.get(name.toLowerCase());
    Session session = in.get("sessionToken") == null ? null : sessions.get((String) in.get("sessionToken"));
    long now = System.currentTimeMillis();
    switch (path) {
      case "/api/pluginStatus" -> {
        Object[] status = reply(200, "enabled", false);
        Map<String, Object> body = (Map<String, Object>) status[1];
        if (operatorMessage != null) {
          body.put("operatorNotification", Map.of("enabled", true, "message", operatorMessage));
        }
        if (latestVersion != null) {
          body.put("updateNotification", Map.of("enabled", true, "targetVersion", latestVersion,
              "updateLink", "https://downloads.example/advanceauth", "message", ""));
        }
        return status;
      }
      case "/api/checkUser" -> {
        Object[] result = reply(200, "exists", account != null, "isPremium", account != null && account.premium,
            "hasGlobalAccount", false, "globalPreference", preferences.getOrDefault(name.toLowerCase(), "ASK"));
        Map.Entry<String, Account> global = findGlobal(name, key, null);
        if (global != null) {
          Map<String, Object> body = (Map<String, Object>) result[1];
          body.put("hasGlobalAccount", true);
          body.put("sourceServerName", "Server " + global.getKey().substring(0, 8));
          body.put("sourceServerKey", global.getKey());
        }
        return result;
      }
      case "/api/register" -> {
        if (account != null && !Boolean.TRUE.equals(in.get("overwriteExisting"))) {
          return reply(409, "error", "User already exists", "code", "USER_EXISTS");
        }
        Account created = new Account(name, (String) in.get("password"));
        created.premium = Boolean.TRUE.equals(in.get("premium"));
        users.put(name.toLowerCase(), created);
        return reply(200, "success", true);
      }
      case "/api/login" -> {
        if (account == null) {
          return reply(404, "error", "User not found", "code", "USER_NOT_FOUND");
        }
        if (banned.contains(name.toLowerCase())) {
          return reply(403, "error", "You are banned from this network.", "banned", true);
        }
        if (!account.password.equals(in.get("password"))) {
          return reply(401, "error", "Invalid password");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        long hours = in.get("sessionDuration") instanceof Number n ? n.longValue() : 1;
        sessions.put(token, new Session(key, account.name, (String) in.get("ip"), now + hours * HOUR));
        account.lastLogin = now;
        return reply(200, "success", true, "sessionToken", token);
      }
      case "/api/logout" -> {
        return reply(200, "success", sessions.remove((String) in.get("sessionToken")) != null);
      }
      case "/api/validateSession" -> {
        if (session == null || !session.serverKey.equals(key) || session.expires <= now) {
          return reply(200, "valid", false);
        }
        session.lastActivity = now;
        return reply(200, "valid", true, "timeRemaining", Math.round((session.expires - now) * 10.0 / HOUR) / 10.0,
            "lastActivity", Instant.ofEpochMilli(now).toString(), "ipAddress", session.ip);
      }
      case "/api/setmail" -> {
        if (account == null) {
          return reply(404, "error", "User not found");
        }
        account.email = (String) in.get("email");
        return reply(200, "success", true);
      }
      case "/api/resetPasswordByUsername" -> {
        if (account == null) {
          return reply(200, "success", false, "error", "User not found");
        }
        if (account.email == null) {
          return reply(200, "success", false, "error", "No email set for this account");
        }
        account.otp = String.format("%06d", random.nextInt(1000000));
        String mail = "[mail to " + account.email + "] Your AdvanceAuth password reset code is " + account.otp;
        outbox.add(mail);
        System.out.println(mail);
        String masked = account.email.charAt(0) + "***" + account.email.substring(account.email.indexOf('@'));
        return reply(200, "success", true, "email", masked, "message", "A reset code has been sent to your email.");
      }
      case "/api/verifyOTPByUsername" -> {
        if (account == null || account.otp == null || !account.otp.equals(in.get("otp"))) {
          return reply(200, "success", false, "error", "Invalid or expired OTP");
        }
        account.password = (String) in.get("newPassword");
        account.otp = null;
        return reply(200, "success", true);
      }
      case "/api/stats" -> {
        long active = sessions.values().stream().filter(s -> s.serverKey.equals(key) && s.expires > now)
            .map(s -> s.name.toLowerCase()).distinct().count();
        return reply(200, "totalUsers", users.size(),
            "loggedInToday", users.values().stream().filter(a -> a.lastLogin > now - DAY).count(),
            "registrationsLast30Days", users.values().stream().filter(a -> a.registered > now - 30 * DAY).count(),
            "bannedUsers", users.keySet().stream().filter(banned::contains).count(),
            "activeUsers", active);
      }
      case "/api/resetUser" -> {
        if (account == null) {
          return reply(404, "error", "User not found");
        }
        users.remove(name.toLowerCase());
        sessions.values().removeIf(s -> s.serverKey.equals(key) && s.name.equalsIgnoreCase(name));
        return reply(200, "success", true);
      }
      case "/api/setGlobalScope" -> {
        if (account == null) {
          return reply(404, "error", "User not found");
        }
        account.scope = (String) in.get("scope");
        return reply(200, "success", true);
      }
      case "/api/syncGlobalPassword" -> {
        Map.Entry<String, Account> global = findGlobal(name, key, (String) in.get("sourceServerKey"));
        if (global == null) {
          return reply(404, "error", "No global account found");
        }
        users.put(name.toLowerCase(), new Account(name, global.getValue().password));
        return reply(200, "success", true);
      }
      case "/api/setGlobalPreference" -> {
        preferences.put(name.toLowerCase(), (String) in.get("preference"));
        return reply(200, "success", true);
      }
      default -> {
        return reply(404, "error", "Unknown route " + path);
      }
    }
  }

  /** A GLOBAL-scope account of the name under another server key (the given source key, when there is one). */
  private Map.Entry<String, Account> findGlobal(String name, String key, String sourceKey) {
    for (Map.Entry<String, Map<String, Account>> server : accounts.entrySet()) {
      Account account = server.getValue().get(name.toLowerCase());
      if (!server.getKey().equals(key) && (sourceKey == null || sourceKey.equals(server.getKey()))
          && account != null && "GLOBAL".equals(account.scope)) {
        return Map.entry(server.getKey(), account);
      }
    }
    return null;
  }
}
