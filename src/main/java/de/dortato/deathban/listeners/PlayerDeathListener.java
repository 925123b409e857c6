/*
 * Turns a player's death into a death ban and keeps banned players from logging in. On death,
 * unless the player holds the bypass permission named in the config, the listener adds a head item
 * built by BanManager to the drops, bans the player through BanManager with a reason derived from
 * the death cause, and rewrites the death message. On login, BanManager's ban state decides
 * whether the connection is refused. Progress and failures go to the server log, and short debug
 * lines go to operators and holders of deathban.debug.
 */
package de.dortato.deathban.listeners;

import de.dortato.deathban.DeathBanPlugin;
import de.dortato.deathban.manager.BanManager;
import de.dortato.deathban.manager.ConfigManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Handles player death events and triggers the ban process
 */
public class PlayerDeathListener implements Listener {

    /**
     * The config manager is read here only for the name of the bypass permission.
     */
    private final DeathBanPlugin plugin;
    private final BanManager banManager;
    private final ConfigManager configManager;

    public PlayerDeathListener(DeathBanPlugin plugin, BanManager banManager, ConfigManager configManager) {
        this.plugin = plugin;
        this.banManager = banManager;
        this.configManager = configManager;
    }

    /**
     * MONITOR runs this after the other listeners. ignoreCancelled = false means it still runs
     * when an earlier listener has cancelled the event.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = false)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();

        // Debug message - should appear in chat if event fires
        Bukkit.getLogger().info("[DeathBanPlugin] PLAYER DEATH DETECTED: " + player.getName());
        sendDebugMessage("[DEBUG] " + player.getName() + " has died - Processing DeathBan...");

        // Check if player has bypass permission (for admins/OPs)
        try {
            // A missing or empty config value falls back to the built-in permission name, so an
            // unset key never lets everyone bypass.
            String bypassPerm = configManager.getString("bypass_permission");
            if (bypassPerm == null || bypassPerm.isEmpty()) {
                bypassPerm = "deathban.bypass"; // Fallback
            }

            // Returning here skips the head drop, the ban and the closing log line.
            if (player.hasPermission(bypassPerm)) {
                Bukkit.getLogger().info("[DeathBanPlugin] Player " + player.getName() + " has bypass permission: " + bypassPerm);
                sendDebugMessage("[DEBUG] " + player.getName() + " has bypass permission!");
                return; // Exit immediately - no ban for bypass players
            }

            Bukkit.getLogger().info("[DeathBanPlugin] No bypass - processing death ban for: " + player.getName());

            // Create player head and add it to drops
            try {
                // The head drop has its own try, so if creating the head fails the failure is
                // logged and the ban still goes ahead.
                ItemStack playerHead = banManager.createPlayerHead(player);
                event.getDrops().add(playerHead);
                Bukkit.getLogger().info("[DeathBanPlugin] Head successfully dropped for: " + player.getName());
                sendDebugMessage("§a[DEBUG] Head of " + player.getName() + " was dropped!");
            } catch (Exception e) {
                Bukkit.getLogger().severe("[DeathBanPlugin] ERROR dropping head: " + e.getMessage());
                e.printStackTrace();
            }

            // Get death reason
            try {
                // For example, a player named Alex killed by Steve gives deathReason "was killed
                // by Steve", and the ban reason becomes "Alex was killed by Steve".
                String deathReason = getDeathReason(event);
                // The reason reads e.g. "Alex was killed by Steve", because getDeathReason
                // returns a verb phrase.
                String banReason = player.getName() + " " + deathReason;

                Bukkit.getLogger().info("[DeathBanPlugin] Starting ban process for: " + player.getName() + " - Reason: " + banReason);
                // The death message is rewritten only after banPlayer returns. If the ban throws,
                // the default death message stays and the inner catch reports the failure to the
                // debug audience.
                banManager.banPlayer(player, banReason);
                Bukkit.getLogger().info("[DeathBanPlugin] Ban successfully executed for: " + player.getName());

                sendDebugMessage("§c[DEBUG] " + player.getName() + " was successfully banned!");

                // Send death message
                event.setDeathMessage("§c☠ §e" + player.getName() + " §7" + deathReason + " §7and was banned! §c☠");

                // OP-only credit message
                for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
                    // Only operators receive this line. Other players see only the rewritten death
                    // message.
                    if (onlinePlayer.isOp()) {
                        onlinePlayer.sendMessage("§8§o[DeathBan by SampleDev]");
                    }
                }

            } catch (Exception e) {
                Bukkit.getLogger().severe("[DeathBanPlugin] CRITICAL ERROR in ban process: " + e.getMessage());
                e.printStackTrace();
                sendDebugMessage("§c[ERROR] Ban process failed for " + player.getName() + "!");
            }

        } catch (Exception e) {
            // This outer catch covers the config lookup and the permission check, which sit
            // outside the two inner tries.
            Bukkit.getLogger().severe("[DeathBanPlugin] UNEXPECTED ERROR in PlayerDeathEvent: " + e.getMessage());
            e.printStackTrace();
        }

        // This line runs after normal completion and after either catch, but not after the bypass
        // return.
        Bukkit.getLogger().info("[DeathBanPlugin] PlayerDeathEvent processing completed for: " + player.getName());
    }

    /**
     * Refusing the connection here stops a banned player before they ever join the world. Reviving
     * them therefore depends on someone else placing their head.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerLogin(PlayerLoginEvent event) {
        Player player = event.getPlayer();

        // Check if player is banned
        if (banManager.isPlayerBanned(player.getUniqueId())) {
            // Prevent login completely with detailed info
            Bukkit.getLogger().info("[DeathBanPlugin] Preventing login of banned player: " + player.getName());
            // KICK_BANNED together with this text is what the refused client is shown. The text
            // explains the night and full moon condition for revival.
            event.disallow(PlayerLoginEvent.Result.KICK_BANNED,
                "§c§lYOU ARE DEATH-BANNED!\n\n" +
                "§7You died and were banned from the server.\n\n" +
                "§e§lREVIVAL POSSIBLE!\n" +
                "§7Someone can revive you during night and full moon\n" +
                "§7by placing your head.\n\n" +
                "§7Type 'moon' in chat to check moon phase!");
        }
    }

    /**
     * Get a descriptive death reason from the death event
     */
    private String getDeathReason(PlayerDeathEvent event) {
        Player player = event.getEntity();

        // Check for killer
        if (player.getKiller() != null) {
            // A player killer takes precedence over the damage cause. A player shot dead by Steve
            // gets "was killed by Steve", not "was shot".
            Player killer = player.getKiller();
            return "was killed by " + killer.getName();
        }

        // Check damage cause
        if (player.getLastDamageCause() != null) {
            // Only the cause of the last recorded damage is used, not the whole damage history.
            EntityDamageEvent.DamageCause cause = player.getLastDamageCause().getCause();

            // Any cause not listed below falls through to the plain "died".
            switch (cause) {
                case ENTITY_ATTACK:
                    return "was killed by a monster";
                case PROJECTILE:
                    return "was shot";
                case FALL:
                    return "fell to their death";
                case FIRE:
                case FIRE_TICK:
                    return "burned to death";
                case LAVA:
                    return "tried to swim in lava";
                case DROWNING:
                    return "drowned";
                case BLOCK_EXPLOSION:
                case ENTITY_EXPLOSION:
                    return "was blown up";
                case VOID:
                    return "fell into the void";
                case LIGHTNING:
                    return "was struck by lightning";
                case SUICIDE:
                    return "committed suicide";
                case STARVATION:
                    return "starved to death";
                case POISON:
                    return "was poisoned";
                case MAGIC:
                    return "was killed by magic";
                case WITHER:
                    return "withered away";
                case FALLING_BLOCK:
                    return "was squashed by a falling block";
                case THORNS:
                    return "was pricked to death";
                case DRAGON_BREATH:
                    return "was roasted by dragon breath";
                case CUSTOM:
                    return "died mysteriously";
                case FLY_INTO_WALL:
                    return "experienced kinetic energy";
                case HOT_FLOOR:
                    return "discovered the floor was lava";
                case CRAMMING:
                    return "was squashed";
                case DRYOUT:
                    return "dried out";
                default:
                    return "died";
            }
        }

        // This is reached when there is no killer and no damage record. It gives the same text as
        // the CUSTOM cause.
        return "died mysteriously";
    }

    /**
     * Send a debug message to players (admins and those with permission)
     */
    private void sendDebugMessage(String message) {
        // Only send debug to OPs or players with deathban.debug permission
        for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
            // Either operator status or the debug permission is enough. Each message is shown in
            // gray because of the §7 prefix.
            if (onlinePlayer.isOp() || onlinePlayer.hasPermission("deathban.debug")) {
                onlinePlayer.sendMessage("§7" + message);
            }
        }
    }
}
