/*
 * Registers the plugin's nine custom recipes with the server: seven hopper types plus a warp
 * linker and a hopper configurator. register calls one private helper per recipe. Each helper
 * builds a plugin-namespaced key, gets the result item from HopperItems, defines the ingredients
 * and hands the recipe to Bukkit.addRecipe. The netherite and warp hopper recipes match their
 * hopper ingredient exactly against a freshly built diamond hopper item, so only that item fits
 * those slots and a plain vanilla hopper does not.
 */
package com.example.hopperplus.paper.recipe;

import com.example.hopperplus.paper.HopperPlusPaper;
import com.example.hopperplus.paper.hopper.HopperType;
import com.example.hopperplus.paper.item.HopperItems;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.SmithingTransformRecipe;

public class HopperRecipes {
    
    /**
     * The call order is not a dependency between recipes: the diamond hopper ingredient used by
     * the warp and netherite recipes is built fresh from HopperItems, not taken from the
     * registered diamond recipe. Each key is a fixed string, so every recipe has one stable
     * identifier under this plugin's namespace.
     */
    public static void register(HopperPlusPaper plugin) {
        registerCopperHopperRecipe(plugin);
        registerGoldenHopperRecipe(plugin);
        registerDiamondHopperRecipe(plugin);
        registerEmeraldHopperRecipe(plugin);
        registerVoidHopperRecipe(plugin);
        registerWarpHopperRecipe(plugin);
        registerNetheriteHopperRecipe(plugin);
        registerWarpLinkerRecipe(plugin);
        registerHopperConfiguratorRecipe(plugin);
    }
    
    private static void registerCopperHopperRecipe(HopperPlusPaper plugin) {
        NamespacedKey key = new NamespacedKey(plugin, "copper_hopper_recipe");
        ItemStack result = HopperItems.createHopperItem(HopperType.COPPER);
        
        ShapedRecipe recipe = new ShapedRecipe(key, result);
        // Spaces are slots that must stay empty, so the pattern needs five copper ingots around
        // one hopper: two in the top corners, two beside the hopper and one below it.
        recipe.shape("C C", "CHC", " C ");
        recipe.setIngredient('C', Material.COPPER_INGOT);
        recipe.setIngredient('H', Material.HOPPER);
        
        Bukkit.addRecipe(recipe);
    }
    
    private static void registerGoldenHopperRecipe(HopperPlusPaper plugin) {
        NamespacedKey key = new NamespacedKey(plugin, "golden_hopper_recipe");
        ItemStack result = HopperItems.createHopperItem(HopperType.GOLDEN);
        
        ShapedRecipe recipe = new ShapedRecipe(key, result);
        // Same five-around-one layout as the copper recipe, with gold ingots instead.
        recipe.shape("G G", "GHG", " G ");
        recipe.setIngredient('G', Material.GOLD_INGOT);
        recipe.setIngredient('H', Material.HOPPER);
        
        Bukkit.addRecipe(recipe);
    }
    
    private static void registerDiamondHopperRecipe(HopperPlusPaper plugin) {
        NamespacedKey key = new NamespacedKey(plugin, "diamond_hopper_recipe");
        ItemStack result = HopperItems.createHopperItem(HopperType.DIAMOND);
        
        ShapedRecipe recipe = new ShapedRecipe(key, result);
        // Same layout again, using five diamonds.
        recipe.shape("D D", "DHD", " D ");
        recipe.setIngredient('D', Material.DIAMOND);
        recipe.setIngredient('H', Material.HOPPER);
        
        Bukkit.addRecipe(recipe);
    }
    
    private static void registerEmeraldHopperRecipe(HopperPlusPaper plugin) {
        NamespacedKey key = new NamespacedKey(plugin, "emerald_hopper_recipe");
        ItemStack result = HopperItems.createHopperItem(HopperType.EMERALD);
        
        ShapedRecipe recipe = new ShapedRecipe(key, result);
        // Same layout again, using five emeralds.
        recipe.shape("E E", "EHE", " E ");
        recipe.setIngredient('E', Material.EMERALD);
        recipe.setIngredient('H', Material.HOPPER);
        
        Bukkit.addRecipe(recipe);
    }
    
