// Stands in for the Bukkit API: a player tries to log in; a listener may refuse them.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerLoginEvent extends Event {

    public enum Result {
        ALLOWED, KICK_BANNED
    }

    private final Player player;
    private Result result;
    private String message;

    public PlayerLoginEvent(Player player, Result result, String message) {
        this.player = player;
        this.result = result;
        this.message = message;
    }

    public Player getPlayer() {
        return player;
    }

    public Result getResult() {
        return result;
    }

    public String getKickMessage() {
        return message;
    }

    public void disallow(Result result, String message) {
        this.result = result;
        this.message = message;
    }
}
