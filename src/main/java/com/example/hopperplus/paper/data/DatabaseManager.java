/*
 * Persists custom hopper state in an SQLite file in the plugin data folder, with one parent row
 * per hopper and child rows for filter slots, outgoing warp links and incoming link ids.
 * initialize must run first: it opens the single connection, turns off auto-commit, builds the
 * schema and imports a legacy hoppers.yml once. After that every write joins one open transaction.
 * saveHopper and deleteHopper only set the dirty flag, and their changes persist when commit,
 * saveAll or a dirty close commits them. loadAllHoppers rebuilds HopperData objects from the rows,
 * resolving worlds by name through Bukkit.
 */
package com.example.hopperplus.paper.data;

import com.example.hopperplus.paper.HopperPlusPaper;
import com.example.hopperplus.paper.hopper.HopperData;
import com.example.hopperplus.paper.hopper.HopperType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

public class DatabaseManager {
    private final HopperPlusPaper plugin;
    private final File dbFile;
    /**
     * The one shared connection, null until initialize opens it. It runs with auto-commit off, so
     * every statement joins the current transaction until commit or rollback.
     */
    private Connection connection;
    /**
     * True when writes have been made since the last successful commit; close uses it to decide
     * whether to commit before closing.
     */
    private boolean dirty = false;
    
    public DatabaseManager(HopperPlusPaper plugin) {
        this.plugin = plugin;
        this.dbFile = new File(plugin.getDataFolder(), "hoppers.db");
    }
    
    public void initialize() {
        try {
            // Creates the folder so SQLite can create hoppers.db in it on first run; the boolean
            // result is ignored because an existing folder is fine.
            plugin.getDataFolder().mkdirs();
            
            // Loads the SQLite JDBC driver class; if it is absent, ClassNotFoundException goes to
            // the catch below and connection stays null.
            Class.forName("org.sqlite.JDBC");
            String url = "jdbc:sqlite:" + dbFile.getAbsolutePath();
            connection = DriverManager.getConnection(url);
            // Turned on before the first transaction, as SQLite ignores it inside one.
            try (Statement stmt = connection.createStatement()) {
                stmt.execute("PRAGMA foreign_keys = ON");
            }
            // From here on nothing persists without an explicit commit, so the schema creation and
            // the YAML import below are committed together by the commit further down, or rolled
            // back in the catch.
            connection.setAutoCommit(false);
            
            // Tables must exist before migrateFromYaml, whose saveHopper calls insert into them.
            createTables();
            migrateFromYaml();
            
            connection.commit();
            plugin.getLogger().info("Database initialized successfully");
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to initialize database", e);
            if (connection != null) {
                try {
                    connection.rollback();
                } catch (SQLException ex) {
                    plugin.getLogger().log(Level.SEVERE, "Failed to rollback", ex);
                }
            }
        }
    }
    
    /**
     * Creates the schema idempotently, so it runs on every start. location_key is the parent key,
     * and each child table references it with ON DELETE CASCADE. The outgoing_links key allows one
     * link per target block for a given hopper, and incoming_links allows each link id once per
     * hopper.
     */
    private void createTables() throws SQLException {
        try (Statement stmt = connection.createStatement()) {
            stmt.execute("""
                CREATE TABLE IF NOT EXISTS hoppers (
                    location_key TEXT PRIMARY KEY,
                    world_name TEXT NOT NULL,
                    x INTEGER NOT NULL,
                    y INTEGER NOT NULL,
                    z INTEGER NOT NULL,
                    type_id TEXT NOT NULL
                )
            """);
            
            stmt.execute("""
                CREATE TABLE IF NOT EXISTS filter_items (
                    location_key TEXT NOT NULL,
                    slot INTEGER NOT NULL,
                    item_data BLOB,
                    PRIMARY KEY (location_key, slot),
                    FOREIGN KEY (location_key) REFERENCES hoppers(location_key) ON DELETE CASCADE
                )
            """);
            
            stmt.execute("""
                CREATE TABLE IF NOT EXISTS outgoing_links (
                    location_key TEXT NOT NULL,
                    target_world TEXT NOT NULL,
                    target_x INTEGER NOT NULL,
                    target_y INTEGER NOT NULL,
                    target_z INTEGER NOT NULL,
                    link_id INTEGER NOT NULL,
                    PRIMARY KEY (location_key, target_world, target_x, target_y, target_z),
                    FOREIGN KEY (location_key) REFERENCES hoppers(location_key) ON DELETE CASCADE
                )
            """);
            
            stmt.execute("""
                CREATE TABLE IF NOT EXISTS incoming_links (
                    location_key TEXT NOT NULL,
                    link_id INTEGER NOT NULL,
                    PRIMARY KEY (location_key, link_id),
                    FOREIGN KEY (location_key) REFERENCES hoppers(location_key) ON DELETE CASCADE
                )
            """);
            
            // Secondary indexes on location_key, the column that the per-hopper load queries and
            // the delete-then-insert saves filter on.
            stmt.execute("CREATE INDEX IF NOT EXISTS idx_outgoing_links ON outgoing_links(location_key)");
            stmt.execute("CREATE INDEX IF NOT EXISTS idx_incoming_links ON incoming_links(location_key)");
            stmt.execute("CREATE INDEX IF NOT EXISTS idx_filter_items ON filter_items(location_key)");
        }
    }
    
