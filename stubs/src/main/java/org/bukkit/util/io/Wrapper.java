/* Stand-in for the Paper API (no Paper server here, see README): a serialized value as written by BukkitObjectOutputStream. */
package org.bukkit.util.io;

import java.io.IOException;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.serialization.ConfigurationSerializable;

class Wrapper implements Serializable {
    private final String type;
    private final LinkedHashMap<String, Object> map;

    Wrapper(ConfigurationSerializable value) {
        this.type = value.getClass().getName();
        this.map = new LinkedHashMap<>(value.serialize());
    }

    /**
     * Rebuilds the value through its class's static deserialize(Map).
     */
    Object unwrap() throws IOException {
        try {
            return Class.forName(type).getMethod("deserialize", Map.class).invoke(null, map);
        } catch (ReflectiveOperationException e) {
            throw new IOException("Cannot deserialize " + type, e);
        }
    }
}
