/*
 * Runs repeatedly while a game is in progress and keeps each online hunter's named compass pointed
 * at the nearest runner. For every hunter in the game manager's hunter set, it finds the first
 * compass whose display name matches the configured name. It then sets the compass's lodestone to
 * that runner's current location, or clears it when no runner is found. During part of each
 * five-second clock window it also sends the hunter the runner's name and distance.
 */
package com.teldezo.tasks;

import com.teldezo.TeldeZo;
import com.teldezo.game.GameManager;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.CompassMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

public class CompassUpdateTask extends BukkitRunnable {
    
    private final TeldeZo plugin;
    private final GameManager gameManager;
    
    public CompassUpdateTask(TeldeZo plugin) {
        this.plugin = plugin;
        // The game manager is fetched once here, so the plugin must already have created it when
        // this task is constructed.
        this.gameManager = plugin.getGameManager();
    }
    
    @Override
    public void run() {
        if (!gameManager.isGameRunning()) {
            return;
        }
        
        // The name is read on every run, and ampersands become section signs so it matches the
        // stored display name; "&6Hunter's Compass" becomes "§6Hunter's Compass".
        String compassName = plugin.getConfig().getString("compass.name", "&6Hunter's Compass").replace('&', '§');
        
        for (UUID hunterUUID : gameManager.getHunters()) {
            Player hunter = Bukkit.getPlayer(hunterUUID);
            if (hunter == null) {
                continue;
            }
            
            // Find the compass in the hunter's inventory
            ItemStack compass = null;
            for (ItemStack item : hunter.getInventory().getContents()) {
                if (item != null && item.getType() == Material.COMPASS && item.hasItemMeta()) {
                    ItemMeta meta = item.getItemMeta();
                    // The match is exact, colour codes included, and only the first matching
                    // compass is updated.
                    if (meta.hasDisplayName() && meta.getDisplayName().equals(compassName)) {
                        compass = item;
                        break;
                    }
                }
            }
            
            if (compass == null) {
                continue;
            }
            
            // Find nearest runner
            Player nearestRunner = gameManager.getNearestRunner(hunter);
            
            if (nearestRunner == null) {
                // No runner found, stop tracking
                if (compass.getItemMeta() instanceof CompassMeta meta) {
                    meta.setLodestone(null);
                    meta.setLodestoneTracked(false);
                    compass.setItemMeta(meta);
                }
                continue;
            }
            
            // Update compass to point to nearest runner
            if (compass.getItemMeta() instanceof CompassMeta meta) {
                meta.setLodestone(nearestRunner.getLocation());
                // With tracking off, the compass points at the stored location without needing a
                // real lodestone block there.
                meta.setLodestoneTracked(false); // Use position, not tracking
                compass.setItemMeta(meta);
                
                // Periodically tell the hunter how far away the runner is
                if (System.currentTimeMillis() % 5000 < 1000) { // Every 5 seconds, for 1 second
                    double distance = hunter.getLocation().distance(nearestRunner.getLocation());
                    String message = plugin.getMessage("compass-tracking")
                            .replace("{player}", nearestRunner.getName())
                            .replace("{distance}", String.format("%.0f", distance));
                    hunter.sendMessage(plugin.getPrefix() + message);
                }
            }
        }
    }
}
