/* Stand-in for the Paper API (no Paper server here, see README): a scheduled task. */
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitTask {
    final JavaPlugin owner;
    final Runnable task;
    final long period;
    long nextRun;
    private boolean cancelled;

    BukkitTask(JavaPlugin owner, Runnable task, long nextRun, long period) {
        this.owner = owner;
        this.task = task;
        this.nextRun = nextRun;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
