/*
 * Stand-in for the Paper API (no Paper server here, see README): runs tasks by server tick. Ticks
 * advance only when the host calls tick.
 */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    /**
     * Runs on the next tick.
     */
    public BukkitTask runTask(JavaPlugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 1, 0);
    }

    /**
     * Runs first after delay ticks, then every period ticks; a period of 0 runs it once.
     */
    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(plugin, task, currentTick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    public void cancelTasks(JavaPlugin plugin) {
        tasks.stream().filter(task -> task.owner == plugin).forEach(BukkitTask::cancel);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            currentTick++;
            for (BukkitTask task : new ArrayList<>(tasks)) {
                if (!task.isCancelled() && task.nextRun <= currentTick) {
                    task.task.run();
                    task.nextRun += task.period;
                    if (task.period <= 0) {
                        task.cancel();
                    }
                }
            }
            tasks.removeIf(BukkitTask::isCancelled);
        }
    }
}
