/* Stand-in for the Paper API (no Paper server here, see README): an event a handler can stop. */
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
