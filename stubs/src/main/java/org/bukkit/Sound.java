// Stands in for the Bukkit API: the sounds the plugin plays.
package org.bukkit;

public enum Sound {
    BLOCK_BEACON_ACTIVATE, ENTITY_PLAYER_LEVELUP
}
