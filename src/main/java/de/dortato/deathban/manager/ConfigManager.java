/*
 * Wraps the plugin's config.yml. loadConfig copies the bundled default file if none exists,
 * reloads it from disk, and registers in-code defaults for the message and setting keys. It then
 * writes any missing keys back while keeping the user's edits. The getters prefix keys with
 * "messages." or "settings." and return a fixed fallback when a key is absent. loadConfig or
 * reloadConfig must run before any getter, since config stays null until then.
 */
package de.dortato.deathban.manager;

import de.dortato.deathban.DeathBanPlugin;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Verwaltet die Konfiguration des Plugins
 */
public class ConfigManager {

    private final DeathBanPlugin plugin;
    /**
     * Stays null until loadConfig or reloadConfig runs.
     */
    private FileConfiguration config;

    public ConfigManager(DeathBanPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Lädt die Konfiguration
     */
    public void loadConfig() {
        plugin.saveDefaultConfig();
        plugin.reloadConfig();
        config = plugin.getConfig();

        // Setze Standard-Werte falls nicht vorhanden
        config.addDefault("messages.death_ban",
            "§c§lDU BIST GESTORBEN!\n\n" +
            "§7Du wurdest vom Server gebannt.\n" +
            "§7Dein Kopf wurde gedroppt.\n\n" +
            "§e§lWiederbelebung möglich!\n" +
            "§7Jemand kann dich bei Nacht und Vollmond\n" +
            "§7durch das Platzieren deines Kopfes wiederbeleben.");

        config.addDefault("messages.revival_success",
            "§a§l{player} wurde erfolgreich wiederbelebt!");

        config.addDefault("messages.revival_fail_time",
            "§c§lWiederbelebung fehlgeschlagen!\n" +
            "§7Du kannst Spieler nur bei Nacht und Vollmond wiederbeleben!");

        config.addDefault("messages.revival_fail_not_banned",
            "§c§lDieser Spieler ist nicht gebannt!");

        config.addDefault("messages.no_permission",
            "§cDu hast keine Berechtigung für diesen Befehl!");

        config.addDefault("messages.player_not_found",
            "§cSpieler nicht gefunden!");

        config.addDefault("messages.player_not_banned",
            "§cDieser Spieler ist nicht gebannt!");

        config.addDefault("messages.unban_success",
            "§a{player} wurde erfolgreich entbannt!");

        config.addDefault("messages.config_reloaded",
            "§aKonfiguration wurde neu geladen!");

        // Plugin-Einstellungen
        config.addDefault("settings.drop_head_on_death", true);
        config.addDefault("settings.bypass_permission", "deathban.bypass");
        config.addDefault("settings.broadcast_revival", true);
        config.addDefault("settings.broadcast_death_ban", true);

        // With copyDefaults on, saveConfig writes every registered default whose key is missing
        // from the file.
        config.options().copyDefaults(true);
        plugin.saveConfig();
    }

    /**
     * Gibt eine Nachricht aus der Konfiguration zurück
     */
    public String getMessage(String key) {
        // For example, getMessage("foo") with no such key returns "§cNachricht nicht gefunden:
        // foo".
        return config.getString("messages." + key, "§cNachricht nicht gefunden: " + key);
    }

    /**
     * Gibt eine Nachricht mit Platzhaltern zurück
     */
    public String getMessage(String key, String placeholder, String value) {
        String message = getMessage(key);
        // Every occurrence is replaced. For example, ("unban_success", "player", "Steve") gives
        // "§aSteve wurde erfolgreich entbannt!".
        return message.replace("{" + placeholder + "}", value);
    }

    /**
     * Gibt eine Boolean-Einstellung zurück
     */
    public boolean getBoolean(String key) {
        // A missing or non-boolean value reads as false.
        return config.getBoolean("settings." + key, false);
    }

    /**
     * Gibt einen String-Wert zurück
     */
    public String getString(String key) {
        // A missing value reads as an empty string.
        return config.getString("settings." + key, "");
    }

    /**
     * Lädt die Konfiguration neu
     */
    public void reloadConfig() {
        // Unlike loadConfig, this neither registers the in-code defaults again nor saves. The
        // reference is fetched again so the getters read the reloaded values.
        plugin.reloadConfig();
        this.config = plugin.getConfig();
    }
}
