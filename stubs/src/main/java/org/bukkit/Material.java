// Stand-in for the Bukkit API's Material (see README.md): the item types the plug-in's menus use.
package org.bukkit;

public enum Material {
  BOOK, COMPASS, GRAY_STAINED_GLASS_PANE, LIME_CONCRETE, RED_CONCRETE
}
