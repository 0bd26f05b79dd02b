// Stand-in for the Bukkit API, written for this project; not the real one.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    /** The online player with this id, or null. */
    Player getPlayer(UUID id);

    /** Sends the message to every player and the console; returns how many got it. */
    int broadcastMessage(String message);
}
