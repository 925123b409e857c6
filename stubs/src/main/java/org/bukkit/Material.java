// Stands in for the Bukkit API: the block and item types the plugin names.
package org.bukkit;

public enum Material {
    AIR, PLAYER_HEAD, LAVA, FIRE, SOUL_FIRE, MAGMA_BLOCK, CAMPFIRE, SOUL_CAMPFIRE
}
