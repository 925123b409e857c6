/*
 * Handles /unban for operators and the console. It checks the caller and the argument count, then
 * resolves the name to an offline player. Only if that player has joined before and is on the
 * server's name ban list does it pardon them, clear the plugin's own record through the ban
 * manager, log the action and notify the other online operators. Every path, including a caught
 * exception, returns true, so Bukkit never prints the command's usage text.
 */
package de.dortato.deathban.commands;

import de.dortato.deathban.DeathBanPlugin;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;

public class UnbanCommand implements CommandExecutor {

    private final DeathBanPlugin plugin;

    public UnbanCommand(DeathBanPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Check if sender is console or OP
        if (!(sender instanceof ConsoleCommandSender) && !sender.isOp()) {
            // Reached by any sender that is neither the console nor an operator, such as a non-op
            // player; nothing is looked up or changed.
            sender.sendMessage("§c§l✖ ACCESS DENIED! ✖");
            sender.sendMessage("§7Only OPs and Console can use this command!");
            return true;
        }

        // Check if player name is provided
        if (args.length != 1) {
            // Zero arguments, or two or more (e.g. '/unban Steve Alex'), land here.
            sender.sendMessage("§6§l⚡ UNBAN COMMAND ⚡");
            sender.sendMessage("§7Usage: §f/unban <playername>");
            sender.sendMessage("§7Example: §f/unban Steve");
            sender.sendMessage("§7This removes death-ban from a player.");
            return true;
        }

        String playerName = args[0];

        // Anything thrown from the lookup through the notifications is caught below, so a failure
        // after the pardon leaves that pardon in place.
        try {
            // Get the offline player
            OfflinePlayer targetPlayer = Bukkit.getOfflinePlayer(playerName);

            // Check if player exists
            if (!targetPlayer.hasPlayedBefore() && !targetPlayer.isOnline()) {
                // A name that has never joined and is not online is treated as unknown, which
                // rejects typed names that match no player.
                sender.sendMessage("§c§l❌ PLAYER NOT FOUND! ❌");
                sender.sendMessage("§7Player '§f" + playerName + "§7' has never joined this server.");
                return true;
            }

            // Check if player is banned
            BanList banList = Bukkit.getBanList(BanList.Type.NAME);
            // A player missing from the server's name ban list is reported as not banned, and the
            // plugin's own record is left untouched in that case; otherwise the server entry is
            // pardoned first, then the plugin record is cleared.
            if (!banList.isBanned(targetPlayer.getName())) {
                sender.sendMessage("§e§l⚠ NOT BANNED! ⚠");
                sender.sendMessage("§7Player '§f" + targetPlayer.getName() + "§7' is not currently banned.");
                return true;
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
                // Skipping the sender avoids a second message to the operator who ran the command;
                // when the console unbans, every online operator is notified.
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

        return true;
    }
}
