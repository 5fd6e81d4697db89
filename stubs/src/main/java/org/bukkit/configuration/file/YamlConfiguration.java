// Stand-in for the Bukkit API's YamlConfiguration (see README.md): reads a YAML file with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

  @SuppressWarnings("unchecked")
  public static YamlConfiguration load(Reader reader) {
    YamlConfiguration config = new YamlConfiguration();
    Object data = new Yaml().load(reader);
    config.root = data instanceof Map ? (Map<String, Object>) data : new LinkedHashMap<>();
    return config;
  }

  public static YamlConfiguration load(InputStream in) {
    return load(new InputStreamReader(in, StandardCharsets.UTF_8));
  }

  public static YamlConfiguration loadConfiguration(File file) {
    // Invalid YAML escapes here as an exception; Bukkit logs it and returns an empty config.
    try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
      return load(reader);
    } catch (IOException e) {
      return new YamlConfiguration();
    }
  }
}
