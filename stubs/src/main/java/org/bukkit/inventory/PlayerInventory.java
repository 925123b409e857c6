// Stands in for the Bukkit API: a player's items; the first one is the one in hand.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

public class PlayerInventory {

    private final List<ItemStack> contents = new ArrayList<>();

    public void addItem(ItemStack... items) {
        contents.addAll(List.of(items));
    }

    /** The held item first; the live list. */
    public List<ItemStack> getContents() {
        return contents;
    }

    /** The held item, or null with empty hands. */
    public ItemStack getItemInMainHand() {
        return contents.isEmpty() ? null : contents.get(0);
    }
}
