/*
 * Stand-in for the Paper API (no Paper server here, see README): a stack of one material with an
 * optional meta, copied on the way in and out. serialize gives plain values and the meta itself,
 * and deserialize rebuilds a stack similar to the original.
 */
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    public ItemMeta getItemMeta() {
        return meta != null ? meta.clone() : new ItemMeta();
    }

    /**
     * An empty meta is not kept, so a stack given one back unchanged stays plain.
     */
    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null || meta.equals(new ItemMeta()) ? null : meta.clone();
        return true;
    }

    /**
     * Same material and meta; the amount is not compared.
     */
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && Objects.equals(meta, other.meta);
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta == null ? null : meta.clone();
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemStack stack && isSimilar(stack) && amount == stack.amount;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, meta);
    }

    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type.name());
        map.put("amount", amount);
        if (meta != null) {
            map.put("meta", getItemMeta());
        }
        return map;
    }

    public static ItemStack deserialize(Map<String, Object> map) {
        ItemStack item = new ItemStack(Material.valueOf((String) map.get("type")),
            ((Number) map.getOrDefault("amount", 1)).intValue());
        if (map.get("meta") instanceof ItemMeta meta) {
            item.setItemMeta(meta);
        }
        return item;
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + (meta != null ? ", " + meta.serialize() : "") + "}";
    }
}
