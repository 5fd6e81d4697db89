// Stand-in for the Bukkit API's BarColor (see README.md).
package org.bukkit.boss;

public enum BarColor {
  PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE
}
