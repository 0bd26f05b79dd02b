// Stand-in for the Bukkit API, written for this project; not the real one.
package org.bukkit.inventory.meta;

import org.bukkit.Location;

public interface CompassMeta extends ItemMeta {
    /** The lodestone, or null when the compass points at none. */
    Location getLodestone();

    void setLodestone(Location lodestone);

    void setLodestoneTracked(boolean tracked);
}
