/* Stand-in for the Paper API (no Paper server here, see README): a crafting-grid recipe. */
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapedRecipe implements Recipe, Keyed {
    private final NamespacedKey key;
    private final ItemStack result;
    private final Map<Character, RecipeChoice> ingredients = new HashMap<>();
    private String[] rows;

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result.clone();
    }

    public ShapedRecipe shape(String... rows) {
        this.rows = rows.clone();
        return this;
    }

    public ShapedRecipe setIngredient(char letter, Material material) {
        return setIngredient(letter, new RecipeChoice.MaterialChoice(material));
    }

    /**
     * Unlike Paper, which throws for a letter absent from the shape, this stub accepts any letter.
     */
    public ShapedRecipe setIngredient(char letter, RecipeChoice choice) {
        ingredients.put(letter, choice);
        return this;
    }

    public Map<Character, RecipeChoice> getChoiceMap() {
        return new HashMap<>(ingredients);
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public ItemStack getResult() {
        return result.clone();
    }
}
