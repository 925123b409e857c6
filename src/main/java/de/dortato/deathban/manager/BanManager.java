/*
 * Keeps the set of death-banned players as a map from UUID to name, stored in banned_players.yml
 * in the plugin data folder and mirrored in the server's name-based ban list. The in-memory map is
 * what every query reads. loadData rebuilds it from the file. Each ban or unban changes the map
 * first and then calls saveData, which rewrites the whole "banned" section. banPlayer also adds a
 * permanent name ban and schedules a kick one tick later, and the unban methods pardon the name.
 * The head helpers build a fire-resistant player head that records its owner, and read that
 * owner's UUID back from a head.
 */
package de.dortato.deathban.manager;

import de.dortato.deathban.DeathBanPlugin;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Verwaltet gebannte Spieler und deren Daten
 */
public class BanManager {

    private final DeathBanPlugin plugin;
    private final File dataFile;
    private FileConfiguration dataConfig;
    /**
     * Values are the names stored at ban time. Names are not keys, so every lookup by name scans
     * the values and takes the first case-insensitive match.
     */
    private final Map<UUID, String> bannedPlayers = new HashMap<>(); // UUID -> Player Name

    /**
     * Loading runs here, so the file exists and the map is filled before any other method is
     * called.
     */
    public BanManager(DeathBanPlugin plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "banned_players.yml");
        loadData();
    }

    /**
     * Lädt die gebannten Spielerdaten aus der Konfigurationsdatei
     */
    public void loadData() {
        // On first run this creates the parent folders and an empty file. An IOException is only
        // logged, and loading goes on with whatever the file holds.
        if (!dataFile.exists()) {
            try {
                dataFile.getParentFile().mkdirs();
                dataFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Konnte banned_players.yml nicht erstellen: " + e.getMessage());
            }
        }

        dataConfig = YamlConfiguration.loadConfiguration(dataFile);
        // Clearing before refilling makes this a full reload, so a UUID removed from the file also
        // disappears from memory.
        bannedPlayers.clear();

        // Lade Daten aus der Datei
        if (dataConfig.contains("banned")) {
            ConfigurationSection bannedSection = dataConfig.getConfigurationSection("banned");
            if (bannedSection != null) {
                // getKeys(false) returns only the direct children, which are the UUID strings, not
                // their name or banned_at subkeys. A key that is not a valid UUID makes
                // UUID.fromString throw, and nothing here catches it.
                for (String uuidString : bannedSection.getKeys(false)) {
                    UUID uuid = UUID.fromString(uuidString);
                    // Each entry is read from the path banned.<uuid>.name; for example, key
                    // "abc-..." is read from "banned.abc-....name".
                    String playerName = dataConfig.getString("banned." + uuidString + ".name");
                    bannedPlayers.put(uuid, playerName);
                }
            }
        }

        plugin.getLogger().info("Geladene gebannte Spieler: " + bannedPlayers.size());
    }

    /**
     * Speichert die Daten in der Konfigurationsdatei
     */
    public void saveData() {
        // The file is rebuilt from the map rather than patched, so this must run after every
        // change to the map for the two to match.
        try {
            // The old section still holds each ban's first banned_at after it is cleared.
            ConfigurationSection previous = dataConfig.getConfigurationSection("banned");
            // Lösche die alte Sektion
            dataConfig.set("banned", null);

            // Speichere alle gebannten Spieler
            for (Map.Entry<UUID, String> entry : bannedPlayers.entrySet()) {
                String uuidString = entry.getKey().toString();
                dataConfig.set("banned." + uuidString + ".name", entry.getValue());
                // Only a new entry gets the current time; older ones keep theirs. loadData
                // never reads this field.
                long bannedAt = System.currentTimeMillis();
                // For example, a UUID whose earlier entry holds banned_at 5000 is written back
                // with 5000. A UUID absent from the previous section falls through to the getLong
                // default and gets the current millis.
                dataConfig.set("banned." + uuidString + ".banned_at",
                        previous != null ? previous.getLong(uuidString + ".banned_at", bannedAt) : bannedAt);
            }

            // A failed save is only logged. The map keeps its change, so memory and file differ
            // until the next successful save.
            dataConfig.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Konnte banned_players.yml nicht speichern: " + e.getMessage());
        }
    }

    /**
     * Bannt einen Spieler
     */
    public void banPlayer(Player player, String reason) {
        // The steps run in this order: map, then file, then server ban list, then kick. The ban is
        // therefore recorded even if a later step fails.
        UUID playerUUID = player.getUniqueId();
        String playerName = player.getName();

        try {
            Bukkit.getLogger().info("[DeathBanPlugin] Starting ban process for: " + playerName + " (" + playerUUID + ")");

            // Füge Spieler zur Liste hinzu
            bannedPlayers.put(playerUUID, playerName);
            Bukkit.getLogger().info("[DeathBanPlugin] Player added to banned_players list: " + playerName);

            // Speichere Daten
            saveData();
            Bukkit.getLogger().info("[DeathBanPlugin] Data saved to file");

            // Bannt den Spieler im Minecraft-Ban-System
            try {
                // The ban is keyed by name. A null expiry makes it permanent, and "DeathBanPlugin"
                // is recorded as its source.
                BanList banList = Bukkit.getBanList(BanList.Type.NAME);
                banList.addBan(playerName, reason, (Date) null, "DeathBanPlugin");
                Bukkit.getLogger().info("[DeathBanPlugin] Minecraft ban system: Ban added for " + playerName);

                // Überprüfe, ob der Ban erfolgreich hinzugefügt wurde
                if (banList.isBanned(playerName)) {
                    Bukkit.getLogger().info("[DeathBanPlugin] Ban verified in Minecraft ban list!");
                } else {
                    Bukkit.getLogger().severe("[DeathBanPlugin] WARNING: Ban not found in Minecraft ban list!");
                }
            } catch (Exception e) {
                // This step has its own catch, so a ban-list failure does not stop the kick below.
                Bukkit.getLogger().severe("[DeathBanPlugin] ERROR in Minecraft ban system: " + e.getMessage());
                e.printStackTrace();
            }

            // Kicke den Spieler
            try {
                // § codes set colour and style. The reason is inserted as given.
                String kickMessage = "§c§lYOU HAVE DIED!\n\n" +
                        "§7You have been banned from the server.\n" +
                        "§7Reason: §f" + reason + "\n\n" +
                        "§e§lREVIVAL POSSIBLE!\n" +
                        "§7Someone can revive you during night and full moon\n" +
                        "§7by placing your head.";

                // Verzögere den Kick um einen Tick
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    // The kick runs one tick (1L) later, so the player may have left by then. That
                    // case is skipped, and the name ban still applies.
                    if (player.isOnline()) {
                        player.kickPlayer(kickMessage);
                        Bukkit.getLogger().info("[DeathBanPlugin] Player successfully kicked: " + playerName);
                    }
                }, 1L);
            } catch (Exception e) {
                Bukkit.getLogger().severe("[DeathBanPlugin] ERROR kicking player: " + e.getMessage());
                e.printStackTrace();
            }

            // This is logged even when an inner step failed, because those errors were caught
            // above.
            Bukkit.getLogger().info("[DeathBanPlugin] Ban process successfully completed for: " + playerName);

        } catch (Exception e) {
            // This catches failures from the map and file steps. The ban-list and kick steps
            // handle their own exceptions.
            Bukkit.getLogger().severe("[DeathBanPlugin] CRITICAL ERROR in ban process: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Entbannt einen Spieler
     */
    public boolean unbanPlayer(String playerName) {
        // Finde Spieler nach Namen
        for (Map.Entry<UUID, String> entry : bannedPlayers.entrySet()) {
            // Removing from the map inside the loop is fine only because the method returns right
            // after, so the iterator is never advanced again.
            if (entry.getValue().equalsIgnoreCase(playerName)) {
                UUID playerUUID = entry.getKey();

                // Entferne Spieler aus der Liste
                bannedPlayers.remove(playerUUID);

                // Entbannt im Minecraft-Ban-System
                BanList banList = Bukkit.getBanList(BanList.Type.NAME);
                // The pardon uses the name exactly as passed in, which may differ in case from the
                // stored name.
                banList.pardon(playerName);

                plugin.getLogger().info("Spieler " + playerName + " wurde entbannt!");
                saveData();
                return true;
            }
        }
        // False means no stored name matched. In that case neither the map nor the ban list nor
        // the file is touched.
        return false;
    }

    /**
     * Entbannt einen Spieler mit UUID
     */
    public boolean unbanPlayer(UUID playerUUID) {
        if (bannedPlayers.containsKey(playerUUID)) {
            String playerName = bannedPlayers.get(playerUUID);
            // The UUID is turned into its stored name and passed to the name overload, which does
            // the removal, pardon and save.
            return unbanPlayer(playerName);
        }
        return false;
    }

    /**
     * Überprüft, ob ein Spieler gebannt ist
     */
    public boolean isPlayerBanned(UUID playerUUID) {
        // This is a direct key lookup, unlike the name overload, which scans every value.
        return bannedPlayers.containsKey(playerUUID);
    }

    /**
     * Überprüft, ob ein Spieler nach Namen gebannt ist
     */
    public boolean isPlayerBanned(String playerName) {
        for (String name : bannedPlayers.values()) {
            if (name.equalsIgnoreCase(playerName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gibt alle gebannten Spieler zurück
     */
    public Set<UUID> getBannedPlayers() {
        // Callers get a copy, so changing it or iterating it is not affected by later bans or
        // unbans.
        return new HashSet<>(bannedPlayers.keySet());
    }

    /**
     * Gibt den Namen eines gebannten Spielers zurück
     */
    public String getPlayerName(UUID playerUUID) {
        // Returns null for a UUID that is not banned.
        return bannedPlayers.get(playerUUID);
    }

    /**
     * Erstellt einen feuerfesten Spielerkopf für Wiederbelebungszwecke
     */
    public ItemStack createPlayerHead(Player player) {
        try {
            Bukkit.getLogger().info("[DeathBanPlugin] Creating indestructible player head for: " + player.getName());
            ItemStack head = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) head.getItemMeta();
            if (meta != null) {
                // The owner recorded here is what getPlayerUUIDFromHead reads back.
                meta.setOwningPlayer(player);
                meta.setDisplayName("§6§l" + player.getName() + "'s Head §7§o(Indestructible)");
                // Mache Kopf feuerbeständig (wie Netherite)
                meta.setFireResistant(true);
                meta.setLore(Arrays.asList(
                    "§7This head belongs to §e" + player.getName(),
                    "§7Place it during §9Night §7and §eFull Moon§7,",
                    "§7to revive the player!",
                    "",
                    "§6§l⚡ INDESTRUCTIBLE ⚡",
                    "§7§oLike Netherite - immune to fire & lava!",
                    "§7§oProtected by mystical forces..."
                ));
                // getItemMeta hands out a copy, so the changes only reach the item once it is set
                // back.
                head.setItemMeta(meta);
                Bukkit.getLogger().info("[DeathBanPlugin] Indestructible player head successfully created for: " + player.getName());
                return head;
            } else {
                // A null meta falls through to the fallback head below.
                Bukkit.getLogger().warning("[DeathBanPlugin] SkullMeta is null for player: " + player.getName());
            }
        } catch (Exception e) {
            Bukkit.getLogger().severe("[DeathBanPlugin] Error creating player head: " + e.getMessage());
            e.printStackTrace();
        }

        // Fallback: Erstelle Standard-Kopf wenn Spezial-Kopf fehlschlägt
        ItemStack fallbackHead = new ItemStack(Material.PLAYER_HEAD);
        // The fallback head records no owner, so getPlayerUUIDFromHead returns null for it.
        try {
            SkullMeta fallbackMeta = (SkullMeta) fallbackHead.getItemMeta();
            if (fallbackMeta != null) {
                fallbackMeta.setFireResistant(true);
                fallbackHead.setItemMeta(fallbackMeta);
            }
        } catch (Exception e) {
            Bukkit.getLogger().warning("[DeathBanPlugin] Could not make fallback head fire resistant: " + e.getMessage());
        }
        return fallbackHead;
    }

    /**
     * Gibt die UUID des Besitzers eines Spielerkopfes zurück
     */
    public UUID getPlayerUUIDFromHead(ItemStack head) {
        // Any item other than a player head gives null.
        if (head.getType() != Material.PLAYER_HEAD) {
            return null;
        }

        SkullMeta meta = (SkullMeta) head.getItemMeta();
        // Returns null when the meta is missing or no owner was recorded.
        if (meta != null && meta.getOwningPlayer() != null) {
            OfflinePlayer owningPlayer = meta.getOwningPlayer();
            if (owningPlayer != null) { // Sicherer Zugriff
                return owningPlayer.getUniqueId();
            }
        }

        return null;
    }
}
