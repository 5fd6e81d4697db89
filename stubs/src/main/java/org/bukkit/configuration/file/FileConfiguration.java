// Stand-in for the Bukkit API's FileConfiguration (see README.md): YAML settings by dotted path, with defaults.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
  protected Map<String, Object> root = new LinkedHashMap<>();
  private FileConfiguration defaults;

  @SuppressWarnings("unchecked")
  private Object find(String path) {
    Object current = root;
    for (String key : path.split("\\.")) {
      if (!(current instanceof Map)) {
        return null;
      }
      current = ((Map<String, Object>) current).get(key);
    }
    return current;
  }

  public Object get(String path) {
    Object value = find(path);
    return value != null || defaults == null ? value : defaults.get(path);
  }

  public Object get(String path, Object def) {
    Object value = find(path);
    return value != null ? value : def;
  }

  public String getString(String path) {
    Object value = get(path);
    return value != null ? value.toString() : null;
  }

  public String getString(String path, String def) {
    Object value = get(path, def);
    return value != null ? value.toString() : def;
  }

  public boolean getBoolean(String path) {
    return get(path) instanceof Boolean b && b;
  }

  public boolean getBoolean(String path, boolean def) {
    return get(path, def) instanceof Boolean b ? b : def;
  }

  public int getInt(String path, int def) {
    return get(path, def) instanceof Number n ? n.intValue() : def;
  }

  public long getLong(String path, long def) {
    return get(path, def) instanceof Number n ? n.longValue() : def;
  }

  public double getDouble(String path) {
    return get(path) instanceof Number n ? n.doubleValue() : 0;
  }

  public double getDouble(String path, double def) {
    return get(path, def) instanceof Number n ? n.doubleValue() : def;
  }

  /**
   * Every element becomes text here, maps and nulls too; Bukkit keeps only strings and primitive
   * wrappers.
   */
  public List<String> getStringList(String path) {
    List<String> list = new ArrayList<>();
    if (get(path) instanceof List<?> values) {
      values.forEach(v -> list.add(String.valueOf(v)));
    }
    return list;
  }

  @SuppressWarnings("unchecked")
  public void set(String path, Object value) {
    String[] keys = path.split("\\.");
    Map<String, Object> section = root;
    for (int i = 0; i < keys.length - 1; i++) {
      // Missing sections are made even when value is null, unlike Bukkit, which then creates none.
      section = (Map<String, Object>) section.compute(keys[i], (k, v) -> v instanceof Map ? v : new LinkedHashMap<>());
    }
    if (value == null) {
      section.remove(keys[keys.length - 1]);
    } else {
      section.put(keys[keys.length - 1], value);
    }
  }

  public void addDefault(String path, Object value) {
    if (defaults == null) {
      defaults = new FileConfiguration();
    }
    defaults.set(path, value);
  }

  public void setDefaults(FileConfiguration defaults) {
    this.defaults = defaults;
  }

  public void save(File file) throws IOException {
    DumperOptions options = new DumperOptions();
    options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
    file.getAbsoluteFile().getParentFile().mkdirs();
    Files.writeString(file.toPath(), new Yaml(options).dump(root), StandardCharsets.UTF_8);
  }
}
