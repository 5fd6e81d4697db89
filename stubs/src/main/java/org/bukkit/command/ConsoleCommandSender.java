// Stand-in for the Bukkit API's ConsoleCommandSender (see README.md): keeps and prints what the console sees.
package org.bukkit.command;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Server;

public class ConsoleCommandSender implements CommandSender {
  private final Server server;
  private final List<String> lines = new CopyOnWriteArrayList<>();

  public ConsoleCommandSender(Server server) {
    this.server = server;
  }

  @Override
  public void sendMessage(String message) {
    lines.add(ChatColor.stripColor(message));
    server.show("CONSOLE", message);
  }

  @Override
  public boolean hasPermission(String permission) {
    return true;
  }

  /** What the console has shown: its messages and the log. */
  public List<String> getLines() {
    return lines;
  }
}
