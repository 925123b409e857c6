// Stands in for the Bukkit API: the player behind an inventory click.
package org.bukkit.entity;

public interface HumanEntity extends Entity {
}
