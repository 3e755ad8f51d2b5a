/* Stand-in for the Paper API (no Paper server here, see README): a value that turns into a map of plain values. */
package org.bukkit.configuration.serialization;

import java.util.Map;

public interface ConfigurationSerializable {
    Map<String, Object> serialize();
}
