// Stands in for the Bukkit API: a head's meta, with the player it shows.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public class SkullMeta extends ItemMeta {

    private OfflinePlayer owningPlayer;

    public void setOwningPlayer(OfflinePlayer owner) {
        owningPlayer = owner;
    }

    public OfflinePlayer getOwningPlayer() {
        return owningPlayer;
    }

    @Override
    public SkullMeta clone() {
        return (SkullMeta) super.clone();
    }
}
