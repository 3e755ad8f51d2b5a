/* Stand-in for the Paper API (no Paper server here, see README): something registered under a key. */
package org.bukkit.inventory;

import org.bukkit.NamespacedKey;

public interface Keyed {
    NamespacedKey getKey();
}
