// Stand-in for the Bukkit API's BossBar (see README.md): a bar shown to the players it holds.
package org.bukkit.boss;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public class BossBar {
  private final Set<Player> players = ConcurrentHashMap.newKeySet();
  private volatile String title;
  private volatile boolean visible = true;

  public BossBar(String title) {
    this.title = title;
  }

  public void addPlayer(Player player) {
    players.add(player);
    player.getBossBars().add(this);
    player.show("[boss bar] " + title);
  }

  public void removeAll() {
    players.forEach(p -> p.getBossBars().remove(this));
    players.clear();
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }
}
