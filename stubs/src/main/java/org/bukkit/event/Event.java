/*
 * Stand-in for the Paper API (no Paper server here, see README): something that happened on the
 * server. The cancel flag serves the events that are Cancellable.
 */
package org.bukkit.event;

public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
