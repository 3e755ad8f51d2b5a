/*
 * Thin layer over one DatabaseManager. loadData must run first to open the database, getHoppers
 * rereads all rows on each call, and the save methods either batch a whole map into one commit or
 * write and commit a single hopper.
 */
package com.example.hopperplus.paper.data;

import com.example.hopperplus.paper.HopperPlusPaper;
import com.example.hopperplus.paper.hopper.HopperData;

import java.util.Map;

import org.bukkit.Bukkit;

public class HopperDataManager {
    private final HopperPlusPaper plugin;
    private final DatabaseManager databaseManager;
    
    public HopperDataManager(HopperPlusPaper plugin) {
        this.plugin = plugin;
        this.databaseManager = new DatabaseManager(plugin);
    }
    
    public void loadData() {
        databaseManager.initialize();
    }
    
    public void close() {
        databaseManager.close();
    }
    
    /**
     * Queries the database on each call and returns a new map.
     */
    public Map<String, HopperData> getHoppers() {
        return databaseManager.loadAllHoppers();
    }
    
    public void markDirty() {
        databaseManager.markDirty();
    }
    
    public void saveData() {
        if (plugin.getHopperManager() != null) {
            saveData(plugin.getHopperManager().getHopperMap());
        }
    }
    
    public void saveData(Map<String, HopperData> hoppersToSave) {
        databaseManager.saveAll(hoppersToSave);
    }
    
    public void saveHopper(HopperData hopper) {
        databaseManager.saveHopper(hopper);
        databaseManager.commit();
    }
    
    /**
     * Saves the hopper manager's map every 6000 ticks, about five minutes at 20 ticks per second,
     * with the first run after the same delay; the task runs on the main server thread.
     */
    public void scheduleAutoSave(HopperPlusPaper plugin) {
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (plugin.getHopperManager() != null) {
                saveData(plugin.getHopperManager().getHopperMap());
            }
        }, 6000L, 6000L);
    }
    
    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }
}
