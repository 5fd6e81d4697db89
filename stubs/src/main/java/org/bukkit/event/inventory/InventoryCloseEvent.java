// Stand-in for the Bukkit API's InventoryCloseEvent (see README.md).
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

public class InventoryCloseEvent extends Event {
  private final Player player;
  private final InventoryView view;

  public InventoryCloseEvent(Player player, InventoryView view) {
    this.player = player;
    this.view = view;
  }

  /**
   * This gives a Player; Bukkit's getPlayer here returns a HumanEntity.
   */
  public Player getPlayer() {
    return player;
  }

  public InventoryView getView() {
    return view;
  }
}
