// Stands in for the Bukkit API: something that happened in the game, passed to the listeners.
package org.bukkit.event;

public abstract class Event {
}
