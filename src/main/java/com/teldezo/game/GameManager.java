package com.teldezo.game;

import com.teldezo.TeldeZo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Teams are held as UUIDs, and Bukkit.getPlayer returns null for offline members, who are skipped.
 * A player is in at most one team because both join methods check isInGame.
 */
public class GameManager {
    
    private final TeldeZo plugin;
    private final Set<UUID> hunters;
    private final Set<UUID> runners;
    private boolean gameRunning;
    
    public GameManager(TeldeZo plugin) {
        this.plugin = plugin;
        this.hunters = new HashSet<>();
        this.runners = new HashSet<>();
        this.gameRunning = false;
    }
    
    /**
     * Starts the Bullet Manhunt game
     */
    public boolean startGame() {
        if (gameRunning) {
            return false;
        }
        
        if (hunters.isEmpty() || runners.isEmpty()) {
            return false;
        }
        
        gameRunning = true;
        
        // Give compasses to all hunters
        for (UUID hunterUUID : hunters) {
            Player hunter = Bukkit.getPlayer(hunterUUID);
            if (hunter != null) {
                giveCompass(hunter);
            }
        }
        
        Bukkit.broadcastMessage(plugin.getPrefix() + plugin.getMessage("game-started"));
        return true;
    }
    
    /**
     * Stops the Bullet Manhunt game
     */
    public void stopGame() {
        // Safe to call repeatedly. resetGame and both win paths call it, and a second call does
        // nothing.
        if (!gameRunning) {
            return;
        }
        
        gameRunning = false;
        
        // Remove compasses from all hunters
        for (UUID hunterUUID : hunters) {
            // Offline hunters are skipped, so they keep their compass.
            Player hunter = Bukkit.getPlayer(hunterUUID);
            if (hunter != null) {
                removeCompass(hunter);
            }
        }
        
        Bukkit.broadcastMessage(plugin.getPrefix() + plugin.getMessage("game-stopped"));
    }
    
    /**
     * Resets the game completely
     */
    public void resetGame() {
        // The game-stopped message appears only if a game was running. The game-reset message is
        // always sent.
        stopGame();
        hunters.clear();
        runners.clear();
        Bukkit.broadcastMessage(plugin.getPrefix() + plugin.getMessage("game-reset"));
    }
    
    /**
     * Adds a player to the hunters team unless already in a team
     */
    public boolean joinAsHunter(Player player) {
        if (isInGame(player)) {
            return false;
        }
        
        hunters.add(player.getUniqueId());
        return true;
    }
    
    /**
     * Adds a player to the runners team unless already in a team
     */
    public boolean joinAsRunner(Player player) {
        if (isInGame(player)) {
            return false;
        }
        
        runners.add(player.getUniqueId());
        return true;
    }
    
    /**
     * Checks if a player is in any team
     */
    public boolean isInGame(Player player) {
        UUID playerUUID = player.getUniqueId();
        return hunters.contains(playerUUID) || runners.contains(playerUUID);
    }
    
    /**
     * Checks if a player is a hunter
     */
    public boolean isHunter(Player player) {
        return hunters.contains(player.getUniqueId());
    }
    
    /**
     * Checks if a player is a runner
     */
    public boolean isRunner(Player player) {
        return runners.contains(player.getUniqueId());
    }
    
    /**
     * Removes a player from all teams
     */
    public void removePlayer(Player player) {
        UUID playerUUID = player.getUniqueId();
        // Read before removal, since isHunter would be false afterwards.
        boolean wasHunter = isHunter(player);
        hunters.remove(playerUUID);
        runners.remove(playerUUID);
        
        // Remove compass if they were a hunter
        if (wasHunter) {
            removeCompass(player);
        }
    }
    
