// Stands in for the Bukkit API: a player picks up an item lying in the world; cancelled, it stays there.
package org.bukkit.event.entity;

import org.bukkit.entity.Item;
import org.bukkit.event.CancellableEvent;

public class EntityPickupItemEvent extends CancellableEvent {

    private final Item item;

    public EntityPickupItemEvent(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }
}
