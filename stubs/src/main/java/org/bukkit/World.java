// Stands in for the Bukkit API: the one world, "world", with its time, blocks and lying items.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.StandInServer;
import org.bukkit.block.Block;
import org.bukkit.entity.Item;

public class World {

    private long fullTime;
    private final Map<String, Material> blocks = new HashMap<>();
    private final List<Item> items = new ArrayList<>();

    public String getName() {
        return "world";
    }

    public long getFullTime() {
        return fullTime;
    }

    public void setFullTime(long time) {
        fullTime = time;
    }

    /** The time of day, 0 to 23999. */
    public long getTime() {
        return fullTime % 24000;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    /** AIR where no block was set. */
    public Material getType(int x, int y, int z) {
        return blocks.getOrDefault(x + "," + y + "," + z, Material.AIR);
    }

    public void setType(int x, int y, int z, Material type) {
        blocks.put(x + "," + y + "," + z, type);
    }

    /** The Item entities lying in the world, oldest first. */
    public List<Item> getItems() {
        return items;
    }

    public void spawnParticle(Particle particle, Location location, int count,
                              double offsetX, double offsetY, double offsetZ, double extra) {
        StandInServer.print("[particle] " + count + " " + particle + " at " + location);
    }
}
