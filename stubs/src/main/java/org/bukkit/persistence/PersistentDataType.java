/* Stand-in for the Paper API (no Paper server here, see README): the kind of a stored value. */
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    PersistentDataType<String, String> STRING = new PersistentDataType<>() { };
}
