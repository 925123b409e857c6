// Stands in for the Bukkit API: the base of a plugin, with its data folder, config.yml, logger and commands.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import host.StandInServer;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {

    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private File configFile;
    private Logger logger;
    private FileConfiguration config;
    private final Map<String, PluginCommand> commands = new HashMap<>();

    /** Called by JavaPluginLoader before onEnable: the data folder is plugins/NAME/ under the server folder. */
    final void init(Server server, PluginDescriptionFile description, File serverFolder) {
        this.server = server;
        this.description = description;
        this.dataFolder = new File(serverFolder, "plugins/" + description.getName());
        this.configFile = new File(dataFolder, "config.yml");
        this.logger = StandInServer.logger("[" + description.getName() + "] ");
        description.getCommands().forEach((name, settings) -> commands.put(name,
                new PluginCommand(String.valueOf(settings.getOrDefault("usage", "/" + name)))));
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    /** The command that plugin.yml declares under this name, or null. */
    public PluginCommand getCommand(String name) {
        // Only the exact name written in plugin.yml matches, unlike Bukkit, which also finds a
        // command by its aliases and in any letter case.
        return commands.get(name);
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        // This only reads config.yml from the data folder, unlike Bukkit, which also sets the
        // config.yml bundled in the jar as defaults, so a key missing from the file gets no
        // default here.
        config = YamlConfiguration.loadConfiguration(configFile);
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException e) {
            logger.severe("Could not save config to " + configFile + ": " + e.getMessage());
        }
    }

    /** Copies the config.yml bundled in the jar, only when there is none yet. */
    public void saveDefaultConfig() {
        if (configFile.exists()) {
            return;
        }
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            if (in == null) {
                throw new IllegalArgumentException("The embedded resource 'config.yml' cannot be found");
            }
            dataFolder.mkdirs();
            Files.copy(in, configFile.toPath());
        } catch (IOException e) {
            logger.severe("Could not save config.yml to " + configFile + ": " + e.getMessage());
        }
    }
}
