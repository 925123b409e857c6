// Stands in for the Bukkit API: a configuration kept in a file, with defaults that can be copied in.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {

    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final Options options = new Options();

    protected FileConfiguration(Map<String, Object> values) {
        super(values);
    }

    public void addDefault(String path, Object value) {
        defaults.put(path, value);
    }

    public Options options() {
        return options;
    }

    public abstract void save(File file) throws IOException;

    public class Options {

        /** With true, every default whose path is not set yet is copied in; set values stay. */
        public Options copyDefaults(boolean copy) {
            if (copy) {
                defaults.forEach((path, value) -> {
                    if (!contains(path)) {
                        set(path, value);
                    }
                });
            }
            return this;
        }
    }
}
