/* Stand-in for the Paper API (no Paper server here, see README): handlers run from LOWEST to MONITOR. */
package org.bukkit.event;

public enum EventPriority {
    LOWEST,
    LOW,
    NORMAL,
    HIGH,
    HIGHEST,
    MONITOR
}
