// Stands in for the Bukkit API: tasks that run on the server's ticks, driven by the host.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private static final class Task {
        final Runnable runnable;
        final long period;
        long due;

        Task(Runnable runnable, long due, long period) {
            this.runnable = runnable;
            this.due = due;
            this.period = period;
        }

        boolean cancelled() {
            return runnable instanceof BukkitRunnable && ((BukkitRunnable) runnable).isCancelled();
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    /** On the next tick. */
    public void runTask(Plugin plugin, Runnable task) {
        runTaskTimer(plugin, task, 1, 0);
    }

    public void runTaskLater(Plugin plugin, Runnable task, long delay) {
        runTaskTimer(plugin, task, delay, 0);
    }

    /** After delay ticks (at least one), then every period ticks until cancelled; 0 runs it once. */
    public void runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(task, currentTick + Math.max(1, delay), period));
    }

    /** The host's part: one tick, running the tasks that are due in the order they were scheduled. */
    public void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.due > currentTick) {
                continue;
            }
            if (!task.cancelled()) {
                task.runnable.run();
            }
            if (task.period > 0 && !task.cancelled()) {
                task.due += task.period;
            } else {
                tasks.remove(task);
            }
        }
    }
}
