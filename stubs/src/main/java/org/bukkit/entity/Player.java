// Stands in for the Bukkit API: a player of an offline-mode server, who stands at the world's spawn.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import host.StandInServer;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.PlayerInventory;

public class Player implements OfflinePlayer, CommandSender, HumanEntity {

    private final String name;
    private final UUID uuid;
    private final World world;
    private final PlayerInventory inventory = new PlayerInventory();
    private boolean op;
    private boolean online;
    private boolean playedBefore;
    private Player killer;
    private EntityDamageEvent lastDamageCause;

    public Player(String name, World world) {
        this.name = name;
        this.world = world;
        // As an offline-mode server makes it from the name.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    /** Online from a join on; a join also makes the player one who played before. */
    public void setOnline(boolean online) {
        this.online = online;
        playedBefore |= online;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** Every permission of the plugin is given to OPs by default, and to nobody else. */
    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public void sendMessage(String message) {
        if (online) {
            StandInServer.print("[to " + name + "] " + message);
        }
    }

    public void kickPlayer(String message) {
        online = false;
        StandInServer.print("[kick " + name + "] " + message);
    }

    public World getWorld() {
        return world;
    }

    public Location getLocation() {
        return new Location(world, 0.5, 64, 0.5);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public Player getKiller() {
        return killer;
    }

    public EntityDamageEvent getLastDamageCause() {
        return lastDamageCause;
    }

    public void setLastDamageCause(EntityDamageEvent cause, Player killer) {
        this.lastDamageCause = cause;
        this.killer = killer;
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        StandInServer.print("[sound to " + name + "] " + sound + " at " + location);
    }
}
