// Stand-in for the Bukkit API's World (see README.md): a named world with a spawn point.
package org.bukkit;

import java.util.UUID;

public class World {
  private final String name;
  private final UUID uid = UUID.randomUUID();

  public World(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public UUID getUID() {
    return uid;
  }

  public Location getSpawnLocation() {
    return new Location(this, 0, 64, 0, 0, 0);
  }
}
