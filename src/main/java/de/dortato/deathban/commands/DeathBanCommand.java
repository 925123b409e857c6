/*
 * Implements the /deathban command and its tab completion. The constructor caches the plugin's two
 * managers, so it must run after onEnable has assigned them. onCommand lowercases the first
 * argument and dispatches it to one handler per subcommand. Every path returns true, so Bukkit
 * never prints the plugin.yml usage text. The reload, unban and list handlers check the
 * deathban.admin permission first and take their replies from ConfigManager message keys. The
 * mooninfo handler queries MoonPhaseUtil for the sender's own world.
 */
package de.dortato.deathban.commands;

import de.dortato.deathban.DeathBanPlugin;
import de.dortato.deathban.manager.BanManager;
import de.dortato.deathban.manager.ConfigManager;
import de.dortato.deathban.utils.MoonPhaseUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Deathban Command
 * 
 * Verwaltet das Todesbann-System
 * 
 * Unterstützte Befehle:
 * - /deathban reload - Plugin-Konfiguration neu laden
 * - /deathban unban <spieler> - Spieler entbannen
 * - /deathban list - Gebannte Spieler anzeigen
 * - /deathban info - Plugin-Informationen
 */
public class DeathBanCommand implements CommandExecutor, TabCompleter {

    private final DeathBanPlugin plugin;
    /**
     * Captured once at construction; a reload calls into these same objects rather than fetching
     * new ones.
     */
    private final BanManager banManager;
    private final ConfigManager configManager;

    /**
     * Must be created after DeathBanPlugin.onEnable has assigned its managers, otherwise both
     * cached fields would hold null.
     */
    public DeathBanCommand(DeathBanPlugin plugin) {
        this.plugin = plugin;
        this.banManager = plugin.getBanManager();
        this.configManager = plugin.getConfigManager();
    }

    /**
     * With no arguments the help text is shown. The first argument is matched case-insensitively,
     * so "/deathban LIST" reaches handleList.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        switch (args[0].toLowerCase()) {
            case "reload":
                return handleReload(sender);
            case "unban":
                return handleUnban(sender, args);
            case "list":
                return handleList(sender);
            case "info":
                return handleInfo(sender);
            case "mooninfo":
                return handleMoonInfo(sender);
            case "help":
                sendHelp(sender);
                return true;
            default:
                // Unrecognised subcommands still return true, so the sender gets only this message
                // and not Bukkit's usage line.
                sender.sendMessage("§cUnbekannter Befehl! Nutze §f/deathban help §cfür Hilfe.");
                return true;
        }
    }

    /**
     * Behandelt den reload-Befehl
     */
    private boolean handleReload(CommandSender sender) {
        // The permission check comes before any work, so a non-admin cannot trigger a reload.
        if (!sender.hasPermission("deathban.admin")) {
            sender.sendMessage(configManager.getMessage("no_permission"));
            return true;
        }

        // The configuration is reloaded first and the ban data after it, so loadData runs with the
        // freshly read configuration.
        configManager.reloadConfig();
        banManager.loadData();
        
        sender.sendMessage(configManager.getMessage("config_reloaded"));
        plugin.getLogger().info("Konfiguration wurde von " + sender.getName() + " neu geladen!");
        return true;
    }

    /**
     * Behandelt den unban-Befehl
     */
    private boolean handleUnban(CommandSender sender, String[] args) {
        if (!sender.hasPermission("deathban.admin")) {
            sender.sendMessage(configManager.getMessage("no_permission"));
            return true;
        }

        if (args.length < 2) {
            sender.sendMessage("§cBenutzung: §f/deathban unban <Spieler>");
            return true;
        }

        // Only args[1] is used as the name, exactly as typed; any further arguments are ignored.
        String playerName = args[1];
        
        // Prüfe ob Spieler gebannt ist
        if (!banManager.isPlayerBanned(playerName)) {
            sender.sendMessage(configManager.getMessage("player_not_banned"));
            return true;
        }

        // Entbanne Spieler
        boolean success = banManager.unbanPlayer(playerName);
        if (success) {
            // The extra pair "player" and playerName is passed to getMessage along with the
            // unban_success key.
            sender.sendMessage(configManager.getMessage("unban_success", "player", playerName));
            
            // Benachrichtige alle Online-Spieler
            String broadcastMessage = "§a§l⚡ §e" + playerName + " §7wurde von §e" + sender.getName() + " §7begnadigt! §a⚡";
            // The broadcast goes to every online player and names both the pardoned player and the
            // sender.
            Bukkit.broadcastMessage(broadcastMessage);
            
            plugin.getLogger().info("Spieler " + playerName + " wurde von " + sender.getName() + " entbannt!");
        } else {
            sender.sendMessage("§cFehler beim Entbannen von " + playerName + "!");
        }
        
        return true;
    }

