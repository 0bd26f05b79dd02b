// Stand-in for the Bukkit API, written for this project; not the real one.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends LivingEntity, CommandSender {
    UUID getUniqueId();

    World getWorld();

    Location getLocation();

    PlayerInventory getInventory();
}