    /**
     * Handles runner death (elimination)
     */
    public void onRunnerDeath(Player runner, Player killer) {
        // Deaths outside a running game, or of non-runners, are ignored. The dead runner leaves
        // the team for good.
        if (!gameRunning || !isRunner(runner)) {
            return;
        }
        
        // Remove runner from the game
        runners.remove(runner.getUniqueId());
        
        String message;
        // Killer is null for environmental deaths. A kill by anyone who isn't a hunter, including
        // another runner, counts as "runner-died".
        if (killer != null && isHunter(killer)) {
            // Hunter killed the runner
            message = plugin.getMessage("runner-eliminated")
                    .replace("{runner}", runner.getName())
                    .replace("{hunter}", killer.getName());
        } else {
            // Runner died by other means
            message = plugin.getMessage("runner-died")
                    .replace("{runner}", runner.getName());
        }
        
        Bukkit.broadcastMessage(plugin.getPrefix() + message);
        
        // Check if all runners are eliminated
        if (runners.isEmpty()) {
            huntersWin();
        }
    }
    
    /**
     * Handles Ender Dragon death (runners win)
     */
    public void onEnderDragonDeath(Player runner) {
        if (!gameRunning || !isRunner(runner)) {
            return;
        }
        
        runnersWin();
    }
    
    /**
     * Hunters win the game
     */
    private void huntersWin() {
        Bukkit.broadcastMessage(plugin.getPrefix() + plugin.getMessage("hunters-win"));
        stopGame();
    }
    
    /**
     * Runners win the game
     */
    private void runnersWin() {
        Bukkit.broadcastMessage(plugin.getPrefix() + plugin.getMessage("runners-win"));
        stopGame();
    }
    
    /**
     * Gives a compass to a hunter
     */
    private void giveCompass(Player hunter) {
        ItemStack compass = new ItemStack(Material.COMPASS);
        ItemMeta meta = compass.getItemMeta();
        
        // Set custom name from config
        String name = plugin.getConfig().getString("compass.name", "&6Hunter's Compass")
                .replace('&', '§');
        meta.setDisplayName(name);
        
        // Set custom lore from config
        List<String> lore = new ArrayList<>();
        for (String line : plugin.getConfig().getStringList("compass.lore")) {
            lore.add(line.replace('&', '§'));
        }
        meta.setLore(lore);
        
        compass.setItemMeta(meta);
        hunter.getInventory().addItem(compass);
        
        hunter.sendMessage(plugin.getPrefix() + plugin.getMessage("compass-received"));
    }
    
    /**
     * Removes compasses from a hunter
     */
    private void removeCompass(Player hunter) {
        String compassName = plugin.getConfig().getString("compass.name", "&6Hunter's Compass")
                .replace('&', '§');
        
        // Matches both type and exact display name, so ordinary or renamed compasses stay.
        // remove(item) deletes every stack equal to that item.
        for (ItemStack item : hunter.getInventory().getContents()) {
            if (item != null && item.getType() == Material.COMPASS && item.hasItemMeta()) {
                ItemMeta meta = item.getItemMeta();
                if (meta.hasDisplayName() && meta.getDisplayName().equals(compassName)) {
                    hunter.getInventory().remove(item);
                }
            }
        }
    }
    
    /**
     * Gets the nearest runner to a hunter
     */
    public Player getNearestRunner(Player hunter) {
        // Returns null for non-hunters, when no game is running, or when no online runner shares
        // the hunter's world.
        if (!isHunter(hunter) || !gameRunning) {
            return null;
        }
        
        Player nearest = null;
        // Starting at MAX_VALUE lets the first candidate always win.
        double shortestDistance = Double.MAX_VALUE;
        
        for (UUID runnerUUID : runners) {
            Player runner = Bukkit.getPlayer(runnerUUID);
            // The same-world check is required because Location.distance throws
            // IllegalArgumentException across worlds.
            if (runner != null && runner.getWorld().equals(hunter.getWorld())) {
                double distance = hunter.getLocation().distance(runner.getLocation());
                if (distance < shortestDistance) {
                    shortestDistance = distance;
                    nearest = runner;
                }
            }
        }
        
        return nearest;
    }
    
    // Getters
    public boolean isGameRunning() {
        return gameRunning;
    }
    
    public Set<UUID> getHunters() {
        // Returns a copy, so callers cannot change team membership.
        return new HashSet<>(hunters);
    }
    
    public Set<UUID> getRunners() {
        return new HashSet<>(runners);
    }
    
    public boolean hasEnoughPlayers() {
        return !hunters.isEmpty() && !runners.isEmpty();
    }
}
