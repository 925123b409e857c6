// Stands in for the Bukkit API: the server's ban list; names are compared ignoring case, as the game does.
package org.bukkit;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BanList {

    public enum Type {
        NAME
    }

    /** Lower-case name to reason. */
    private final Map<String, String> bans = new HashMap<>();

    public void addBan(String target, String reason, Date expires, String source) {
        bans.put(target.toLowerCase(Locale.ROOT), reason);
    }

    public boolean isBanned(String target) {
        return target != null && bans.containsKey(target.toLowerCase(Locale.ROOT));
    }

    public void pardon(String target) {
        bans.remove(target.toLowerCase(Locale.ROOT));
    }
}
