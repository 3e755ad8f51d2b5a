/*
 * Stand-in for the Paper API (no Paper server here, see README): an item's name, lore, custom
 * model data, enchantments, flags and persistent data. Names and lore are kept as JSON text when
 * serialized.
 */
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;

import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta implements Cloneable, ConfigurationSerializable {
    private static final GsonComponentSerializer JSON = GsonComponentSerializer.gson();

    private Component displayName;
    private List<Component> lore;
    private Integer customModelData;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private PersistentDataContainer persistentData = new PersistentDataContainer();

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    public void lore(List<Component> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    public boolean hasCustomModelData() {
        return customModelData != null;
    }

    /**
     * With no custom model data, the unboxing here throws NullPointerException; Paper throws
     * IllegalStateException, so check hasCustomModelData first.
     */
    public int getCustomModelData() {
        return customModelData;
    }

    public void setCustomModelData(Integer customModelData) {
        this.customModelData = customModelData;
    }

    /**
     * Without ignoreLevelRestriction, a level above the enchantment's maximum would be refused;
     * the stand-in knows no maximum.
     */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        return !Objects.equals(enchants.put(enchantment, level), level);
    }

    public void addItemFlags(ItemFlag... itemFlags) {
        flags.addAll(List.of(itemFlags));
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return persistentData;
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore = lore();
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.flags = EnumSet.copyOf(flags);
            copy.persistentData = persistentData.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemMeta meta && Objects.equals(displayName, meta.displayName)
            && Objects.equals(lore, meta.lore) && Objects.equals(customModelData, meta.customModelData)
            && enchants.equals(meta.enchants) && flags.equals(meta.flags)
            && persistentData.equals(meta.persistentData);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, customModelData, enchants, flags, persistentData);
    }

    @Override
    public Map<String, Object> serialize() {
        // Unlike Paper, which writes a meta-type entry and leaves out empty enchantments, this map
        // has no type and always holds enchants, flags and persistent-data.
        Map<String, Object> map = new LinkedHashMap<>();
        if (displayName != null) {
            map.put("display-name", JSON.serialize(displayName));
        }
        if (lore != null) {
            map.put("lore", new ArrayList<>(lore.stream().map(JSON::serialize).toList()));
        }
        if (customModelData != null) {
            map.put("custom-model-data", customModelData);
        }
        Map<String, Object> enchantLevels = new LinkedHashMap<>();
        enchants.forEach((enchantment, level) -> enchantLevels.put(enchantment.name(), level));
        map.put("enchants", enchantLevels);
        map.put("flags", new ArrayList<>(flags.stream().map(Enum::name).toList()));
        map.put("persistent-data", persistentData.serialize());
        return map;
    }

    public static ItemMeta deserialize(Map<?, ?> map) {
        ItemMeta meta = new ItemMeta();
        if (map.get("display-name") instanceof String name) {
            meta.displayName = JSON.deserialize(name);
        }
        if (map.get("lore") instanceof List<?> lines) {
            meta.lore = new ArrayList<>(lines.stream().map(line -> JSON.deserialize((String) line)).toList());
        }
        if (map.get("custom-model-data") instanceof Number data) {
            meta.customModelData = data.intValue();
        }
        if (map.get("enchants") instanceof Map<?, ?> levels) {
            levels.forEach((name, level) -> meta.enchants.put(new Enchantment((String) name), ((Number) level).intValue()));
        }
        if (map.get("flags") instanceof List<?> names) {
            names.forEach(name -> meta.flags.add(ItemFlag.valueOf((String) name)));
        }
        if (map.get("persistent-data") instanceof Map<?, ?> values) {
            meta.persistentData = PersistentDataContainer.deserialize(values);
        }
        return meta;
    }
}
