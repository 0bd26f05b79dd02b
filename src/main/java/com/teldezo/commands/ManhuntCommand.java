/*
 * Handles the teldezo and manhunt commands. The first argument picks a subcommand, and each
 * handler checks permission and game state before delegating to GameManager, which broadcasts
 * start, stop and reset itself. Admin actions need teldezo.admin, while joining needs teldezo.use
 * and a player sender. The manager reference is cached from the plugin at construction and must be
 * refreshed whenever the plugin replaces it, which handleReload does after reinitializing. Tab
 * completion offers the subcommands and, after join, the two roles, filtered by a case-insensitive
 * prefix.
 */
package com.teldezo.commands;

import com.teldezo.TeldeZo;
import com.teldezo.game.GameManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class ManhuntCommand implements CommandExecutor, TabCompleter {
    
    private final TeldeZo plugin;
    /**
     * Not final because handleReload repoints it at the manager the plugin creates; a stale
     * reference would keep acting on the discarded manager's teams.
     */
    private GameManager gameManager;
    
    public ManhuntCommand(TeldeZo plugin) {
        this.plugin = plugin;
        this.gameManager = plugin.getGameManager();
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every path returns true, so Bukkit never prints the plugin.yml usage string; problems
        // are reported through configured messages instead.
        if (args.length == 0) {
            sender.sendMessage(plugin.getPrefix() + plugin.getMessage("invalid-usage"));
            return true;
        }
        
        // Lowercasing makes subcommands case-insensitive, so START and Start both reach
        // handleStart.
        switch (args[0].toLowerCase()) {
            case "start":
                return handleStart(sender);
                
            case "stop":
                return handleStop(sender);
                
            case "reset":
                return handleReset(sender);
                
            case "join":
                return handleJoin(sender, args);
                
            case "reload":
                return handleReload(sender);
                
            default:
                sender.sendMessage(plugin.getPrefix() + plugin.getMessage("invalid-usage"));
                return true;
        }
    }
    
    private boolean handleStart(CommandSender sender) {
        if (!sender.hasPermission("teldezo.admin")) {
            sender.sendMessage(plugin.getPrefix() + plugin.getMessage("no-permission"));
            return true;
        }
        
        if (gameManager.isGameRunning()) {
            sender.sendMessage(plugin.getPrefix() + plugin.getMessage("game-already-running"));
            return true;
        }
        
        if (!gameManager.hasEnoughPlayers()) {
            sender.sendMessage(plugin.getPrefix() + plugin.getMessage("not-enough-players"));
            return true;
        }
        
        // Both refusals report not-enough-players; on success nothing is sent here because
        // startGame broadcasts the game-started message itself.
        if (!gameManager.startGame()) {
            sender.sendMessage(plugin.getPrefix() + plugin.getMessage("not-enough-players"));
            return true;
        }
        
        return true;
    }
    
    private boolean handleStop(CommandSender sender) {
        if (!sender.hasPermission("teldezo.admin")) {
            sender.sendMessage(plugin.getPrefix() + plugin.getMessage("no-permission"));
            return true;
        }
        
        if (!gameManager.isGameRunning()) {
            sender.sendMessage(plugin.getPrefix() + plugin.getMessage("no-game-running"));
            return true;
        }
        
        // stopGame removes the named compasses from online hunters and broadcasts game-stopped, so
        // no reply is needed here.
        gameManager.stopGame();
        return true;
    }
    
    private boolean handleReset(CommandSender sender) {
        if (!sender.hasPermission("teldezo.admin")) {
            sender.sendMessage(plugin.getPrefix() + plugin.getMessage("no-permission"));
            return true;
        }
        
        // No running check is needed: stopGame inside resetGame returns early when idle, then both
        // teams are cleared and game-reset is broadcast even if they were already empty.
        gameManager.resetGame();
        return true;
    }
    
    private boolean handleJoin(CommandSender sender, String[] args) {
        // The console check comes first so the Player cast below cannot fail.
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.getPrefix() + "§cOnly players can join the manhunt!");
            return true;
        }
        
        if (!sender.hasPermission("teldezo.use")) {
            sender.sendMessage(plugin.getPrefix() + plugin.getMessage("no-permission"));
            return true;
        }
        
        if (args.length < 2) {
            sender.sendMessage(plugin.getPrefix() + "§cUsage: /" + getCommandLabel(sender) + " join <hunter|runner>");
            return true;
        }
        
        Player player = (Player) sender;
        // The role is lowercased, so join Hunter is accepted as hunter.
        String role = args[1].toLowerCase();
        
        // Checked here so a player already on either team gets already-joined; joinAsHunter and
        // joinAsRunner repeat the same test, so their false results below send nothing.
        if (gameManager.isInGame(player)) {
            sender.sendMessage(plugin.getPrefix() + plugin.getMessage("already-joined"));
            return true;
        }
        
        switch (role) {
            case "hunter":
                if (gameManager.joinAsHunter(player)) {
                    sender.sendMessage(plugin.getPrefix() + plugin.getMessage("joined-hunter"));
                }
                break;
                
            case "runner":
                if (gameManager.joinAsRunner(player)) {
                    sender.sendMessage(plugin.getPrefix() + plugin.getMessage("joined-runner"));
                }
                break;
                
            default:
                sender.sendMessage(plugin.getPrefix() + "§cUsage: /" + getCommandLabel(sender) + " join <hunter|runner>");
                break;
        }
        
        return true;
    }
    
    private boolean handleReload(CommandSender sender) {
        if (!sender.hasPermission("teldezo.admin")) {
            sender.sendMessage(plugin.getPrefix() + plugin.getMessage("no-permission"));
            return true;
        }
        
        try {
            // Stop any running game first
            if (gameManager.isGameRunning()) {
                gameManager.stopGame();
            }
            
            // Reload plugin configuration
            plugin.reloadConfig();
            
            // Reinitialize game manager with new config
            plugin.reinitializeGameManager();
            // Refreshes the cached field; without it, later commands would act on the replaced
            // manager instead of the one the plugin now returns.
            gameManager = plugin.getGameManager();
            
            sender.sendMessage(plugin.getPrefix() + "§aPlugin reloaded successfully!");
            plugin.getLogger().info("Plugin reloaded by " + sender.getName());
        } catch (Exception e) {
            sender.sendMessage(plugin.getPrefix() + "§cError reloading plugin: " + e.getMessage());
            plugin.getLogger().severe("Error reloading plugin: " + e.getMessage());
            e.printStackTrace();
        }
        
        return true;
    }
    
    private String getCommandLabel(CommandSender sender) {
        // Usage hints always name the short alias
        return "manhunt";
    }
    
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        
        // Suggestions filter by prefix ignoring case: typing j suggests join, and an empty first
        // argument suggests all five subcommands.
        if (args.length == 1) {
            List<String> commands = Arrays.asList("start", "stop", "reset", "join", "reload");
            for (String cmd : commands) {
                if (cmd.toLowerCase().startsWith(args[0].toLowerCase())) {
                    completions.add(cmd);
                }
            }
        } else if (args.length == 2 && args[0].equalsIgnoreCase("join")) {
            // Roles are offered only as the second argument after join, so join h suggests hunter;
            // any other position gets an empty list.
            List<String> roles = Arrays.asList("hunter", "runner");
            for (String role : roles) {
                if (role.toLowerCase().startsWith(args[1].toLowerCase())) {
                    completions.add(role);
                }
            }
        }
        
        return completions;
    }
}
