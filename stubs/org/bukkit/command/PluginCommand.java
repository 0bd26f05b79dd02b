// Stand-in for the Bukkit API, written for this project; not the real one.
package org.bukkit.command;

import java.util.List;

/** A command declared in plugin.yml, handed to the executor and tab completer the plug-in sets. */
public final class PluginCommand extends Command {
    private CommandExecutor executor;
    private TabCompleter completer;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        // Unlike Bukkit: no permission check, no usage on false.
        return executor.onCommand(sender, this, commandLabel, args);
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return completer.onTabComplete(sender, this, alias, args);
    }
}
