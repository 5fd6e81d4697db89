// Stand-in for the Bukkit API's JavaPlugin (see README.md): data folder, config.yml, logger, commands.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {
  private Server server;
  private PluginDescriptionFile description;
  private File dataFolder;
  private Logger logger;
  private FileConfiguration config;

  /** Called by the host before onEnable, as the server's plug-in loader would. */
  public final void init(Server server, PluginDescriptionFile description, File dataFolder, Logger logger) {
    this.server = server;
    this.description = description;
    this.dataFolder = dataFolder;
    this.logger = logger;
  }

  public void onEnable() {
  }

  public void onDisable() {
  }

  public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
    return false;
  }

  public Server getServer() {
    return server;
  }

  public PluginDescriptionFile getDescription() {
    return description;
  }

  public File getDataFolder() {
    return dataFolder;
  }

  public Logger getLogger() {
    return logger;
  }

  public PluginCommand getCommand(String name) {
    return server.getPluginCommand(name);
  }

  private File configFile() {
    return new File(dataFolder, "config.yml");
  }

  public void saveDefaultConfig() {
    if (configFile().exists()) {
      return;
    }
    dataFolder.mkdirs();
    // With no bundled config.yml, the copy throws NullPointerException here; Bukkit throws
    // IllegalArgumentException.
    try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
      Files.copy(in, configFile().toPath());
    } catch (IOException e) {
      logger.severe("Could not save config.yml: " + e);
    }
  }

  public FileConfiguration getConfig() {
    if (config == null) {
      reloadConfig();
    }
    return config;
  }

  public void reloadConfig() {
    config = YamlConfiguration.loadConfiguration(configFile());
    try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
      if (in != null) {
        config.setDefaults(YamlConfiguration.load(in));
      }
    } catch (IOException e) {
      logger.warning("Could not read the default config.yml: " + e);
    }
  }

  public void saveConfig() {
    try {
      getConfig().save(configFile());
    } catch (IOException e) {
      logger.severe("Could not save config.yml: " + e);
    }
  }
}
