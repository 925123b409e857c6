// Stands in for the Bukkit API: an item stack lying in the world.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.World;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class Item implements Entity {

    private final World world;
    private final ItemStack stack;
    private final UUID uuid = UUID.randomUUID();
    private boolean dead;
    private boolean glowing;
    private int pickupDelay;
    private Vector velocity = new Vector(0, 0, 0);

    public Item(World world, ItemStack stack) {
        this.world = world;
        this.stack = stack;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public ItemStack getItemStack() {
        return stack;
    }

    public boolean isDead() {
        return dead;
    }

    /**
     * Only remove makes this false here, while Bukkit also counts unloaded entities as invalid.
     */
    public boolean isValid() {
        return !dead;
    }

    /** Takes the item out of the world: picked up, destroyed or never dropped. */
    public void remove() {
        dead = true;
        world.getItems().remove(this);
    }

    /**
     * Only shown in toString; this stub has no isGlowing.
     */
    public void setGlowing(boolean glowing) {
        this.glowing = glowing;
    }

    public int getPickupDelay() {
        return pickupDelay;
    }

    public void setPickupDelay(int ticks) {
        pickupDelay = ticks;
    }

    public Vector getVelocity() {
        return velocity;
    }

    public void setVelocity(Vector velocity) {
        this.velocity = velocity;
    }

    @Override
    public String toString() {
        return stack + (glowing ? ", glowing" : "") + ", pickup delay " + pickupDelay + ", velocity " + velocity;
    }
}
