/*
 * Acts as the Bukkit plugin entry point: on enable it builds a ConfigManager, then a BanManager
 * that is handed that ConfigManager, and loads the configuration. It then wires up event
 * listeners, binds the deathban, moon and unban commands from plugin.yml to their executors, and
 * logs a status banner. Other classes reach shared state through the static getInstance reference
 * and the two manager getters. DeathBanCommand reads those getters in its own constructor, so the
 * managers have to be assigned before any command object is built. On disable, ban data is saved
 * if a BanManager was ever created.
 */
package de.dortato.deathban;

import de.dortato.deathban.commands.DeathBanCommand;
import de.dortato.deathban.commands.MoonPhaseCommand;
import de.dortato.deathban.commands.UnbanCommand;
import de.dortato.deathban.listeners.ChatListener;
import de.dortato.deathban.listeners.CommandListener;
import de.dortato.deathban.listeners.HeadPlaceListener;
import de.dortato.deathban.listeners.HeadProtectionListener;
import de.dortato.deathban.listeners.PlayerDeathListener;
import de.dortato.deathban.listeners.SimpleHeadProtectionListener;
import de.dortato.deathban.manager.BanManager;
import de.dortato.deathban.manager.ConfigManager;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Hauptklasse des Todesbann-Plugins
 * 
 * Dieses Plugin bannt Spieler automatisch nach dem Tod.
 * 
 * Funktionen:
 * - Spieler werden bei Tod automatisch gebannt
 * - Spieler-Köpfe werden beim Tod gedroppt
 * - Gebannte Spieler können mit ihrem Kopf wiederbelebt werden
 * - Wiederbelebung nur bei Nacht UND Vollmond möglich
 * 
 * Nur über Events - keine Befehle benötigt
 */
public class DeathBanPlugin extends JavaPlugin {
    
    /**
     * Static reference to the running plugin, set as the very first step of onEnable; it stays
     * null until the server enables the plugin.
     */
    private static DeathBanPlugin instance;
    /**
     * Assigned in onEnable and read by getBanManager, by onDisable for saving, and indirectly by
     * DeathBanCommand; null before enable.
     */
    private BanManager banManager;
    /**
     * Created before the BanManager because the BanManager constructor receives it.
     */
    private ConfigManager configManager;
    
    /**
     * Order matters: instance first, then the managers, then listeners and commands that receive
     * or read the managers. loadConfig runs only after both managers exist, so the BanManager
     * constructor runs before the configuration is loaded.
     */
    @Override
    public void onEnable() {
        // Singleton-Instanz setzen
        instance = this;
        
        // Config-Manager initialisieren
        configManager = new ConfigManager(this);
        
        // Ban-Manager initialisieren
        banManager = new BanManager(this, configManager);
        
        // Konfiguration laden
        configManager.loadConfig();
        
        // Event-Listener registrieren
        getServer().getPluginManager().registerEvents(
            new PlayerDeathListener(this, banManager, configManager), this);
        // Each registerEvents call hands one listener object to the server's plugin manager, tied
        // to this plugin so it is unregistered with it.
        getServer().getPluginManager().registerEvents(
            new HeadPlaceListener(this, banManager, configManager), this);
        // ChatListener is created without arguments, so it receives neither the plugin nor the
        // managers.
        getServer().getPluginManager().registerEvents(
            new ChatListener(), this);
        getServer().getPluginManager().registerEvents(
            new SimpleHeadProtectionListener(this), this);
        // Two separate head-protection listeners are registered, and each receives only the plugin
        // instance.
        getServer().getPluginManager().registerEvents(
            new HeadProtectionListener(this), this);

        // Befehle aus der plugin.yml registrieren; DeathBanCommand übernimmt die Manager im Konstruktor
        DeathBanCommand deathBanCommand = new DeathBanCommand(this);
        // getCommand resolves a command declared in plugin.yml. The same DeathBanCommand object
        // serves both as executor and as tab completer, so they share its cached managers.
        getCommand("deathban").setExecutor(deathBanCommand);
        getCommand("deathban").setTabCompleter(deathBanCommand);
        // MoonPhaseCommand holds no fields, so a fresh instance without dependencies is enough.
        getCommand("moon").setExecutor(new MoonPhaseCommand());
        // UnbanCommand receives the plugin rather than the managers themselves.
        getCommand("unban").setExecutor(new UnbanCommand(this));
        
        // Paper-kompatible Event-Commands registrieren (neben den normalen Commands)
        getServer().getPluginManager().registerEvents(new CommandListener(this), this);
        // The following log lines only report status; they register nothing and change no
        // behaviour.
        getLogger().info("Paper server compatibility mode - Event-based commands only");
        getLogger().info("Available unban commands via chat (OPs only):");
        getLogger().info("  unban <player>     - Simple unban (just type in chat)");
        getLogger().info("  /unban <player>    - Traditional unban command");
        getLogger().info("  !unban <player>    - Console-style unban");
        getLogger().info("Note: All commands require OP permissions");
        getLogger().info("Event listeners successfully registered!");
        getLogger().info("PlayerDeathListener: ACTIVE - Indestructible heads!");
        getLogger().info("HeadPlaceListener: ACTIVE - Full moon revival!");
        getLogger().info("ChatListener: ACTIVE - Moon phase available via chat!");
        getLogger().info("SimpleHeadProtectionListener: ACTIVE - Enderchest blocking!");
        getLogger().info("CommandListener: ACTIVE - Paper-compatible commands!");
        
        // Plugin-Info ausgeben
        getLogger().info("=".repeat(50));
        getLogger().info("DeathBanPlugin successfully activated!");
        // The version string is read from the plugin description loaded from plugin.yml.
        getLogger().info("Version: " + getDescription().getVersion());
        getLogger().info("Credits: Plugin created by ExampleDev & GitHub AI");
        getLogger().info("Death-Ban System is active!");
        getLogger().info("Full Moon Revival is available!");
        getLogger().info("Indestructible glowing heads with mystical powers!");
        getLogger().info("=".repeat(50));
        
        getLogger().info("Event listeners successfully registered!");
        getLogger().info("PlayerDeathListener: ACTIVE");
        getLogger().info("HeadPlaceListener: ACTIVE");
        getLogger().info("ChatListener: ACTIVE - Moon phase available via chat!");
        getLogger().info("HeadProtectionListener: ACTIVE - Player heads are protected!");
        getLogger().info("DeathBanPlugin successfully activated!");
        getLogger().info("Version: " + getDescription().getVersion());
        getLogger().info("Death-Ban System is active!");
        getLogger().info("Full Moon Revival is available!");
        getLogger().info("The plugin works completely via events - no commands required!");
    }
    
    /**
     * Called by the server when the plugin is disabled, including at shutdown.
     */
    @Override
    public void onDisable() {
        // Speichere alle Daten
        if (banManager != null) {
            // The null check covers an onEnable that failed before the BanManager was assigned, so
            // saving is skipped instead of throwing.
            banManager.saveData();
        }
        
        getLogger().info("DeathBanPlugin has been deactivated!");
    }
    
    /**
     * Singleton-Methode für globalen Zugriff auf die Plugin-Instanz
     */
    public static DeathBanPlugin getInstance() {
        // Returns null if called before onEnable has run.
        return instance;
    }
    
    /**
     * Getter für BanManager
     */
    public BanManager getBanManager() {
        // Returns the same object that the listeners and DeathBanCommand were given during
        // onEnable.
        return banManager;
    }
    
    /**
     * Getter für ConfigManager
     */
    public ConfigManager getConfigManager() {
        return configManager;
    }
}
