// Stand-in for the Bukkit API's ItemStack (see README.md).
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
  private ItemMeta meta = new ItemMeta();

  public ItemStack(Material type) {
  }

  /**
   * This returns the held meta itself; Bukkit returns a copy, so edits only count after
   * setItemMeta.
   */
  public ItemMeta getItemMeta() {
    return meta;
  }

  public boolean setItemMeta(ItemMeta meta) {
    this.meta = meta;
    return true;
  }
}
