// Stand-in for the Bukkit API's PotionEffect (see README.md).
package org.bukkit.potion;

public class PotionEffect {
  private final PotionEffectType type;

  /**
   * Only the type is kept; Bukkit's PotionEffect also keeps the duration, amplifier and flags.
   */
  public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles, boolean icon) {
    this.type = type;
  }

  public PotionEffectType getType() {
    return type;
  }
}
