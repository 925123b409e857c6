package de.dortato.deathban.listeners;

import de.dortato.deathban.DeathBanPlugin;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Lets OPs unban from chat with the "/unban", "unban" or "!unban" prefix followed by a name.
 */
public class CommandListener implements Listener {

    private final DeathBanPlugin plugin;

    public CommandListener(DeathBanPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * The event is cancelled for any matching prefix even when the sender is not OP, so the text
     * never reaches chat.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        // Lowercasing happens before parsing, so the name passed on is always lowercase. After
        // trim, a bare "/unban" no longer ends in a space and is not intercepted.
        String message = event.getMessage().toLowerCase().trim();

        // Check for unban commands
        if (message.startsWith("/unban ")) {
            // Cancel the event to prevent chat spam
            event.setCancelled(true);

            // Check if player is OP
            if (!player.isOp()) {
                player.sendMessage("§c§l✖ ACCESS DENIED! ✖");
                player.sendMessage("§7Only OPs can use this command!");
                return;
            }

            // Parse the command
            String[] parts = message.split(" ");
            // The split is on single spaces. For example, "/unban  Steve" with two spaces yields
            // ["/unban", "", "steve"], three parts, so the usage text is shown.
            if (parts.length != 2) {
                // Show usage
                player.sendMessage("§6§l⚡ UNBAN COMMAND ⚡");
                player.sendMessage("§7Usage: §f/unban <playername>");
                player.sendMessage("§7Usage: §funban <playername> §7(without /)");
                player.sendMessage("§7Example: §f/unban Steve §7or §funban Steve");
                player.sendMessage("§7This removes death-ban from a player.");
                player.sendMessage("§e§oNote: Tab completion not available on Paper servers");
                return;
            }

            // This handler runs on the async chat thread. The player lookup, ban list access and
            // notifications are deferred to the main thread via runTask.
            String playerName = parts[1];

            // Execute unban command on the main thread
            Bukkit.getScheduler().runTask(plugin, () -> {
                executeUnbanCommand(player, playerName);
            });

            return;
        }

        // Also check for /unban without the slash (sometimes players forget)
        if (message.startsWith("unban ")) {
            // Cancel the event to prevent chat spam
            event.setCancelled(true);

            // Check if player is OP
            if (!player.isOp()) {
                player.sendMessage("§c§l✖ ACCESS DENIED! ✖");
                player.sendMessage("§7Only OPs can use unban commands!");
                player.sendMessage("§7You tried to use: §f" + message);
                return;
            }

            // Parse the command
            String[] parts = message.split(" ");
            if (parts.length != 2) {
                // Show usage
                player.sendMessage("§6§l⚡ SIMPLE UNBAN ⚡");
                player.sendMessage("§7Usage: §funban <playername>");
                player.sendMessage("§7Example: §funban Steve");
                player.sendMessage("§7Alternative: §f/unban Steve");
                return;
            }

            // Only this form sends an acknowledgement before the deferred unban runs.
            String playerName = parts[1];

            // Show that we're processing the command
            player.sendMessage("§e§l⚡ SIMPLE UNBAN ACTIVATED ⚡");
            player.sendMessage("§7Processing unban for: §f" + playerName);

            // Execute unban command on the main thread
            Bukkit.getScheduler().runTask(plugin, () -> {
                executeUnbanCommand(player, playerName);
            });

            return;
        }

        // Also check for the !unban form
        if (message.startsWith("!unban ")) {
            // Cancel the event to prevent chat spam
            event.setCancelled(true);

            // Check if player is OP
            if (!player.isOp()) {
                player.sendMessage("§c§l✖ ACCESS DENIED! ✖");
                player.sendMessage("§7Only OPs can use console commands!");
                return;
            }

            // Parse the command
            String[] parts = message.split(" ");
            if (parts.length != 2) {
                // Show usage
                player.sendMessage("§6§l⚡ CONSOLE UNBAN ⚡");
                player.sendMessage("§7Usage: §f!unban <playername>");
                player.sendMessage("§7Or use: §funban <playername>");
                player.sendMessage("§7Or use: §f/unban <playername>");
                return;
            }

            // This is the last branch, so no return is needed after scheduling.
            String playerName = parts[1];

            // Execute unban command on the main thread
            Bukkit.getScheduler().runTask(plugin, () -> {
                executeUnbanCommand(player, playerName);
            });
        }
    }

    /**
     * Follows the same steps and messages as UnbanCommand.onCommand: existence check, ban check,
     * pardon, then plugin record. The sender is always a Player, and this runs on the main thread.
     */
    private void executeUnbanCommand(Player sender, String playerName) {
        try {
            // Get the offline player
            OfflinePlayer targetPlayer = Bukkit.getOfflinePlayer(playerName);

            // Check if player exists
            if (!targetPlayer.hasPlayedBefore() && !targetPlayer.isOnline()) {
                sender.sendMessage("§c§l❌ PLAYER NOT FOUND! ❌");
                sender.sendMessage("§7Player '§f" + playerName + "§7' has never joined this server.");
                return;
            }

            // Check if player is banned
            BanList banList = Bukkit.getBanList(BanList.Type.NAME);
            // The check and the pardon use the name from the player lookup. If the plugin cleanup
            // throws after the pardon, the server ban is already lifted.
            if (!banList.isBanned(targetPlayer.getName())) {
                sender.sendMessage("§e§l⚠ NOT BANNED! ⚠");
                sender.sendMessage("§7Player '§f" + targetPlayer.getName() + "§7' is not currently banned.");
                return;
            }

            // Unban the player
            banList.pardon(targetPlayer.getName());

            // Also clean up plugin's internal ban record
            plugin.getBanManager().unbanPlayer(targetPlayer.getName());

            // Success message
            sender.sendMessage("§a§l✅ UNBAN SUCCESSFUL! ✅");
            sender.sendMessage("§7Player '§f" + targetPlayer.getName() + "§7' has been unbanned.");
            sender.sendMessage("§7They can now join the server again!");

            // Log the unban
            plugin.getLogger().info("[DeathBanPlugin] Player '" + targetPlayer.getName() +
                                  "' was unbanned by " + sender.getName());

            // Notify the other online OPs
            for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
                // The issuing OP is skipped because they already got the success message.
                if (onlinePlayer.isOp() && !onlinePlayer.equals(sender)) {
                    onlinePlayer.sendMessage("§6§l⚡ ADMIN NOTIFICATION ⚡");
                    onlinePlayer.sendMessage("§7" + sender.getName() +
                                           " unbanned player: §f" + targetPlayer.getName());
                }
            }

        } catch (Exception e) {
            sender.sendMessage("§c§l❌ ERROR OCCURRED! ❌");
            sender.sendMessage("§7Failed to unban player '§f" + playerName + "§7'.");
            sender.sendMessage("§7Error: " + e.getMessage());

            plugin.getLogger().severe("[DeathBanPlugin] Error unbanning player '" + playerName +
                                    "': " + e.getMessage());
            e.printStackTrace();
        }
    }
}
