// Stand-in for the Bukkit API, written for this project; not the real one.
package org.bukkit.inventory;

import java.util.HashMap;

/** Slots of items. */
public interface Inventory {
    /** The held items themselves, so a change to one shows in the inventory. */
    ItemStack[] getContents();

    /** Puts each item in a free slot; returns those that found none, by their index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    /** Removes every stack equal to the item. */
    void remove(ItemStack item);
}