    /**
     * Imports a legacy hoppers.yml and then renames it so it is not read again. Each hopper is
     * rebuilt as HopperData and written through saveHopper into the transaction that initialize
     * opened and later commits.
     */
    private void migrateFromYaml() {
        File yamlFile = new File(plugin.getDataFolder(), "hoppers.yml");
        if (!yamlFile.exists()) {
            return;
        }
        
        plugin.getLogger().info("Migrating data from YAML to database...");
        
        try {
            YamlConfiguration config = YamlConfiguration.loadConfiguration(yamlFile);
            ConfigurationSection hoppersSection = config.getConfigurationSection("hoppers");
            
            // With no hoppers section the method returns before the rename, so the YAML file stays
            // and is checked again at the next start.
            if (hoppersSection == null) {
                return;
            }
            
            int migrated = 0;
            for (String key : hoppersSection.getKeys(false)) {
                ConfigurationSection hopperSection = hoppersSection.getConfigurationSection(key);
                if (hopperSection == null) continue;
                
                // Each hopper has its own try, so one bad entry is logged and skipped while the
                // rest still migrate.
                try {
                    String worldName = hopperSection.getString("world");
                    int x = hopperSection.getInt("x");
                    int y = hopperSection.getInt("y");
                    int z = hopperSection.getInt("z");
                    String typeId = hopperSection.getString("type");
                    
                    // A hopper in a world that is not loaded now, or with an unknown type id, is
                    // skipped without a log line and not counted; the file is still renamed
                    // afterwards.
                    org.bukkit.World world = Bukkit.getWorld(worldName);
                    if (world == null) {
                        continue;
                    }
                    
                    HopperType type = HopperType.fromId(typeId);
                    if (type == null) {
                        continue;
                    }
                    
                    Location location = new Location(world, x, y, z);
                    HopperData data = new HopperData(location, type);
                    
                    if (type.canFilter() && hopperSection.contains("filter")) {
                        ConfigurationSection filterSection = hopperSection.getConfigurationSection("filter");
                        if (filterSection != null) {
                            // The filter has five slots keyed "0" to "4"; a missing key leaves
                            // that slot null.
                            ItemStack[] filter = new ItemStack[5];
                            for (int i = 0; i < 5; i++) {
                                if (filterSection.contains(String.valueOf(i))) {
                                    filter[i] = filterSection.getItemStack(String.valueOf(i));
                                }
                            }
                            data.setFilterItems(filter);
                        }
                    }
                    
                    if (type.canWarp()) {
                        if (hopperSection.contains("outgoingLinks")) {
                            ConfigurationSection outgoingSection = hopperSection.getConfigurationSection("outgoingLinks");
                        if (outgoingSection != null) {
                            for (String linkKey : outgoingSection.getKeys(false)) {
                                ConfigurationSection linkSection = outgoingSection.getConfigurationSection(linkKey);
                                if (linkSection != null) {
                                    String linkWorldName = linkSection.getString("world");
                                    org.bukkit.World linkWorld = Bukkit.getWorld(linkWorldName);
                                    if (linkWorld != null) {
                                        Location linkedLoc = new Location(linkWorld,
                                            linkSection.getInt("x"),
                                            linkSection.getInt("y"),
                                            linkSection.getInt("z"));
                                        // A missing linkId defaults to -1 and that link is
                                        // dropped, as is any link whose target world is not
                                        // loaded.
                                        int linkId = linkSection.getInt("linkId", -1);
                                        if (linkId >= 0) {
                                            data.addOutgoingLink(linkedLoc, linkId);
                                        }
                                    }
                                }
                            }
                            }
                        }
                        
                        if (hopperSection.contains("incomingLinkIds")) {
                            List<Integer> incomingIds = hopperSection.getIntegerList("incomingLinkIds");
                            for (int linkId : incomingIds) {
                                data.addIncomingLinkId(linkId);
                            }
                        }
                    }
                    
                    saveHopper(data);
                    migrated++;
                } catch (Exception e) {
                    plugin.getLogger().log(Level.WARNING, "Failed to migrate hopper at " + key, e);
                }
            }
            
            plugin.getLogger().info("Migrated " + migrated + " hoppers from YAML to database");
            
            // Runs after the loop whatever the per-hopper outcomes were; once hoppers.yml is gone,
            // the exists check at the top returns early on later starts.
            File backupFile = new File(plugin.getDataFolder(), "hoppers.yml.backup");
            yamlFile.renameTo(backupFile);
            plugin.getLogger().info("Backed up old YAML file to hoppers.yml.backup");
        } catch (Exception e) {
            plugin.getLogger().log(Level.WARNING, "Failed to migrate from YAML", e);
        }
    }
    
