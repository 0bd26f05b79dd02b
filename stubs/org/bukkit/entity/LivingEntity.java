// Stand-in for the Bukkit API, written for this project; not the real one.
package org.bukkit.entity;

public interface LivingEntity {
    /** The player who killed it last, or null. */
    Player getKiller();
}
