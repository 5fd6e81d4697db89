// Stand-in for the Bukkit API's InventoryClickEvent (see README.md): a click on a slot of the open view.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends Event {
  private final Player player;
  private final InventoryView view;
  private final int rawSlot;

  public InventoryClickEvent(Player player, InventoryView view, int rawSlot) {
    this.player = player;
    this.view = view;
    this.rawSlot = rawSlot;
  }

  /**
   * This gives a Player; Bukkit's getWhoClicked returns a HumanEntity.
   */
  public Player getWhoClicked() {
    return player;
  }

  public InventoryView getView() {
    return view;
  }

  public int getRawSlot() {
    return rawSlot;
  }
}
