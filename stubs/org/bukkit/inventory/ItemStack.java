// Stand-in for the Bukkit API, written for this project; not the real one.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.meta.CompassMeta;
import org.bukkit.inventory.meta.ItemMeta;

/** An item of a type, with its meta held for real. */
public class ItemStack {
    private final Material type;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    /** A copy: changes to it take effect only through setItemMeta. A compass's is a CompassMeta. */
    public ItemMeta getItemMeta() {
        return meta != null ? meta.clone() : type == Material.COMPASS ? new Compass() : new Meta();
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        return true;
    }

    @Override
    public boolean equals(Object other) {
        // Unlike Bukkit's equals, which also compares amounts, this one compares only the type and
        // the printed meta, because this stub has no amount.
        return other instanceof ItemStack item && type == item.type && String.valueOf(meta).equals(String.valueOf(item.meta));
    }

    @Override
    public int hashCode() {
        return type.hashCode() * 31 + String.valueOf(meta).hashCode();
    }

    private static class Meta implements ItemMeta {
        private String displayName;
        private List<String> lore;

        public boolean hasDisplayName() {
            return displayName != null;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String name) {
            displayName = name;
        }

        public List<String> getLore() {
            return lore == null ? null : new ArrayList<>(lore);
        }

        public void setLore(List<String> lore) {
            this.lore = lore == null ? null : new ArrayList<>(lore);
        }

        @Override
        public Meta clone() {
            try {
                return (Meta) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        /** All it holds, so that equal metas print alike. */
        @Override
        public String toString() {
            return Arrays.asList(getClass().getSimpleName(), displayName, lore).toString();
        }
    }

    private static final class Compass extends Meta implements CompassMeta {
        private Location lodestone;
        private boolean tracked;

        public Location getLodestone() {
            return lodestone;
        }

        public void setLodestone(Location lodestone) {
            this.lodestone = lodestone;
        }

        public void setLodestoneTracked(boolean tracked) {
            this.tracked = tracked;
        }

        @Override
        public String toString() {
            return super.toString() + lodestone + tracked;
        }
    }
}
