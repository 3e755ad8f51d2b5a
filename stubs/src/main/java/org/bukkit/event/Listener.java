/* Stand-in for the Paper API (no Paper server here, see README): a holder of event handlers. */
package org.bukkit.event;

public interface Listener {
}
