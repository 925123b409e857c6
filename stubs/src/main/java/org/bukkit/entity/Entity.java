// Stands in for the Bukkit API: anything that lives in the world, a player or a lying item.
package org.bukkit.entity;

public interface Entity {
}
