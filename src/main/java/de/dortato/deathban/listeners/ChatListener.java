/*
 * Catches chat lines that are exactly one of six keywords, ignoring case, hides them from chat and
 * sends the speaker a private time and moon-phase report instead. The report uses values read once
 * from MoonPhaseUtil for the player's world. Tick counts become minutes and then readable text
 * through formatTime. getMoonEmoji picks a symbol for a phase that is not full. An exception while
 * building the report is shown to the player.
 */
package de.dortato.deathban.listeners;

import de.dortato.deathban.utils.MoonPhaseUtil;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatListener implements Listener {

    /**
     * Matching is exact after lowercasing, with no trimming: 'MOON' triggers the report, but 'moon
     * ' or 'the moon' stays normal chat.
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        String message = event.getMessage().toLowerCase();
        Player player = event.getPlayer();

        // Check for moon phase triggers
        if (message.equals("moon") ||
            message.equals("moonphase") ||
            message.equals("fullmoon") ||
            message.equals("?moon") ||
            message.equals("time") ||
            message.equals("revival")) {

            // Cancel the original message
            event.setCancelled(true);

            // Show moon phase info
            showMoonPhaseInfo(player);
        }
    }

    /**
     * All seven values are read before any line is sent, so a failing utility call sends only the
     * error message, not part of the report.
     */
    private void showMoonPhaseInfo(Player player) {
        try {
            String moonPhase = MoonPhaseUtil.getMoonPhase(player.getWorld());
            String timeString = MoonPhaseUtil.getTimeString(player.getWorld());
            boolean isNight = MoonPhaseUtil.isNight(player.getWorld());
            boolean isFullMoon = MoonPhaseUtil.isFullMoon(player.getWorld());
            boolean canRevive = MoonPhaseUtil.isNightAndFullMoon(player.getWorld());
            long ticksUntilFullMoon = MoonPhaseUtil.getTicksUntilFullMoon(player.getWorld());
            long ticksUntilNight = MoonPhaseUtil.getTicksUntilNight(player.getWorld());

            // Convert ticks to minutes (20 ticks = 1 second, 1200 ticks = 1 minute)
            double minutesUntilFullMoon = ticksUntilFullMoon / 20.0 / 60.0;
            // Example: 24000 ticks / 20 / 60 = 20.0 minutes; 600 ticks = 0.5 minutes, which
            // formatTime shows as 'less than 1 minute'.
            double minutesUntilNight = ticksUntilNight / 20.0 / 60.0;

            // Send formatted message
            player.sendMessage(ChatColor.GOLD + "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
            player.sendMessage(ChatColor.YELLOW + "🌙 " + ChatColor.BOLD + "MOON PHASE & TIME" + ChatColor.RESET);
            player.sendMessage(ChatColor.GOLD + "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");

            // Time info
            ChatColor timeColor = isNight ? ChatColor.DARK_BLUE : ChatColor.YELLOW;
            player.sendMessage(ChatColor.WHITE + "⏰ Time: " + timeColor + timeString);

            // Moon phase info
            ChatColor moonColor = isFullMoon ? ChatColor.GOLD : ChatColor.GRAY;
            // The full-moon flag forces the full-moon symbol, even if the phase text differs.
            String moonEmoji = isFullMoon ? "🌕" : getMoonEmoji(moonPhase);
            player.sendMessage(ChatColor.WHITE + "🌙 Moon Phase: " + moonColor + moonEmoji + " " + moonPhase);

            // Revival status
            player.sendMessage(ChatColor.GOLD + "\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
            // The revival line depends only on the combined flag, while the hints below use the
            // separate night and full-moon flags.
            if (canRevive) {
                player.sendMessage(ChatColor.GREEN + "✅ " + ChatColor.BOLD + "REVIVAL POSSIBLE!");
                player.sendMessage(ChatColor.GREEN + "   Place a player head now!");
            } else {
                player.sendMessage(ChatColor.RED + "❌ " + ChatColor.BOLD + "Revival not possible");

                // The branches cover what is missing: both, only night, or only full moon. If both
                // flags are true but the combined flag is false, none matches and only the 'not
                // possible' line appears.
                if (!isNight && !isFullMoon) {
                    player.sendMessage(ChatColor.YELLOW + "   Wait for: " + ChatColor.AQUA + "Night + Full Moon");
                    player.sendMessage(ChatColor.GRAY + "   Night in: " + formatTime(minutesUntilNight));
                    player.sendMessage(ChatColor.GRAY + "   Full Moon in: " + formatTime(minutesUntilFullMoon));
                } else if (!isNight) {
                    player.sendMessage(ChatColor.YELLOW + "   Wait for: " + ChatColor.AQUA + "Night");
                    player.sendMessage(ChatColor.GRAY + "   Night in: " + formatTime(minutesUntilNight));
                } else if (!isFullMoon) {
                    player.sendMessage(ChatColor.YELLOW + "   Wait for: " + ChatColor.AQUA + "Full Moon");
                    player.sendMessage(ChatColor.GRAY + "   Full Moon in: " + formatTime(minutesUntilFullMoon));
                }
            }
            player.sendMessage(ChatColor.GOLD + "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");

            // Helpful tips
            player.sendMessage(ChatColor.DARK_GRAY + "💡 Tip: Type 'moon' in chat to check the moon phase");

        } catch (Exception e) {
            player.sendMessage(ChatColor.RED + "Error getting moon phase: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Phase names must match these eight strings exactly, including capitalisation; any other text
     * falls back to the generic symbol.
     */
    private String getMoonEmoji(String moonPhase) {
        switch (moonPhase) {
            case "Full Moon": return "🌕";
            case "Waning Gibbous": return "🌖";
            case "Last Quarter": return "🌗";
            case "Waning Crescent": return "🌘";
            case "New Moon": return "🌑";
            case "Waxing Crescent": return "🌒";
            case "First Quarter": return "🌓";
            case "Waxing Gibbous": return "🌔";
            default: return "🌙";
        }
    }

    /**
     * Example: 0.5 gives 'less than 1 minute', 12.34 gives '12.3 minutes', 90 gives '1.5 hours'.
     * Negative input also gives the first phrase. String.format uses the default locale, so the
     * decimal separator may be a comma.
     */
    private String formatTime(double minutes) {
        if (minutes < 1.0) {
            return "less than 1 minute";
        } else if (minutes < 60.0) {
            return String.format("%.1f minutes", minutes);
        } else {
            double hours = minutes / 60.0;
            return String.format("%.1f hours", hours);
        }
    }
}