    /**
     * Behandelt den list-Befehl
     */
    private boolean handleList(CommandSender sender) {
        if (!sender.hasPermission("deathban.admin")) {
            sender.sendMessage(configManager.getMessage("no_permission"));
            return true;
        }

        // The ban list is keyed by UUID; names are looked up per entry through getPlayerName.
        Set<UUID> bannedPlayers = banManager.getBannedPlayers();
        
        if (bannedPlayers.isEmpty()) {
            sender.sendMessage("§aAktuell sind keine Spieler durch das DeathBan-System gebannt.");
            return true;
        }

        sender.sendMessage("§6§l=== GEBANNTE SPIELER ===");
        sender.sendMessage("§7Anzahl: §e" + bannedPlayers.size());
        sender.sendMessage("");

        // Starts at 1 so the printed list is numbered 1, 2, 3 and so on.
        int count = 1;
        for (UUID uuid : bannedPlayers) {
            String playerName = banManager.getPlayerName(uuid);
            // A UUID's string form begins with an 8-character hex group, so substring(0, 8) shows
            // only that group, e.g. "123e4567-e89b-..." becomes "123e4567...".
            sender.sendMessage("§7" + count + ". §e" + playerName + " §8(" + uuid.toString().substring(0, 8) + "...)");
            count++;
        }
        
        sender.sendMessage("");
        sender.sendMessage("§7Nutze §f/deathban unban <Spieler> §7zum Entbannen.");
        
        return true;
    }

    /**
     * Behandelt den info-Befehl
     */
    private boolean handleInfo(CommandSender sender) {
        // No permission check here: every sender may view the info.
        sender.sendMessage("§6§l=== DEATHBAN PLUGIN INFO ===");
        sender.sendMessage("§7Version: §e" + plugin.getDescription().getVersion());
        // Uses the first entry of the authors list declared in plugin.yml.
        sender.sendMessage("§7Autor: §e" + plugin.getDescription().getAuthors().get(0));
        sender.sendMessage("");
        sender.sendMessage("§7Funktionen:");
        sender.sendMessage("§8• §7Spieler werden beim Tod automatisch gebannt");
        sender.sendMessage("§8• §7Spieler-Köpfe werden beim Tod gedroppt");
        sender.sendMessage("§8• §7Wiederbelebung bei Nacht + Vollmond durch Kopf-Platzierung");
        sender.sendMessage("");
        sender.sendMessage("§7Gebannte Spieler: §e" + banManager.getBannedPlayers().size());
        
        return true;
    }

