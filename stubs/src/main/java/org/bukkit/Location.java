// Stand-in for the Bukkit API's Location (see README.md): a point in a world.
package org.bukkit;

public class Location implements Cloneable {
  private final World world;
  private final double x;
  private final double y;
  private final double z;
  private final float yaw;
  private final float pitch;

  public Location(World world, double x, double y, double z, float yaw, float pitch) {
    this.world = world;
    this.x = x;
    this.y = y;
    this.z = z;
    this.yaw = yaw;
    this.pitch = pitch;
  }

  public World getWorld() {
    return world;
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public double getZ() {
    return z;
  }

  public float getYaw() {
    return yaw;
  }

  public float getPitch() {
    return pitch;
  }

  public int getBlockX() {
    return (int) Math.floor(x);
  }

  public int getBlockY() {
    return (int) Math.floor(y);
  }

  public int getBlockZ() {
    return (int) Math.floor(z);
  }

  /**
   * Worlds are not compared here; Bukkit throws when either world is null or they differ.
   */
  public double distance(Location other) {
    return Math.sqrt(Math.pow(x - other.x, 2) + Math.pow(y - other.y, 2) + Math.pow(z - other.z, 2));
  }

  @Override
  public Location clone() {
    return new Location(world, x, y, z, yaw, pitch);
  }
}
