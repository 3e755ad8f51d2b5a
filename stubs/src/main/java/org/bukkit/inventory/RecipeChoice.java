/* Stand-in for the Paper API (no Paper server here, see README): what a recipe slot accepts. */
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;

public interface RecipeChoice {
    boolean test(ItemStack item);

    class MaterialChoice implements RecipeChoice {
        private final List<Material> choices;

        public MaterialChoice(Material... choices) {
            this.choices = List.of(choices);
        }

        @Override
        public boolean test(ItemStack item) {
            return choices.contains(item.getType());
        }
    }

    /**
     * Accepts only stacks similar to one of the given items.
     */
    class ExactChoice implements RecipeChoice {
        private final List<ItemStack> choices;

        public ExactChoice(ItemStack... choices) {
            this.choices = Arrays.stream(choices).map(ItemStack::clone).toList();
        }

        @Override
        public boolean test(ItemStack item) {
            return choices.stream().anyMatch(choice -> choice.isSimilar(item));
        }
    }
}
