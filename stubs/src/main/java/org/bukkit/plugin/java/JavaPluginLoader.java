// Stands in for the Bukkit API: loads the plugin that plugin.yml on the classpath names, as a server loads its jar.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;
import org.yaml.snakeyaml.Yaml;

public final class JavaPluginLoader {

    private JavaPluginLoader() {
    }

    public static JavaPlugin loadPlugin(Server server, File serverFolder) throws Exception {
        ClassLoader loader = JavaPluginLoader.class.getClassLoader();
        Map<String, Object> yaml;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IllegalStateException("No plugin.yml on the classpath");
            }
            yaml = new Yaml().load(in);
        }
        PluginDescriptionFile description = new PluginDescriptionFile(yaml);
        // A main class that is not a JavaPlugin fails here with a ClassCastException, where Bukkit
        // throws InvalidPluginException.
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(server, description, serverFolder);
        return plugin;
    }
}