    /**
     * Builds a fresh map keyed by the stored location_key. A row whose world is not loaded or
     * whose type id is unknown is logged and left out, but it stays in the database. Each kept
     * hopper costs one filter query and, for warp types, two link queries. On SQLException the
     * hoppers read so far are returned.
     */
    public Map<String, HopperData> loadAllHoppers() {
        Map<String, HopperData> hoppers = new HashMap<>();
        
        try {
            try (PreparedStatement stmt = connection.prepareStatement(
                "SELECT location_key, world_name, x, y, z, type_id FROM hoppers")) {
                try (ResultSet rs = stmt.executeQuery()) {
                    while (rs.next()) {
                        String locationKey = rs.getString("location_key");
                        String worldName = rs.getString("world_name");
                        int x = rs.getInt("x");
                        int y = rs.getInt("y");
                        int z = rs.getInt("z");
                        String typeId = rs.getString("type_id");
                        
                        org.bukkit.World world = Bukkit.getWorld(worldName);
                        if (world == null) {
                            plugin.getLogger().warning("World '" + worldName + "' not found for hopper at " + locationKey);
                            continue;
                        }
                        
                        HopperType type = HopperType.fromId(typeId);
                        if (type == null) {
                            plugin.getLogger().warning("Unknown hopper type '" + typeId + "' at " + locationKey);
                            continue;
                        }
                        
                        Location location = new Location(world, x, y, z);
                        HopperData data = new HopperData(location, type);
                        
                        // Filter rows are read for every type and link rows only for types that
                        // can warp, matching what saveHopper writes.
                        loadFilterItems(locationKey, data);
                        if (type.canWarp()) {
                            loadOutgoingLinks(locationKey, data);
                            loadIncomingLinks(locationKey, data);
                        }
                        
                        hoppers.put(locationKey, data);
                    }
                }
            }
            
            plugin.getLogger().info("Loaded " + hoppers.size() + " custom hoppers from database");
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to load hoppers from database", e);
        }
        
        return hoppers;
    }
    
    /**
     * Rebuilds the five-slot filter array by slot index; for example, a row with slot 3 fills
     * filter[3]. Rows with a null blob or a slot outside 0 to 4 are ignored, and a blob that fails
     * to deserialize leaves its slot null. The array is set even when no rows match, giving five
     * empty slots.
     */
    private void loadFilterItems(String locationKey, HopperData data) throws SQLException {
        try (PreparedStatement stmt = connection.prepareStatement(
            "SELECT slot, item_data FROM filter_items WHERE location_key = ?")) {
            stmt.setString(1, locationKey);
            try (ResultSet rs = stmt.executeQuery()) {
                ItemStack[] filter = new ItemStack[5];
                while (rs.next()) {
                    int slot = rs.getInt("slot");
                    byte[] itemData = rs.getBytes("item_data");
                    if (itemData != null && slot >= 0 && slot < 5) {
                        ItemStack item = deserializeItemStack(itemData);
                        if (item != null) {
                            filter[slot] = item;
                        }
                    }
                }
                data.setFilterItems(filter);
            }
        }
    }
    
