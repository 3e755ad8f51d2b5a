/* Stand-in for the Paper API (no Paper server here, see README): tagged values kept on item meta. */
package org.bukkit.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    /**
     * The type is ignored here and in get; Paper converts through it and refuses mismatched
     * values, which this stub stores and casts unchecked.
     */
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        values.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        return (C) values.get(key);
    }

    public void remove(NamespacedKey key) {
        values.remove(key);
    }

    public PersistentDataContainer copy() {
        PersistentDataContainer copy = new PersistentDataContainer();
        copy.values.putAll(values);
        return copy;
    }

    /**
     * The values by "namespace:key", for ItemStack.serialize.
     */
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((key, value) -> map.put(key.toString(), value));
        return map;
    }

    public static PersistentDataContainer deserialize(Map<?, ?> map) {
        PersistentDataContainer container = new PersistentDataContainer();
        map.forEach((key, value) -> container.values.put(NamespacedKey.fromString(String.valueOf(key)), value));
        return container;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PersistentDataContainer container && values.equals(container.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
