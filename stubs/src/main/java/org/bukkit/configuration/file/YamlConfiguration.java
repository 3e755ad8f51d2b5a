/* Stand-in for the Paper API (no Paper server here, see README): a configuration read from a YAML file. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends ConfigurationSection {
    private YamlConfiguration(Map<?, ?> values) {
        super(values);
    }

    /**
     * A missing or unreadable file gives an empty configuration.
     */
    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            return new YamlConfiguration(new Yaml().load(reader) instanceof Map<?, ?> map ? map : Map.of());
        } catch (IOException e) {
            return new YamlConfiguration(Map.of());
        }
    }
}
