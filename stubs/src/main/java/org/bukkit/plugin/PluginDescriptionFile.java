// Stand-in for the Bukkit API's PluginDescriptionFile (see README.md): the plug-in's plugin.yml.
package org.bukkit.plugin;

import java.util.Map;
import java.util.Set;

public class PluginDescriptionFile {
  private final Map<String, Object> yml;

  public PluginDescriptionFile(Map<String, Object> yml) {
    this.yml = yml;
  }

  /**
   * A missing key gives the text "null"; Bukkit refuses a plugin.yml without name, version or
   * main.
   */
  public String getName() {
    return String.valueOf(yml.get("name"));
  }

  public String getVersion() {
    return String.valueOf(yml.get("version"));
  }

  public String getMain() {
    return String.valueOf(yml.get("main"));
  }

  public Set<String> getCommands() {
    return yml.get("commands") instanceof Map<?, ?> commands ? (Set<String>) commands.keySet() : Set.of();
  }
}
