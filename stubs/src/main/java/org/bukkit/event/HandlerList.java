/* Stand-in for the Paper API (no Paper server here, see README): unregistering a listener. */
package org.bukkit.event;

import org.bukkit.Bukkit;

public final class HandlerList {
    private HandlerList() {
    }

    public static void unregisterAll(Listener listener) {
        Bukkit.getServer().getPluginManager().unregisterAll(listener);
    }
}
