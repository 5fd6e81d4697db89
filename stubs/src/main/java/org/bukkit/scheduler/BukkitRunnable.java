// Stand-in for the Bukkit API's BukkitRunnable (see README.md): a task that can cancel itself.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
  private BukkitScheduler.Task task;

  public void runTask(JavaPlugin plugin) {
    task = Bukkit.getScheduler().schedule(this, 0, -1, false);
  }

  public void runTaskAsynchronously(JavaPlugin plugin) {
    Bukkit.getScheduler().runAsync(this);
  }

  public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
    task = Bukkit.getScheduler().schedule(this, delay, period, false);
  }

  /**
   * Before scheduling, this does nothing; Bukkit throws IllegalStateException.
   */
  public void cancel() {
    if (task != null) {
      task.cancel();
    }
  }
}
