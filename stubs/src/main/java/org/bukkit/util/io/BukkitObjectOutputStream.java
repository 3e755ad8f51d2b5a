/*
 * Stand-in for the Paper API (no Paper server here, see README): an object stream that writes each
 * ConfigurationSerializable value that Java cannot serialize as its class name and serialized map.
 */
package org.bukkit.util.io;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.bukkit.configuration.serialization.ConfigurationSerializable;

public class BukkitObjectOutputStream extends ObjectOutputStream {
    public BukkitObjectOutputStream(OutputStream out) throws IOException {
        super(out);
        enableReplaceObject(true);
    }

    @Override
    protected Object replaceObject(Object obj) {
        return obj instanceof ConfigurationSerializable value && !(obj instanceof Serializable) ? new Wrapper(value) : obj;
    }
}
