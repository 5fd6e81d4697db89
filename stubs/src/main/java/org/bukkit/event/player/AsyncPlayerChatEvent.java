// Stand-in for the Bukkit API's AsyncPlayerChatEvent (see README.md).
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class AsyncPlayerChatEvent extends PlayerEvent {
  private final String message;

  public AsyncPlayerChatEvent(Player player, String message) {
    super(player);
    this.message = message;
  }

  /**
   * The message is fixed; Bukkit's setMessage lets a handler change it.
   */
  public String getMessage() {
    return message;
  }
}
