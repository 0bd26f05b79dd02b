// Stand-in for the Bukkit API, written for this project; not the real one.
package org.bukkit;

public interface World {
    String getName();
}
