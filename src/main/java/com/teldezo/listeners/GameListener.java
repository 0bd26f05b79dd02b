package com.teldezo.listeners;

import com.teldezo.TeldeZo;

import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Hands the server's events to the GameManager, which checks whether a game runs and who is in
 * it. The manager is looked up at each event because a reload replaces it.
 */
public class GameListener implements Listener {
    
    private final TeldeZo plugin;
    
    public GameListener(TeldeZo plugin) {
        this.plugin = plugin;
    }
    
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        // The killer is null for environmental deaths.
        Player player = event.getEntity();
        plugin.getGameManager().onRunnerDeath(player, player.getKiller());
    }
    
    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        Player killer = event.getEntity().getKiller();
        // PlayerDeathEvent is an EntityDeathEvent too, so player deaths also arrive here and are
        // dropped by the type check. A dragon that no player killed ends no game.
        if (event.getEntity() instanceof EnderDragon && killer != null) {
            plugin.getGameManager().onEnderDragonDeath(killer);
        }
    }
    
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // The quitter leaves their team, so a later start may find a side empty.
        plugin.getGameManager().removePlayer(event.getPlayer());
    }
}
