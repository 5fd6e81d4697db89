// Stand-in for the Bukkit API's ServerCommandEvent (see README.md): a command typed at the console.
package org.bukkit.event.server;

import org.bukkit.command.CommandSender;
import org.bukkit.event.Event;

public class ServerCommandEvent extends Event {
  private final String command;

  /**
   * The sender is dropped; Bukkit's ServerCommandEvent keeps it for getSender().
   */
  public ServerCommandEvent(CommandSender sender, String command) {
    this.command = command;
  }

  public String getCommand() {
    return command;
  }
}
