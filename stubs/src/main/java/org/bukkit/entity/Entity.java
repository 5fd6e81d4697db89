// Stand-in for the Bukkit API's Entity (see README.md).
package org.bukkit.entity;

public interface Entity {
}