    private static void registerNetheriteHopperRecipe(HopperPlusPaper plugin) {
        NamespacedKey key = new NamespacedKey(plugin, "netherite_hopper_recipe");
        ItemStack result = HopperItems.createHopperItem(HopperType.NETHERITE);
        
        // The arguments are, in order, the template, the base and the addition. The base is an
        // exact match, so the smithing table accepts only the diamond hopper item from HopperItems
        // and swaps it for the netherite result.
        SmithingTransformRecipe recipe = new SmithingTransformRecipe(
            key,
            result,
            new RecipeChoice.MaterialChoice(Material.NETHERITE_UPGRADE_SMITHING_TEMPLATE),
            new RecipeChoice.ExactChoice(HopperItems.createHopperItem(HopperType.DIAMOND)),
            new RecipeChoice.MaterialChoice(Material.NETHERITE_INGOT)
        );
        
        Bukkit.addRecipe(recipe);
    }
    
    private static void registerVoidHopperRecipe(HopperPlusPaper plugin) {
        NamespacedKey key = new NamespacedKey(plugin, "void_hopper_recipe");
        ItemStack result = HopperItems.createHopperItem(HopperType.VOID);
        
        ShapedRecipe recipe = new ShapedRecipe(key, result);
        // Unlike the metal tiers, the slot below the hopper takes obsidian, so this uses four
        // ender pearls and one obsidian.
        recipe.shape("E E", "EHE", " O ");
        recipe.setIngredient('E', Material.ENDER_PEARL);
        recipe.setIngredient('H', Material.HOPPER);
        recipe.setIngredient('O', Material.OBSIDIAN);
        
        Bukkit.addRecipe(recipe);
    }
    
    private static void registerWarpHopperRecipe(HopperPlusPaper plugin) {
        NamespacedKey key = new NamespacedKey(plugin, "warp_hopper_recipe");
        // Unlike the other hopper results, this one is built with the overload of createHopperItem
        // that takes an extra value, here 2.
        ItemStack result = HopperItems.createHopperItem(HopperType.WARP, 2);
        
        ShapedRecipe recipe = new ShapedRecipe(key, result);
        recipe.shape("E E", "EHE", " C ");
        recipe.setIngredient('E', Material.ENDER_PEARL);
        // The centre slot takes an exact diamond hopper item rather than Material.HOPPER, so a
        // vanilla hopper cannot be used here.
        recipe.setIngredient('H', new RecipeChoice.ExactChoice(HopperItems.createHopperItem(HopperType.DIAMOND)));
        recipe.setIngredient('C', Material.ENDER_CHEST);
        
        Bukkit.addRecipe(recipe);
    }
    
    private static void registerWarpLinkerRecipe(HopperPlusPaper plugin) {
        NamespacedKey key = new NamespacedKey(plugin, "warp_linker_recipe");
        ItemStack result = HopperItems.createWarpLinker();
        
        ShapedRecipe recipe = new ShapedRecipe(key, result);
        // This pattern puts an eye of ender on top, an ender pearl in the centre with gold ingots
        // on both sides, and one more gold ingot below, for three gold in total.
        recipe.shape(" E ", "GPG", " G ");
        recipe.setIngredient('E', Material.ENDER_EYE);
        recipe.setIngredient('G', Material.GOLD_INGOT);
        recipe.setIngredient('P', Material.ENDER_PEARL);
        
        Bukkit.addRecipe(recipe);
    }
    
    private static void registerHopperConfiguratorRecipe(HopperPlusPaper plugin) {
        NamespacedKey key = new NamespacedKey(plugin, "hopper_configurator_recipe");
        ItemStack result = HopperItems.createHopperConfigurator();
        
        ShapedRecipe recipe = new ShapedRecipe(key, result);
        // The pattern is a single middle column, read top to bottom as copper ingot, stick and
        // redstone, with every side slot left empty.
        recipe.shape(" C ", " S ", " R ");
        recipe.setIngredient('C', Material.COPPER_INGOT);
        recipe.setIngredient('S', Material.STICK);
        recipe.setIngredient('R', Material.REDSTONE);
        
        Bukkit.addRecipe(recipe);
    }
}
