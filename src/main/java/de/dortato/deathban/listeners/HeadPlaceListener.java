package de.dortato.deathban.listeners;

import de.dortato.deathban.DeathBanPlugin;
import de.dortato.deathban.manager.BanManager;
import de.dortato.deathban.manager.ConfigManager;
import de.dortato.deathban.utils.MoonPhaseUtil;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Handles player head placement events for revival system
 */
public class HeadPlaceListener implements Listener {

    private final DeathBanPlugin plugin;
    private final BanManager banManager;
    private final ConfigManager configManager;

    public HeadPlaceListener(DeathBanPlugin plugin, BanManager banManager, ConfigManager configManager) {
        this.plugin = plugin;
        this.banManager = banManager;
        this.configManager = configManager;
    }

    /**
     * HIGHEST with ignoreCancelled = true runs this handler after most other listeners, and not
     * when one of them has already cancelled the placement.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        // DEBUG: Log all BlockPlace events
        plugin.getLogger().info("BLOCK PLACE EVENT: " + event.getBlock().getType());

        // Check if it's a player head
        if (event.getBlock().getType() != Material.PLAYER_HEAD) {
            // Any other block type leaves the event untouched.
            return;
        }

        Player player = event.getPlayer();
        // The owner UUID is read from the item in hand, not from the placed block. The block type
        // and the item type are therefore checked separately.
        ItemStack item = event.getItemInHand();

        plugin.getLogger().info("PLAYER HEAD PLACED: by " + player.getName());

        // Check if item is actually a player head
        if (item.getType() != Material.PLAYER_HEAD) {
            return;
        }

        // Try to get player UUID from head
        UUID headOwnerUUID = banManager.getPlayerUUIDFromHead(item);
        // Heads with no readable owner UUID fall through to ordinary placement.
        if (headOwnerUUID == null) {
            // Not a player head with UUID, ignore
            return;
        }

        // Check if this player is actually death-banned
        if (!banManager.isPlayerBanned(headOwnerUUID)) {
            // Player is not banned - let vanilla mechanics work
            String headOwnerName = banManager.getPlayerName(headOwnerUUID);
            // This branch never cancels the event, so the head is placed as a normal block. The
            // name is null when the manager has no name for the UUID.
            if (headOwnerName != null) {
                player.sendMessage("§c§l❌ REVIVAL FAILED! ❌");
                player.sendMessage("§7" + headOwnerName + " §7is not banned and doesn't need revival!");
                player.sendMessage("§7This head belongs to a player who is still alive.");
            } else {
                player.sendMessage("§c§l❌ REVIVAL FAILED! ❌");
                player.sendMessage("§7This head doesn't belong to a banned player!");
            }
            return; // Don't revive - let vanilla mechanics handle it
        }

        // PLAYER IS BANNED - CHECK REVIVAL CONDITIONS

        // Check revival conditions
        if (!MoonPhaseUtil.isNightAndFullMoon(player.getWorld())) {
            // Cancel placement first
            event.setCancelled(true);

            // Send failure message
            String timeInfo = MoonPhaseUtil.getTimeString(player.getWorld());
            String moonPhase = MoonPhaseUtil.getMoonPhase(player.getWorld());

            // The placement was cancelled above, so the head stays in the reviver's inventory for
            // a later attempt.
            player.sendMessage("§c§l⚠ REVIVAL FAILED! ⚠");
            player.sendMessage("§7You can only revive players during §9Night §7and §eFull Moon§7!");
            player.sendMessage("");
            player.sendMessage("§7Current Time: §f" + timeInfo);
            player.sendMessage("§7Current Moon Phase: §f" + moonPhase);
            player.sendMessage("");

            // Each countdown appears only for the condition that is unmet, so a player may see
            // both lines.
            if (!MoonPhaseUtil.isNight(player.getWorld())) {
                long ticksUntilNight = MoonPhaseUtil.getTicksUntilNight(player.getWorld());
                // Integer division rounds down: 1199 ticks shows "0 minutes", and 1200 ticks (60 s
                // at 20 ticks/s) shows 1.
                long minutesUntilNight = ticksUntilNight / 1200L; // 20 ticks per second * 60 seconds
                player.sendMessage("§7Night starts in: §e" + minutesUntilNight + " minutes");
            }

            if (!MoonPhaseUtil.isFullMoon(player.getWorld())) {
                long ticksUntilFullMoon = MoonPhaseUtil.getTicksUntilFullMoon(player.getWorld());
                // Rounds down to whole in-game days: 47999 ticks shows 1.
                long daysUntilFullMoon = ticksUntilFullMoon / 24000L; // 24000 ticks per Minecraft day
                player.sendMessage("§7Full Moon in: §e" + daysUntilFullMoon + " days");
            }

            return;
        }

        // REVIVAL CONDITIONS MET - PLAYER IS BANNED!
        String revivedPlayerName = banManager.getPlayerName(headOwnerUUID);

        // Perform revival
        boolean success = banManager.unbanPlayer(headOwnerUUID);

        // The revived name was read before unbanPlayer. On success the placement is not cancelled,
        // so the head block exists until the 40-tick task clears it.
        if (success) {

            // Send success message to reviver
            player.sendMessage("§a§l✓ REVIVAL SUCCESSFUL! ✓");
            player.sendMessage("§7You have successfully revived §e" + revivedPlayerName + "§7!");

            // Broadcast revival
            String broadcastMessage = "§a§l🌕 §e" + revivedPlayerName + " §7was revived by §e" +
                    player.getName() + " §7during full moon! §a🌕";
            Bukkit.broadcastMessage(broadcastMessage);

            // Follow-up announcement
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                Bukkit.broadcastMessage("§5§l✨ The moon's power has brought " + revivedPlayerName + " back to life! ✨");
            }, 20L); // 1 second delay

            // Remove the placed head block (dissolves into moon dust)
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                // Runs 40 ticks (2 s) after placement. It sets to AIR whatever block then occupies
                // the event's position.
                Bukkit.broadcastMessage("§7§o(The head of " + revivedPlayerName + " dissolves into moon dust...)");

                // Physically remove the player head from the world
                event.getBlock().setType(Material.AIR);
                plugin.getLogger().info("[DeathBanPlugin] Player head removed from world at: " + event.getBlock().getLocation());
            }, 40L); // 2 second delay

            // Create revival effects
            createRevivalEffects(player);

            plugin.getLogger().info("Player " + revivedPlayerName + " was revived by " +
                    player.getName() + " during full moon!");

        } else {
            // Revival failed - player head should not be destroyed
            player.sendMessage("§c§lError during revival!");
            // Cancelling keeps the head in the reviver's inventory.
            event.setCancelled(true);
        }
    }

    /**
     * Create visual and audio effects for successful revival
     */
    private void createRevivalEffects(Player player) {
        // A missing player or location means no effects at all, not a failed revival.
        if (player == null || player.getLocation() == null) {
            return;
        }

        // Safely run effect tasks on main thread
        Bukkit.getScheduler().runTask(plugin, () -> {
            try {
                // Location.add changes this Location in place. The ENCHANT burst spawns 1 block
                // above the feet and the END_ROD burst 2 blocks above.
                Location location = player.getLocation();
                if (location != null) {
                    // Spawn particles at the player's position
                    player.getWorld().spawnParticle(
                            Particle.ENCHANT,
                            location.add(0, 1, 0),
                            30,
                            1, 1, 1,
                            0.1
                    );

                    // Additional particle burst
                    player.getWorld().spawnParticle(
                            Particle.END_ROD,
                            location.add(0, 1, 0),
                            10,
                            0.5, 0.5, 0.5,
                            0.05
                    );
                }
            } catch (IllegalArgumentException | NullPointerException e) {
                // Location error, skip particles
            }

            // Play revival sound
            try {
                Location location = player.getLocation();
                if (location != null) {
                    player.playSound(location, Sound.BLOCK_BEACON_ACTIVATE, 1.0f, 1.0f);

                    // Delayed second sound
                    Bukkit.getScheduler().runTaskLater(plugin, () -> {
                        // The location is read again 10 ticks (0.5 s) later, so the second sound
                        // follows a player who moved.
                        Location currentLocation = player.getLocation();
                        if (currentLocation != null) {
                            player.playSound(currentLocation, Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.2f);
                        }
                    }, 10L);
                }
            } catch (IllegalArgumentException | NullPointerException e) {
                // Location error, skip sound
            }
        });
    }
}
