/* Stand-in for the Paper API (no Paper server here, see README): reads what BukkitObjectOutputStream wrote. */
package org.bukkit.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

public class BukkitObjectInputStream extends ObjectInputStream {
    public BukkitObjectInputStream(InputStream in) throws IOException {
        super(in);
        enableResolveObject(true);
    }

    @Override
    protected Object resolveObject(Object obj) throws IOException {
        return obj instanceof Wrapper wrapper ? wrapper.unwrap() : obj;
    }
}
