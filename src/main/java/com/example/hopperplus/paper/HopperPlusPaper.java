/*
 * Bootstraps the plugin on enable by loading saved hopper data, building the hopper manager from
 * it, registering items, recipes, event listeners and the admin command, and starting the tick and
 * visual-effects tasks. The order matters because each object is constructed from the ones created
 * before it. On disable it stops both tasks, writes the manager's hopper map through the data
 * manager and closes that manager. A static instance is kept so other classes can reach the
 * managers and build namespaced keys without a plugin reference.
 */
package com.example.hopperplus.paper;

import com.example.hopperplus.paper.command.HopperPlusCommand;
import com.example.hopperplus.paper.data.HopperDataManager;
import com.example.hopperplus.paper.hopper.HopperManager;
import com.example.hopperplus.paper.hopper.HopperTickTask;
import com.example.hopperplus.paper.hopper.VisualEffectsTask;
import com.example.hopperplus.paper.item.HopperItems;
import com.example.hopperplus.paper.listener.HopperEventListener;
import com.example.hopperplus.paper.listener.ItemInteractListener;
import com.example.hopperplus.paper.recipe.HopperRecipes;

import org.bukkit.NamespacedKey;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class HopperPlusPaper extends JavaPlugin {
    
    /**
     * Set at the start of onEnable; key() and getInstance() depend on it having been set.
     */
    private static HopperPlusPaper instance;
    
    private HopperManager hopperManager;
    private HopperDataManager dataManager;
    private HopperTickTask tickTask;
    private VisualEffectsTask visualEffectsTask;
    
    @Override
    public void onEnable() {
        // Assigned first so that any key() call made during item, recipe or listener registration
        // below already has a plugin to build keys against.
        instance = this;
        
        // Load config
        saveDefaultConfig();
        
        // Initialize data manager
        dataManager = new HopperDataManager(this);
        // Data must be loaded before the HopperManager is built from this data manager.
        dataManager.loadData();
        
        // Initialize hopper manager
        hopperManager = new HopperManager(this, dataManager);
        
        // Start auto-save
        dataManager.scheduleAutoSave(this);
        
        // Register custom items
        HopperItems.register(this);
        
        // Register recipes
        HopperRecipes.register(this);
        
        // Register listeners
        getServer().getPluginManager().registerEvents(
            new HopperEventListener(this, hopperManager), this);
        // Both listeners share the same HopperManager as the tick and visual tasks, so they all
        // see one set of hopper state.
        getServer().getPluginManager().registerEvents(
            new ItemInteractListener(this, hopperManager), this);
        
        // Register hopper tick task
        tickTask = new HopperTickTask(this, hopperManager);
        tickTask.start();
        
        // Register visual effects task
        visualEffectsTask = new VisualEffectsTask(this, hopperManager);
        // The manager gets the effects task before it starts, so hopper changes can reach it from
        // the first tick.
        hopperManager.setVisualEffectsTask(visualEffectsTask);
        visualEffectsTask.start();
        
        // Register command
        PluginCommand command = getCommand("hopperplus");
        // getCommand returns null when the command is not declared for this plugin; registration
        // is then skipped rather than failing enable.
        if (command != null) {
            // One object serves as both executor and tab completer, so both share the same
            // permission check and type list.
            var executor = new HopperPlusCommand(this);
            command.setExecutor(executor);
            command.setTabCompleter(executor);
        }
        
        getLogger().info("HopperPlus has been enabled!");
    }
    
    @Override
    public void onDisable() {
        // Stop tasks
        if (tickTask != null) {
            // The null checks cover a disable that follows an enable which stopped before these
            // fields were assigned.
            tickTask.stop();
        }
        if (visualEffectsTask != null) {
            visualEffectsTask.stop();
        }
        
        // Save data
        if (dataManager != null && hopperManager != null) {
            // Runs after both tasks are stopped, so the map is not changed by a tick while it is
            // being written.
            dataManager.saveData(hopperManager.getHopperMap());
        }
        
        // Close data manager
        if (dataManager != null) {
            dataManager.close();
        }
        
        getLogger().info("HopperPlus has been disabled!");
    }
    
    public static HopperPlusPaper getInstance() {
        return instance;
    }
    
    public HopperManager getHopperManager() {
        return hopperManager;
    }
    
    public HopperDataManager getDataManager() {
        return dataManager;
    }
    
    public VisualEffectsTask getVisualEffectsTask() {
        return visualEffectsTask;
    }
    
    public boolean isWarpHopperNameTagsEnabled() {
        // Falls back to true when the key is absent from the config.
        return getConfig().getBoolean("visual-effects.warp-hopper-name-tags", true);
    }
    
    public static NamespacedKey key(String key) {
        return new NamespacedKey(instance, key);
    }
}
