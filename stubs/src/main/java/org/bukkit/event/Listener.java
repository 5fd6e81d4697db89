// Stand-in for the Bukkit API's Listener (see README.md).
package org.bukkit.event;

public interface Listener {
}
