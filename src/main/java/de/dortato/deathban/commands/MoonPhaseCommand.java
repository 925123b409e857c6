/*
 * Handles the /moon command for players by printing the time, the moon phase, whether revival is
 * currently possible, and how long to wait otherwise. All values come from MoonPhaseUtil for the
 * player's current world. Tick counts are turned into fractional minutes, and formatTime picks
 * minutes or hours for display. Any exception thrown while gathering or printing is caught and
 * reported back to the player. The class keeps no state, so one instance can serve every call.
 */
package de.dortato.deathban.commands;

import de.dortato.deathban.utils.MoonPhaseUtil;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Command-Klasse für den /moon Befehl
 * 
 * Zeigt Spielern die aktuelle Mondphase und Zeit an,
 * damit sie wissen, ob eine Wiederbelebung möglich ist.
 */
public class MoonPhaseCommand implements CommandExecutor {
    
    /**
     * Console senders are refused; every path returns true, so no usage text is shown.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Nur Spieler können diesen Befehl verwenden
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "Dieser Befehl kann nur von Spielern ausgeführt werden!");
            return true;
        }
        
        Player player = (Player) sender;
        
        // Any exception from the MoonPhaseUtil calls or from sending messages ends the output
        // early. The player sees the exception message and the stack trace goes to standard error.
        try {
            // Sammle alle Informationen
            String moonPhase = MoonPhaseUtil.getMoonPhase(player.getWorld());
            String timeString = MoonPhaseUtil.getTimeString(player.getWorld());
            boolean isNight = MoonPhaseUtil.isNight(player.getWorld());
            boolean isFullMoon = MoonPhaseUtil.isFullMoon(player.getWorld());
            boolean canRevive = MoonPhaseUtil.isNightAndFullMoon(player.getWorld());
            
            // Both wait times are computed up front, even when the branches below use neither of
            // them.
            long ticksUntilFullMoon = MoonPhaseUtil.getTicksUntilFullMoon(player.getWorld());
            long ticksUntilNight = MoonPhaseUtil.getTicksUntilNight(player.getWorld());
            
            // Konvertiere Ticks in Minuten
            double minutesUntilFullMoon = ticksUntilFullMoon / 20.0 / 60.0;
            double minutesUntilNight = ticksUntilNight / 20.0 / 60.0;
            
            // Erstelle die Ausgabe
            player.sendMessage(ChatColor.GOLD + "═══════════════════════════════════════");
            player.sendMessage(ChatColor.YELLOW + "🌙 " + ChatColor.BOLD + "MONDPHASE & ZEIT" + ChatColor.RESET);
            player.sendMessage(ChatColor.GOLD + "═══════════════════════════════════════");
            
            // Zeit anzeigen
            ChatColor timeColor = isNight ? ChatColor.DARK_BLUE : ChatColor.YELLOW;
            player.sendMessage(ChatColor.WHITE + "⏰ Zeit: " + timeColor + timeString);
            
            // Mondphase anzeigen
            ChatColor moonColor = isFullMoon ? ChatColor.GOLD : ChatColor.GRAY;
            // A full moon always shows the full-moon emoji; otherwise the emoji is looked up from
            // the phase name.
            String moonEmoji = isFullMoon ? "🌕" : getMoonEmoji(moonPhase);
            player.sendMessage(ChatColor.WHITE + "🌙 Mondphase: " + moonColor + moonEmoji + " " + moonPhase);
            
            player.sendMessage(ChatColor.GOLD + "───────────────────────────────────────");
            
            // Wiederbelebungs-Status
            if (canRevive) {
                player.sendMessage(ChatColor.GREEN + "✅ " + ChatColor.BOLD + "WIEDERBELEBUNG MÖGLICH!");
                player.sendMessage(ChatColor.GREEN + "   Platziere jetzt einen Spieler-Kopf!");
            } else {
                player.sendMessage(ChatColor.RED + "❌ " + ChatColor.BOLD + "Wiederbelebung nicht möglich");
                
                // Zeige Wartezeit
                if (!isNight && !isFullMoon) {
                    player.sendMessage(ChatColor.YELLOW + "   Warte auf: " + ChatColor.AQUA + "Nacht + Vollmond");
                    player.sendMessage(ChatColor.GRAY + "   Nacht in: " + formatTime(minutesUntilNight));
                    player.sendMessage(ChatColor.GRAY + "   Vollmond in: " + formatTime(minutesUntilFullMoon));
                } else if (!isNight) {
                    player.sendMessage(ChatColor.YELLOW + "   Warte auf: " + ChatColor.AQUA + "Nacht");
                    player.sendMessage(ChatColor.GRAY + "   Nacht in: " + formatTime(minutesUntilNight));
                } else if (!isFullMoon) {
                    player.sendMessage(ChatColor.YELLOW + "   Warte auf: " + ChatColor.AQUA + "Vollmond");
                    player.sendMessage(ChatColor.GRAY + "   Vollmond in: " + formatTime(minutesUntilFullMoon));
                }
            }
            
            player.sendMessage(ChatColor.GOLD + "═══════════════════════════════════════");
            
            // Hilfreiche Tipps
            if (!canRevive) {
                player.sendMessage(ChatColor.DARK_GRAY + "💡 Tipp: Verwende " + ChatColor.WHITE + "/moon " + ChatColor.DARK_GRAY + "um die Mondphase zu überprüfen");
            }
            
        } catch (Exception e) {
            player.sendMessage(ChatColor.RED + "Fehler beim Abrufen der Mondphase: " + e.getMessage());
            e.printStackTrace();
        }
        
        return true;
    }
    
    /**
     * Gibt ein passendes Emoji für die Mondphase zurück
     */
    private String getMoonEmoji(String moonPhase) {
        // Matches the exact English phase names as case-sensitive strings; any other text falls
        // through to the generic moon emoji.
        switch (moonPhase) {
            case "New Moon":
                return "🌑";
            case "Waxing Crescent":
                return "🌒";
            case "First Quarter":
                return "🌓";
            case "Waxing Gibbous":
                return "🌔";
            case "Full Moon":
                return "🌕";
            case "Waning Gibbous":
                return "🌖";
            case "Last Quarter":
                return "🌗";
            case "Waning Crescent":
                return "🌘";
            default:
                return "🌙";
        }
    }
    
    /**
     * Formatiert Zeit in Minuten zu einem lesbaren String
     */
    private String formatTime(double minutes) {
        // Under 1 minute returns fixed text, under 60 shows minutes with one decimal, and
        // otherwise hours, e.g. 90 minutes gives "1.5 Stunden". String.format uses the default
        // locale, so the decimal separator may be a comma.
        if (minutes < 1) {
            return "weniger als 1 Minute";
        } else if (minutes < 60) {
            return String.format("%.1f Minuten", minutes);
        } else {
            double hours = minutes / 60;
            return String.format("%.1f Stunden", hours);
        }
    }
}
