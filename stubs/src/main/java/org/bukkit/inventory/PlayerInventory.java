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

    /** The item in the slot, the held item at 0, or null for an empty slot. */
    public ItemStack getItem(int slot) {
        return slot < contents.size() ? contents.get(slot) : null;
    }

    /** The held item, or null with empty hands. */
    public ItemStack getItemInMainHand() {
        return contents.isEmpty() ? null : contents.get(0);
    }
}
