package de.dortato.deathban.listeners;

import de.dortato.deathban.DeathBanPlugin;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.util.Vector;

/**
 * Simple and reliable head protection system
 */
public class SimpleHeadProtectionListener implements Listener {

    private final DeathBanPlugin plugin;

    public SimpleHeadProtectionListener(DeathBanPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Prevent player heads from entering enderchests - mystical barrier!
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;

        Player player = (Player) event.getWhoClicked();
        ItemStack clickedItem = event.getCurrentItem();
        // A number key swaps the item of that hotbar slot into the clicked slot; -1 means no key.
        ItemStack hotbarItem = event.getHotbarButton() >= 0 ? player.getInventory().getItem(event.getHotbarButton()) : null;

        // Check if clicking in enderchest with player head, on the cursor or by number key
        if (event.getInventory().getType() == InventoryType.ENDER_CHEST) {
            if (isPlayerHead(clickedItem) || isPlayerHead(event.getCursor()) || isPlayerHead(hotbarItem)) {
                event.setCancelled(true);
                player.sendMessage("§c§l🚫 ENDERCHEST BLOCKED! 🚫");
                player.sendMessage("§7Player heads cannot be stored in enderchests!");
                player.sendMessage("§7§oThey are too mystical for such containers...");
                player.sendMessage("§6§oThe indestructible heads must remain in your regular inventory!");

                plugin.getLogger().info("[DeathBanPlugin] Prevented " + player.getName() + " from storing indestructible player head in enderchest");
            }
        }
    }

    /**
     * Apply glow effect to dropped player heads for better visibility
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        ItemStack droppedItem = event.getItemDrop().getItemStack();

        if (isPlayerHead(droppedItem)) {
            Item droppedEntity = event.getItemDrop();

            // Add glowing effect for visibility
            droppedEntity.setGlowing(true);
            // 20 ticks is 1 second at 20 ticks/s.
            droppedEntity.setPickupDelay(20); // 1 second delay before pickup

            plugin.getLogger().info("[DeathBanPlugin] Applied glow effect to dropped player head");

            // Add extra message for the player
            Player player = event.getPlayer();
            player.sendMessage("§6✨ The mystical head begins to glow with otherworldly energy! ✨");
        }
    }

    /**
     * Comprehensive damage protection for player heads
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onEntityDamage(EntityDamageEvent event) {
        // Applies to every item entity, on the ground or in flight.
        if (event.getEntity() instanceof Item) {
            Item item = (Item) event.getEntity();

            // All damage causes are cancelled, including fire, lava, explosions and cactus.
            if (isPlayerHead(item.getItemStack())) {
                // Cancel ALL damage to player heads - indestructible!
                event.setCancelled(true);

                // Debug message
                plugin.getLogger().info("[DeathBanPlugin] Protected indestructible player head from " + event.getCause().name() + " damage");

                // Special handling for different damage types
                if (event.getCause() == EntityDamageEvent.DamageCause.CONTACT) {
                    // Make the head "bounce" away from the damage source (e.g. cactus)
                    Vector velocity = item.getVelocity().clone();
                    // Worked example: velocity (0.2, -0.1, 0) becomes (0.2, 0.3, 0), then ×1.5
                    // gives (0.3, 0.45, 0).
                    velocity.setY(0.3); // Jump up slightly
                    velocity.multiply(1.5); // Move further
                    item.setVelocity(velocity);
                }
            }
        }
    }

    /**
     * Check if an ItemStack is a player head
     */
    private boolean isPlayerHead(ItemStack item) {
        if (item == null || item.getType() != Material.PLAYER_HEAD) {
            return false;
        }

        // PLAYER_HEAD meta is cast to SkullMeta directly. Null meta or no owning player counts as
        // not a player head.
        SkullMeta meta = (SkullMeta) item.getItemMeta();
        return meta != null && meta.getOwningPlayer() != null;
    }
}
