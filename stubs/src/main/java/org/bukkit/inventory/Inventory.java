// Stand-in for the Bukkit API's Inventory (see README.md): a titled menu of item slots.
package org.bukkit.inventory;

public class Inventory {
  private final String title;
  private final ItemStack[] items;

  public Inventory(int size, String title) {
    this.title = title;
    this.items = new ItemStack[size];
  }

  public void setItem(int slot, ItemStack item) {
    items[slot] = item;
  }

  public ItemStack getItem(int slot) {
    return items[slot];
  }

  public int getSize() {
    return items.length;
  }

  public String getTitle() {
    return title;
  }
}
