// Stand-in for the Bukkit API's CommandSender (see README.md).
package org.bukkit.command;

public interface CommandSender {
  void sendMessage(String message);

  boolean hasPermission(String permission);
}
