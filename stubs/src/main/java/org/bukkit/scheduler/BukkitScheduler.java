// Stand-in for the Bukkit API's scheduler (see README.md): sync tasks, delays and timers run in ticks on the
// thread that calls tick(); async tasks run on a pool. tick() first waits for running async work.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
  static final class Task {
    private final Runnable runnable;
    private final long period;
    private final boolean async;
    private final long seq;
    private long due;
    private volatile boolean cancelled;

    private Task(Runnable runnable, long due, long period, boolean async, long seq) {
      this.runnable = runnable;
      this.due = due;
      this.period = period;
      this.async = async;
      this.seq = seq;
    }

    void cancel() {
      cancelled = true;
    }
  }

  private final PriorityQueue<Task> queue = new PriorityQueue<>(
      Comparator.comparingLong((Task t) -> t.due).thenComparingLong(t -> t.seq));
  private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
    Thread thread = new Thread(r, "async-task");
    thread.setDaemon(true);
    return thread;
  });
  private long currentTick;
  private long seq;
  private int running;

  synchronized Task schedule(Runnable runnable, long delay, long period, boolean async) {
    Task task = new Task(runnable, currentTick + Math.max(1, delay), period, async, seq++);
    queue.add(task);
    return task;
  }

  synchronized void runAsync(Runnable runnable) {
    running++;
    pool.execute(() -> {
      try {
        runnable.run();
      } catch (Throwable t) {
        t.printStackTrace();
      } finally {
        synchronized (this) {
          running--;
          notifyAll();
        }
      }
    });
  }

  /**
   * The plugin is ignored; Bukkit refuses tasks from a disabled plugin.
   */
  public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
    schedule(task, delay, -1, false);
  }

  public void runTaskTimerAsynchronously(JavaPlugin plugin, Runnable task, long delay, long period) {
    schedule(task, delay, period, true);
  }

  /** Waits (at most 10 s) until no async task is running. */
  public synchronized void awaitAsync() {
    long end = System.currentTimeMillis() + 10000;
    while (running > 0 && System.currentTimeMillis() < end) {
      try {
        wait(Math.max(1, end - System.currentTimeMillis()));
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return;
      }
    }
  }

  /** One server tick: waits for async work, then runs the sync tasks that are due. */
  public void tick() {
    awaitAsync();
    List<Task> due = new ArrayList<>();
    synchronized (this) {
      currentTick++;
      while (!queue.isEmpty() && queue.peek().due <= currentTick) {
        due.add(queue.poll());
      }
    }
    for (Task task : due) {
      if (task.cancelled) {
        continue;
      }
      if (task.async) {
        runAsync(task.runnable);
      } else {
        try {
          task.runnable.run();
        } catch (Throwable t) {
          t.printStackTrace();
        }
      }
      // A period of 0 runs only once here; Bukkit's scheduler runs it every tick.
      if (task.period > 0 && !task.cancelled) {
        synchronized (this) {
          task.due = currentTick + task.period;
          queue.add(task);
        }
      }
    }
  }

  public void shutdown() {
    awaitAsync();
    pool.shutdownNow();
    synchronized (this) {
      queue.clear();
    }
  }
}
