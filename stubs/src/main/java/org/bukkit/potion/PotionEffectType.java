// Stand-in for the Bukkit API's PotionEffectType (see README.md).
package org.bukkit.potion;

public class PotionEffectType {
  public static final PotionEffectType BLINDNESS = new PotionEffectType();

  private PotionEffectType() {
  }
}
