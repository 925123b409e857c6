package de.dortato.deathban.listeners;

import de.dortato.deathban.DeathBanPlugin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Complete protection system for player heads
 * Prevents enderchest storage and destruction of dropped heads
 */
public class HeadProtectionListener implements Listener {

    private final DeathBanPlugin plugin;

    // Store dropped heads to prevent destruction
    private final Map<UUID, Long> protectedHeads = new HashMap<>();

    // Cooldown to prevent protection spam
    private final Map<UUID, Long> playerDropCooldown = new HashMap<>();

    public HeadProtectionListener(DeathBanPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Prevent player heads from entering enderchests
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryClick(InventoryClickEvent event) {
        // Non-player clickers are ignored, because every outcome includes chat messages.
        if (!(event.getWhoClicked() instanceof Player)) return;

        Player player = (Player) event.getWhoClicked();
        // The slot's current item is checked against the view's top inventory. A head clicked in
        // the player's own slots is therefore also blocked while an ender chest is open.
        ItemStack clickedItem = event.getCurrentItem();
        // A number key swaps the item of that hotbar slot into the clicked slot; -1 means no key.
        ItemStack hotbarItem = event.getHotbarButton() >= 0 ? player.getInventory().getItem(event.getHotbarButton()) : null;

        // Check if clicking in enderchest with player head
        if (event.getInventory().getType() == InventoryType.ENDER_CHEST) {
            if (isPlayerHead(clickedItem) || isPlayerHead(hotbarItem)) {
                event.setCancelled(true);
                player.sendMessage("§c§l⚠ FORBIDDEN! ⚠");
                player.sendMessage("§7You cannot store player heads in Ender Chests!");
                player.sendMessage("§7Player heads must remain in the overworld for revival.");

                plugin.getLogger().info("[DeathBanPlugin] Player " + player.getName() +
                        " tried to put player head in ender chest - blocked!");
            }
        }

        // Check if a head on the cursor is being placed into the enderchest
        ItemStack cursorItem = event.getCursor();
        // This covers a head carried on the cursor. If the clicked slot also holds a head, both
        // checks fire and the warning is sent twice.
        if (event.getInventory().getType() == InventoryType.ENDER_CHEST && isPlayerHead(cursorItem)) {
            event.setCancelled(true);
            player.sendMessage("§c§l⚠ FORBIDDEN! ⚠");
            player.sendMessage("§7You cannot store player heads in Ender Chests!");
            player.sendMessage("§7Player heads must remain in the overworld for revival.");
        }
    }

    /**
     * Comprehensive head protection from destruction - CANNOT BE DESTROYED!
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        Player player = event.getPlayer();
        ItemStack droppedItem = event.getItemDrop().getItemStack();
        UUID playerId = player.getUniqueId();

        if (isPlayerHead(droppedItem)) {
            // Wall-clock milliseconds are compared only against this player's previous allowed
            // head drop.
            long currentTime = System.currentTimeMillis();

            // Cooldown check (prevents spam)
            if (playerDropCooldown.containsKey(playerId)) {
                long lastDrop = playerDropCooldown.get(playerId);
                // A head drop within 1000 ms of the last recorded one is cancelled without a
                // message. Such a drop does not refresh the timestamp.
                if (currentTime - lastDrop < 1000) { // 1 second cooldown
                    event.setCancelled(true);
                    return;
                }
            }
            // Recorded before the danger check, so a drop blocked for danger also starts the
            // cooldown. Entries are never removed.
            playerDropCooldown.put(playerId, currentTime);

            // Check if player is in dangerous location (lava, fire, etc.)
            if (isDangerousLocation(player)) {
                // Cancel drop in dangerous locations; the cancelled drop stays in the inventory
                event.setCancelled(true);

                player.sendMessage("§c§l🛡 HEAD PROTECTED! 🛡");
                player.sendMessage("§7The mystical power prevents the head from being destroyed!");
                player.sendMessage("§7Player heads cannot be lost in lava, fire, or other dangers.");
                player.sendMessage("§7§oThe head returns to your inventory...");

                plugin.getLogger().info("[DeathBanPlugin] Protected player head from destruction for: " + player.getName());
                return;
            }

            // Mark head as protected with timestamp
            UUID headDropId = event.getItemDrop().getUniqueId();
            // The dropped entity's id keys this drop's watch task. Removing it, as a pickup does,
            // stops the task on its next run.
            protectedHeads.put(headDropId, currentTime);

            // Create a task that watches whether the dropped head is destroyed
            new BukkitRunnable() {
                private int checks = 0;
                // The entity is captured at drop time. Later checks watch this exact entity, not a
                // replacement.
                private final Item droppedEntity = event.getItemDrop();
                private boolean headReturned = false;

                @Override
                public void run() {
                    checks++;

                    // Check if head has already been returned
                    if (headReturned || !protectedHeads.containsKey(headDropId)) {
                        cancel();
                        return;
                    }

                    // Always check if item is still there or has been destroyed
                    if (droppedEntity.isDead() || !droppedEntity.isValid()) {
                        // Head was destroyed - but protection activates!
                        headReturned = true;
                        protectedHeads.remove(headDropId);

                        // Return head to inventory
                        if (player.isOnline()) {
                            // The stack captured at drop time is added back. If the player is
                            // offline, nothing is returned, but the watch still ends.
                            player.getInventory().addItem(droppedItem);

                            player.sendMessage("§c§l🛡 HEAD PROTECTED! 🛡");
                            player.sendMessage("§7The mystical power prevents the head from being destroyed!");
                            player.sendMessage("§7Player heads cannot be lost - they return to you magically.");
                            player.sendMessage("§7§oThe head materializes back in your inventory...");

                            plugin.getLogger().info("[DeathBanPlugin] Player head was destroyed but returned to: " + player.getName());
                        }
                        cancel();
                        return;
                    }

                    // Check for timeout (600 checks every 2 ticks = 60 seconds)
                    if (checks > 600) {
                        protectedHeads.remove(headDropId);
                        cancel();
                    }
                }
            }.runTaskTimer(plugin, 5L, 2L); // Start after 5 ticks, check every 2 ticks
        }
    }

    /**
     * A picked-up head was not destroyed: its watch ends, so no second copy is returned
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityPickupItem(EntityPickupItemEvent event) {
        protectedHeads.remove(event.getItem().getUniqueId());
    }

    /**
     * Check if an ItemStack is a player head
     */
    private boolean isPlayerHead(ItemStack item) {
        // Only heads whose meta names an owning player count. Plain heads are never blocked or
        // watched.
        if (item == null || item.getType() != Material.PLAYER_HEAD) {
            return false;
        }

        if (item.getItemMeta() instanceof SkullMeta) {
            SkullMeta meta = (SkullMeta) item.getItemMeta();
            return meta.getOwningPlayer() != null;
        }

        return false;
    }

    /**
     * Check if player is in dangerous location (lava, fire, etc.)
     */
    private boolean isDangerousLocation(Player player) {
        // Scans the 3×3×3 cube of 27 blocks centred on the player's feet block.
        Location loc = player.getLocation();

        // Check surrounding blocks for lava, fire, etc.
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    Material blockType = loc.clone().add(x, y, z).getBlock().getType();

                    // Magma blocks and campfires count as danger here, not only lava and fire.
                    if (blockType == Material.LAVA ||
                        blockType == Material.FIRE ||
                        blockType == Material.SOUL_FIRE ||
                        blockType == Material.MAGMA_BLOCK ||
                        blockType == Material.CAMPFIRE ||
                        blockType == Material.SOUL_CAMPFIRE) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
