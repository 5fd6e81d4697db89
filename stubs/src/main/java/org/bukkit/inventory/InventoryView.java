// Stand-in for the Bukkit API's InventoryView (see README.md): what a player has open, by its title.
package org.bukkit.inventory;

public class InventoryView {
  private final String title;

  public InventoryView(String title) {
    this.title = title;
  }

  public String getTitle() {
    return title;
  }
}