    /**
     * A row whose target world is not loaded is skipped, so that link is missing from the loaded
     * hopper.
     */
    private void loadOutgoingLinks(String locationKey, HopperData data) throws SQLException {
        try (PreparedStatement stmt = connection.prepareStatement(
            "SELECT target_world, target_x, target_y, target_z, link_id FROM outgoing_links WHERE location_key = ?")) {
            stmt.setString(1, locationKey);
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    String worldName = rs.getString("target_world");
                    org.bukkit.World world = Bukkit.getWorld(worldName);
                    if (world != null) {
                        Location targetLoc = new Location(world,
                            rs.getInt("target_x"),
                            rs.getInt("target_y"),
                            rs.getInt("target_z"));
                        int linkId = rs.getInt("link_id");
                        data.addOutgoingLink(targetLoc, linkId);
                    }
                }
            }
        }
    }
    
    private void loadIncomingLinks(String locationKey, HopperData data) throws SQLException {
        try (PreparedStatement stmt = connection.prepareStatement(
            "SELECT link_id FROM incoming_links WHERE location_key = ?")) {
            stmt.setString(1, locationKey);
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    int linkId = rs.getInt("link_id");
                    data.addIncomingLinkId(linkId);
                }
            }
        }
    }
    
    /**
     * Writes one hopper into the open transaction without committing. The parent row is replaced
     * by key, and then each child table is cleared for that key and rewritten from the data. An
     * SQLException is logged here and not rethrown, so callers such as saveAll and migrateFromYaml
     * go on to the next hopper.
     */
    public void saveHopper(HopperData data) {
        String locationKey = HopperData.getLocationKey(data.getLocation());
        Location loc = data.getLocation();
        
        // A location with no world can't be stored, since world_name is NOT NULL, so such a hopper
        // is skipped with a warning.
        if (loc.getWorld() == null) {
            plugin.getLogger().warning("Skipping hopper at " + locationKey + " - world is null");
            return;
        }
        
        try {
            try (PreparedStatement stmt = connection.prepareStatement(
                "INSERT OR REPLACE INTO hoppers (location_key, world_name, x, y, z, type_id) VALUES (?, ?, ?, ?, ?, ?)")) {
                stmt.setString(1, locationKey);
                stmt.setString(2, loc.getWorld().getName());
                stmt.setInt(3, loc.getBlockX());
                stmt.setInt(4, loc.getBlockY());
                stmt.setInt(5, loc.getBlockZ());
                stmt.setString(6, data.getType().getId());
                stmt.executeUpdate();
            }
            
            saveFilterItems(locationKey, data);
            // Link tables are written only for warp types, the same rule loadAllHoppers uses when
            // reading them.
            if (data.getType().canWarp()) {
                saveOutgoingLinks(locationKey, data);
                saveIncomingLinks(locationKey, data);
            }
            
            // Set only after every write succeeded; the rows still need a commit to persist.
            dirty = true;
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to save hopper at " + locationKey, e);
        }
    }
    
    /**
     * Deletes first so slots emptied since the last save disappear, then inserts one row per
     * non-null, non-air slot. For example, items in slots 0 and 2 give two rows, with slot 0 and
     * slot 2. For a type that can't filter, only the delete runs. If serializeItemStack returns
     * null, the row gets a null blob, which loadFilterItems skips.
     */
    private void saveFilterItems(String locationKey, HopperData data) throws SQLException {
        try (PreparedStatement stmt = connection.prepareStatement("DELETE FROM filter_items WHERE location_key = ?")) {
            stmt.setString(1, locationKey);
            stmt.executeUpdate();
        }
        
        if (data.getType().canFilter()) {
            try (PreparedStatement stmt = connection.prepareStatement(
                "INSERT INTO filter_items (location_key, slot, item_data) VALUES (?, ?, ?)")) {
                ItemStack[] filter = data.getFilterItems();
                for (int i = 0; i < filter.length; i++) {
                    if (filter[i] != null && !filter[i].getType().isAir()) {
                        stmt.setString(1, locationKey);
                        stmt.setInt(2, i);
                        stmt.setBytes(3, serializeItemStack(filter[i]));
                        stmt.executeUpdate();
                    }
                }
            }
        }
    }
    
    /**
     * Same delete-then-insert pattern; a link whose target or target world is null is left out.
     * The primary key allows one row per target block for this hopper.
     */
    private void saveOutgoingLinks(String locationKey, HopperData data) throws SQLException {
        try (PreparedStatement stmt = connection.prepareStatement("DELETE FROM outgoing_links WHERE location_key = ?")) {
            stmt.setString(1, locationKey);
            stmt.executeUpdate();
        }
        
        try (PreparedStatement stmt = connection.prepareStatement(
            "INSERT INTO outgoing_links (location_key, target_world, target_x, target_y, target_z, link_id) VALUES (?, ?, ?, ?, ?, ?)")) {
            for (HopperData.WarpLink link : data.getOutgoingLinks()) {
                Location targetLoc = link.getTargetLocation();
                if (targetLoc != null && targetLoc.getWorld() != null) {
                    stmt.setString(1, locationKey);
                    stmt.setString(2, targetLoc.getWorld().getName());
                    stmt.setInt(3, targetLoc.getBlockX());
                    stmt.setInt(4, targetLoc.getBlockY());
                    stmt.setInt(5, targetLoc.getBlockZ());
                    stmt.setInt(6, link.getLinkId());
                    stmt.executeUpdate();
                }
            }
        }
    }
    
    /**
     * Same delete-then-insert pattern for the incoming link ids; each id becomes one row, and the
     * primary key allows an id once per hopper.
     */
    private void saveIncomingLinks(String locationKey, HopperData data) throws SQLException {
        try (PreparedStatement stmt = connection.prepareStatement("DELETE FROM incoming_links WHERE location_key = ?")) {
            stmt.setString(1, locationKey);
            stmt.executeUpdate();
        }
        
        try (PreparedStatement stmt = connection.prepareStatement(
            "INSERT INTO incoming_links (location_key, link_id) VALUES (?, ?)")) {
            for (int linkId : data.getIncomingLinkIds()) {
                stmt.setString(1, locationKey);
                stmt.setInt(2, linkId);
                stmt.executeUpdate();
            }
        }
    }
    
    /**
     * Deletes only the parent row. The child rows go with it through the ON DELETE CASCADE foreign
     * keys, which initialize turns on for this connection.
     */
    public void deleteHopper(String locationKey) {
        try {
            try (PreparedStatement stmt = connection.prepareStatement("DELETE FROM hoppers WHERE location_key = ?")) {
                stmt.setString(1, locationKey);
                stmt.executeUpdate();
            }
            // The deletion stays pending in the transaction and, like saveHopper, relies on a
            // later commit.
            dirty = true;
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to delete hopper at " + locationKey, e);
        }
    }
    
    /**
     * Writes every hopper and then commits them all as one transaction. saveHopper and commit log
     * their own SQLExceptions, so the catch and rollback here are reached only by other exceptions
     * thrown while saving. The logged count is the map size, which includes hoppers that were
     * skipped or failed.
     */
    public void saveAll(Map<String, HopperData> hoppers) {
        try {
            for (HopperData data : hoppers.values()) {
                saveHopper(data);
            }
            commit();
            plugin.getLogger().info("Saved " + hoppers.size() + " custom hoppers to database");
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to save hoppers", e);
            try {
                rollback();
            } catch (SQLException ex) {
                plugin.getLogger().log(Level.SEVERE, "Failed to rollback", ex);
            }
        }
    }
    
    /**
     * Commits only when a connection exists and auto-commit is off. dirty is cleared only after a
     * successful commit, so a failed commit leaves it set for close to try again.
     */
    public void commit() {
        try {
            if (connection != null && !connection.getAutoCommit()) {
                connection.commit();
                dirty = false;
            }
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to commit database transaction", e);
        }
    }
    
    /**
     * Unlike commit, this passes SQLException to the caller and leaves dirty as it was.
     */
    public void rollback() throws SQLException {
        if (connection != null && !connection.getAutoCommit()) {
            connection.rollback();
        }
    }
    
    /**
     * Lets callers flag changes so close commits them even when no save method set the flag.
     */
    public void markDirty() {
        this.dirty = true;
    }
    
    /**
     * Commits pending writes when dirty and then closes the connection; if the commit fails,
     * commit logs it and the close still goes ahead.
     */
    public void close() {
        try {
            if (connection != null && !connection.isClosed()) {
                if (dirty) {
                    commit();
                }
                connection.close();
            }
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to close database connection", e);
        }
    }
    
    /**
     * Stores the map from ItemStack.serialize() using Java object serialization, with the item
     * meta written through Bukkit's object stream. Returns null if an IOException occurs.
     */
    private byte[] serializeItemStack(ItemStack item) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try (ObjectOutputStream oos = new BukkitObjectOutputStream(baos)) {
                oos.writeObject(item.serialize());
                return baos.toByteArray();
            }
        } catch (IOException e) {
            plugin.getLogger().log(Level.WARNING, "Failed to serialize item stack", e);
            return null;
        }
    }
    
    /**
     * Reverses serializeItemStack: reads the stored map back and rebuilds the stack with
     * ItemStack.deserialize. Returns null on an IOException or ClassNotFoundException, which
     * loadFilterItems treats as an empty slot.
     */
    @SuppressWarnings("unchecked")
    private ItemStack deserializeItemStack(byte[] data) {
        try {
            try (ByteArrayInputStream bais = new ByteArrayInputStream(data);
                 ObjectInputStream ois = new BukkitObjectInputStream(bais)) {
                Map<String, Object> map = (Map<String, Object>) ois.readObject();
                return ItemStack.deserialize(map);
            }
        } catch (IOException | ClassNotFoundException e) {
            plugin.getLogger().log(Level.WARNING, "Failed to deserialize item stack", e);
            return null;
        }
    }
}