    /**
     * Behandelt den mooninfo-Befehl
     */
    private boolean handleMoonInfo(CommandSender sender) {
        // Only players have a world to query, so console senders get the refusal in the else
        // branch.
        if (sender instanceof Player) {
            Player player = (Player) sender;
            
            sender.sendMessage("§6§l=== MOND & ZEIT INFO ===");
            sender.sendMessage("§7Aktuelle Zeit: §f" + MoonPhaseUtil.getTimeString(player.getWorld()));
            sender.sendMessage("§7Mondphase: §f" + MoonPhaseUtil.getMoonPhase(player.getWorld()));
            sender.sendMessage("");
            
            boolean isNight = MoonPhaseUtil.isNight(player.getWorld());
            boolean isFullMoon = MoonPhaseUtil.isFullMoon(player.getWorld());
            // The revival verdict comes from isNightAndFullMoon itself, not from combining the two
            // flags above.
            boolean canRevive = MoonPhaseUtil.isNightAndFullMoon(player.getWorld());
            
            sender.sendMessage("§7Ist Nacht: " + (isNight ? "§a✓ Ja" : "§c✗ Nein"));
            sender.sendMessage("§7Ist Vollmond: " + (isFullMoon ? "§a✓ Ja" : "§c✗ Nein"));
            sender.sendMessage("");
            sender.sendMessage("§7Wiederbelebung möglich: " + (canRevive ? "§a§l✓ JA" : "§c§l✗ NEIN"));
            
            // Wait times appear only when revival is impossible, and both lines can appear
            // together.
            if (!canRevive) {
                sender.sendMessage("");
                if (!isNight) {
                    long ticksUntilNight = MoonPhaseUtil.getTicksUntilNight(player.getWorld());
                    // Integer division by 1200 (20 ticks per second times 60 seconds) truncates,
                    // e.g. 5000 ticks gives 4 minutes and 1199 ticks gives 0.
                    long minutesUntilNight = ticksUntilNight / 1200; // ~20 Ticks pro Sekunde, 60 Sekunden pro Minute
                    sender.sendMessage("§7Nacht beginnt in: §e" + minutesUntilNight + " Minuten");
                }
                if (!isFullMoon) {
                    long ticksUntilFullMoon = MoonPhaseUtil.getTicksUntilFullMoon(player.getWorld());
                    // Also truncates: 47999 ticks gives 1 day, and anything under 24000 shows 0
                    // days.
                    long daysUntilFullMoon = ticksUntilFullMoon / 24000; // 24000 Ticks = 1 Tag
                    sender.sendMessage("§7Vollmond in: §e" + daysUntilFullMoon + " Tagen");
                }
            }
            
            return true;
        } else {
            sender.sendMessage("§cDieser Befehl kann nur von Spielern ausgeführt werden!");
            return true;
        }
    }

    /**
     * Zeigt die Hilfe an
     */
    private void sendHelp(CommandSender sender) {
        sender.sendMessage("§6§l=== DEATHBAN PLUGIN BEFEHLE ===");
        sender.sendMessage("§e/deathban help §8- §7Zeigt diese Hilfe");
        sender.sendMessage("§e/deathban info §8- §7Plugin Informationen");
        sender.sendMessage("§e/deathban mooninfo §8- §7Mond & Zeit Informationen");
        
        // The admin subcommands are listed only to senders holding deathban.admin, mirroring the
        // checks in the handlers.
        if (sender.hasPermission("deathban.admin")) {
            sender.sendMessage("");
            sender.sendMessage("§c§lADMIN BEFEHLE:");
            sender.sendMessage("§e/deathban reload §8- §7Konfiguration neu laden");
            sender.sendMessage("§e/deathban unban <Spieler> §8- §7Spieler entbannen");
            sender.sendMessage("§e/deathban list §8- §7Gebannte Spieler auflisten");
        }
        
        sender.sendMessage("");
        sender.sendMessage("§7§oWiederbelebung: Platziere den Kopf eines gebannten");
        sender.sendMessage("§7§oSpielers bei Nacht und Vollmond, um ihn wiederzubeleben!");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        
        if (args.length == 1) {
            // Non-admins see only the three public subcommands; admins get a replacement list that
            // adds reload, unban and list.
            List<String> commands = Arrays.asList("help", "info", "mooninfo");
            
            if (sender.hasPermission("deathban.admin")) {
                commands = Arrays.asList("help", "info", "mooninfo", "reload", "unban", "list");
            }
            
            for (String cmd : commands) {
                // Case-insensitive prefix match, e.g. "RE" suggests "reload". An empty argument
                // matches every entry.
                if (cmd.toLowerCase().startsWith(args[0].toLowerCase())) {
                    completions.add(cmd);
                }
            }
        } else if (args.length == 2 && args[0].equalsIgnoreCase("unban") && sender.hasPermission("deathban.admin")) {
            // Tab-Completion für gebannte Spieler
            for (UUID uuid : banManager.getBannedPlayers()) {
                // Suggests names of banned players only, taken from the BanManager. Entries whose
                // name lookup returns null are skipped.
                String playerName = banManager.getPlayerName(uuid);
                if (playerName != null && playerName.toLowerCase().startsWith(args[1].toLowerCase())) {
                    completions.add(playerName);
                }
            }
        }
        
        return completions;
    }
}
