// Stand-in for the Bukkit API's PluginManager (see README.md): finds @EventHandler methods and calls them.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
  private record Handler(Listener listener, Method method, EventPriority priority) {
  }

  private final List<Handler> handlers = new CopyOnWriteArrayList<>();

  public void registerEvents(Listener listener, JavaPlugin plugin) {
    for (Method method : listener.getClass().getMethods()) {
      EventHandler annotation = method.getAnnotation(EventHandler.class);
      if (annotation != null && method.getParameterCount() == 1) {
        handlers.add(new Handler(listener, method, annotation.priority()));
      }
    }
    handlers.sort(Comparator.comparing(Handler::priority));
  }

  public void callEvent(Event event) {
    for (Handler h : handlers) {
      // A handler taking a parent type such as PlayerEvent gets every subtype; Bukkit refuses such
      // a handler.
      if (h.method().getParameterTypes()[0].isInstance(event)) {
        try {
          h.method().invoke(h.listener(), event);
        } catch (InvocationTargetException e) {
          e.getCause().printStackTrace();
        } catch (IllegalAccessException e) {
          throw new IllegalStateException(e);
        }
      }
    }
  }
}
