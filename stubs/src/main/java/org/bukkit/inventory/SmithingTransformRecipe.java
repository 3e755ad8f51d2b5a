/* Stand-in for the Paper API (no Paper server here, see README): a smithing-table upgrade. */
package org.bukkit.inventory;

import org.bukkit.NamespacedKey;

public class SmithingTransformRecipe implements Recipe, Keyed {
    private final NamespacedKey key;
    private final ItemStack result;
    /**
     * Stored but never returned: this stub lacks the getTemplate that Paper offers.
     */
    private final RecipeChoice template;
    private final RecipeChoice base;
    private final RecipeChoice addition;

    public SmithingTransformRecipe(NamespacedKey key, ItemStack result, RecipeChoice template,
                                   RecipeChoice base, RecipeChoice addition) {
        this.key = key;
        this.result = result.clone();
        this.template = template;
        this.base = base;
        this.addition = addition;
    }

    public RecipeChoice getBase() {
        return base;
    }

    public RecipeChoice getAddition() {
        return addition;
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
