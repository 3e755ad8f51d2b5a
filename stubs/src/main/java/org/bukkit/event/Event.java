/* Stand-in for the Paper API (no Paper server here, see README): something that happened on the server. */
package org.bukkit.event;

public abstract class Event {
}
