/*
 * Stand-in for the Paper API (no Paper server here, see README): a tree of YAML values read by
 * dotted paths such as "visual-effects.warp-hopper-name-tags". Keys are kept as strings.
 */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ConfigurationSection {
    private final Map<String, Object> values;

    public ConfigurationSection(Map<?, ?> values) {
        this.values = stringKeys(values);
    }

    private static Map<String, Object> stringKeys(Map<?, ?> raw) {
        Map<String, Object> map = new LinkedHashMap<>();
        raw.forEach((key, value) -> map.put(String.valueOf(key), value instanceof Map<?, ?> m ? stringKeys(m) : value));
        return map;
    }

    public Object get(String path) {
        Object value = values;
        for (String part : path.split("\\.")) {
            value = value instanceof Map<?, ?> map ? map.get(part) : null;
        }
        return value;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    /**
     * The keys directly in this section; deep listing is not supported.
     */
    public Set<String> getKeys(boolean deep) {
        return values.keySet();
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> map ? new ConfigurationSection(map) : null;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : String.valueOf(value);
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public List<Integer> getIntegerList(String path) {
        List<Integer> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            values.stream().filter(Number.class::isInstance).forEach(value -> list.add(((Number) value).intValue()));
        }
        return list;
    }

    /**
     * As the YAML loader does, a nested meta map is read as the item's meta first.
     */
    public ItemStack getItemStack(String path) {
        if (!(get(path) instanceof Map<?, ?> map)) {
            return null;
        }
        Map<String, Object> item = stringKeys(map);
        item.computeIfPresent("meta", (key, meta) -> ItemMeta.deserialize((Map<?, ?>) meta));
        return ItemStack.deserialize(item);
    }
}
