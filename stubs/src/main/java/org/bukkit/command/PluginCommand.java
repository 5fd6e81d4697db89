// Stand-in for the Bukkit API's PluginCommand (see README.md): a command from plugin.yml, run by its plug-in.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginCommand extends Command {
  private final JavaPlugin plugin;
  private TabCompleter completer;

  public PluginCommand(String name, JavaPlugin plugin) {
    super(name);
    this.plugin = plugin;
  }

  public void setTabCompleter(TabCompleter completer) {
    this.completer = completer;
  }

  public boolean execute(CommandSender sender, String label, String[] args) {
    // No enabled or permission check here, unlike Bukkit.
    if (!plugin.onCommand(sender, this, label, args)) {
      sender.sendMessage("Usage: /" + label);
    }
    return true;
  }

  public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
    TabCompleter c = completer != null ? completer : plugin instanceof TabCompleter t ? t : null;
    return c == null ? List.of() : c.onTabComplete(sender, this, alias, args);
  }
}
