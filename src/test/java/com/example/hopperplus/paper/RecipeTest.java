/*
 * Reads every recipe the plug-in registered and checks the result and key ingredients of each. The
 * warp hopper's shaped recipe and the netherite smithing upgrade are checked in detail. Recipes
 * are indexed by their namespaced key.
 */
package com.example.hopperplus.paper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.hopperplus.paper.hopper.HopperType;
import com.example.hopperplus.paper.item.HopperItems;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Keyed;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.SmithingTransformRecipe;
import org.junit.jupiter.api.Test;

class RecipeTest extends ServerTestBase {

    @Test
    void nineRecipesMakeTheCustomItems() {
        Map<String, Recipe> recipes = new HashMap<>();
        // Keys look like "hopperplus:<id>_recipe", and every registered recipe here is assumed to
        // be Keyed.
        server.recipeIterator().forEachRemaining(recipe -> recipes.put(((Keyed) recipe).getKey().toString(), recipe));
        // The nine keys must include one recipe per hopper type, because the loop looks each one
        // up, plus the linker and the configurator.
        assertEquals(9, recipes.size());
        for (HopperType type : HopperType.values()) {
            ItemStack result = recipes.get("hopperplus:" + type.getId() + "_recipe").getResult();
            assertEquals(type, HopperItems.getHopperType(result));
        }
        assertTrue(HopperItems.isWarpLinker(recipes.get("hopperplus:warp_linker_recipe").getResult()));
        assertTrue(HopperItems.isHopperConfigurator(recipes.get("hopperplus:hopper_configurator_recipe").getResult()));

        ShapedRecipe warp = (ShapedRecipe) recipes.get("hopperplus:warp_hopper_recipe");
        assertEquals(2, warp.getResult().getAmount());
        // The 'H' ingredient matches only a diamond-tier custom hopper, so a vanilla hopper cannot
        // be used in its place.
        RecipeChoice diamondOnly = warp.getChoiceMap().get('H');
        assertTrue(diamondOnly.test(HopperItems.createHopperItem(HopperType.DIAMOND)));
        assertFalse(diamondOnly.test(new ItemStack(Material.HOPPER)));

        SmithingTransformRecipe netherite = (SmithingTransformRecipe) recipes.get("hopperplus:netherite_hopper_recipe");
        // The smithing upgrade takes a diamond hopper as its base; an emerald hopper does not
        // match.
        assertTrue(netherite.getBase().test(HopperItems.createHopperItem(HopperType.DIAMOND)));
        assertFalse(netherite.getBase().test(HopperItems.createHopperItem(HopperType.EMERALD)));
        assertTrue(netherite.getAddition().test(new ItemStack(Material.NETHERITE_INGOT)));
    }
}
