// Stand-in for the Bukkit server API: runs tasks after their delay and every period, counted in
// server ticks. Asynchronous tasks run on the tick as well.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private static final class Task {
        final Runnable runnable;
        final long period;
        long nextTick;

        Task(Runnable runnable, long nextTick, long period) {
            this.runnable = runnable;
            this.nextTick = nextTick;
            this.period = period;
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    public void runTask(JavaPlugin plugin, Runnable task) {
        runTaskTimer(plugin, task, 1, 0);
    }

    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        runTaskTimer(plugin, task, delay, 0);
    }

    /** A period of 0 or below runs the task once. */
    public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(task, currentTick + Math.max(1, delay), period));
    }

    public void runTaskTimerAsynchronously(JavaPlugin plugin, Runnable task, long delay, long period) {
        runTaskTimer(plugin, task, delay, period);
    }

    /** One server tick: runs every task that is due. */
    public void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.nextTick > currentTick) {
                continue;
            }
            if (task.period > 0) {
                task.nextTick += task.period;
            } else {
                tasks.remove(task);
            }
            try {
                task.runnable.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
