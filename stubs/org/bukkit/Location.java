// Stand-in for the Bukkit API, written for this project; not the real one.
package org.bukkit;

/** A point in a world. */
public record Location(World world, double x, double y, double z) {

    public World getWorld() {
        return world;
    }

    /** Straight-line distance; points in different worlds have none. */
    public double distance(Location other) {
        if (!world.equals(other.world)) {
            throw new IllegalArgumentException("Cannot measure distance between " + world.getName()
                    + " and " + other.world.getName());
        }
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
