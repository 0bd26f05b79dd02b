/*
 * Wires the plugin together on enable: it saves the default config, builds the shared GameManager,
 * binds one ManhuntCommand instance to both the teldezo and manhunt commands, registers the game
 * listener and starts a repeating compass task. The GameManager must exist before ManhuntCommand
 * is built, because the command caches it from getGameManager. On reload, reinitializeGameManager
 * swaps in a fresh manager and restarts the task; on disable, the task is cancelled and any
 * running game is stopped.
 */
package com.teldezo;

import com.teldezo.commands.ManhuntCommand;
import com.teldezo.game.GameManager;
import com.teldezo.listeners.GameListener;
import com.teldezo.tasks.CompassUpdateTask;

import org.bukkit.plugin.java.JavaPlugin;

public final class TeldeZo extends JavaPlugin {
    
    private GameManager gameManager;
    private CompassUpdateTask compassUpdateTask;
    private ManhuntCommand manhuntCommand;
    
    @Override
    public void onEnable() {
        // Save default config
        saveDefaultConfig();
        
        // Initialize game manager
        gameManager = new GameManager(this);
        
        // Register commands
        manhuntCommand = new ManhuntCommand(this);
        getCommand("teldezo").setExecutor(manhuntCommand);
        getCommand("teldezo").setTabCompleter(manhuntCommand);
        getCommand("manhunt").setExecutor(manhuntCommand);
        getCommand("manhunt").setTabCompleter(manhuntCommand);
        
        // Register listeners
        getServer().getPluginManager().registerEvents(new GameListener(this), this);
        
        // Start compass update task
        startCompassTask();
        
        getLogger().info("TeldeZo has been enabled!");
    }
    
    @Override
    public void onDisable() {
        // Stop compass update task
        if (compassUpdateTask != null) {
            // The null checks guard against fields that stay null when onEnable did not reach
            // their assignment.
            compassUpdateTask.cancel();
        }
        
        // Stop any running games
        if (gameManager != null) {
            gameManager.stopGame();
        }
        
        getLogger().info("TeldeZo has been disabled!");
    }
    
    private void startCompassTask() {
        // Cancelling the previous timer keeps a reload from leaving two compass tasks running side
        // by side.
        if (compassUpdateTask != null) {
            compassUpdateTask.cancel();
        }
        
        compassUpdateTask = new CompassUpdateTask(this);
        long interval = getConfig().getLong("game.compass-update-interval", 20L);
        // The interval is in server ticks with a default of 20, and the zero delay schedules the
        // first update for the next tick.
        compassUpdateTask.runTaskTimer(this, 0L, interval);
    }
    
    public GameManager getGameManager() {
        return gameManager;
    }
    
    /**
     * Reinitializes the game manager (useful for reload)
     */
    public void reinitializeGameManager() {
        // Stop any running game
        if (gameManager != null && gameManager.isGameRunning()) {
            // Stopping first strips compasses from the old manager's hunters before that manager
            // is discarded; the new manager starts with empty teams, so a reload drops every
            // joined player.
            gameManager.stopGame();
        }
        
        // Create new game manager with current config
        gameManager = new GameManager(this);
        
        // Restart compass task with new settings
        startCompassTask();
    }
    
    public String getMessage(String key) {
        // A missing key falls back to the key text itself, so an absent messages.prefix yields
        // "prefix"; every & then becomes the § colour-code sign.
        return getConfig().getString("messages." + key, key)
                .replace('&', '§');
    }
    
    public String getPrefix() {
        return getMessage("prefix");
    }
}
