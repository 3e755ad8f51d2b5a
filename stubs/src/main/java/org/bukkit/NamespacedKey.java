/* Stand-in for the Paper API (no Paper server here, see README): a "namespace:key" identifier. */
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.java.JavaPlugin;

public record NamespacedKey(String namespace, String key) {

    /**
     * The namespace is the plug-in's name in lower case.
     */
    public NamespacedKey(JavaPlugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key);
    }

    public static NamespacedKey fromString(String string) {
        String[] parts = string.split(":", 2);
        return new NamespacedKey(parts[0], parts[1]);
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
