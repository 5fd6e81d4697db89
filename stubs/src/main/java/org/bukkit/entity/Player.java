// Stand-in for the Bukkit API's Player (see README.md): a connected player that keeps and prints what its
// client would see: chat lines, links, titles, boss bars, potion effects, the open menu and a kick.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player implements CommandSender, Entity {
  private final Server server;
  private final String name;
  private final UUID uuid;
  private final InetSocketAddress address;
  private final boolean op;
  private final List<String> messages = new CopyOnWriteArrayList<>();
  private final List<String> links = new CopyOnWriteArrayList<>();
  private final List<String> titles = new CopyOnWriteArrayList<>();
  private final Set<BossBar> bossBars = ConcurrentHashMap.newKeySet();
  private final Map<PotionEffectType, PotionEffect> effects = new ConcurrentHashMap<>();
  private volatile Location location;
  private volatile Inventory openMenu;
  private volatile String kickMessage;
  private volatile boolean online = true;

  public Player(Server server, String name, UUID uuid, InetSocketAddress address, boolean op, Location location) {
    this.server = server;
    this.name = name;
    this.uuid = uuid;
    this.address = address;
    this.op = op;
    this.location = location;
  }

  public class Spigot {
    public void sendMessage(BaseComponent component) {
      String url = component.getClickEvent() != null ? component.getClickEvent().getValue() : null;
      messages.add(ChatColor.stripColor(component.toLegacyText()));
      if (url != null) {
        links.add(url);
      }
      show(component.toLegacyText() + (url != null ? " <click: " + url + ">" : ""));
    }
  }

  public void show(String text) {
    server.show(name, text);
  }

  public String getName() {
    return name;
  }

  public UUID getUniqueId() {
    return uuid;
  }

  public InetSocketAddress getAddress() {
    return address;
  }

  public boolean isOp() {
    return op;
  }

  /** Ops hold every permission, other players none. */
  @Override
  public boolean hasPermission(String permission) {
    // Bukkit also grants non-ops permissions whose default is true, and denies ops those that
    // default to false or not-op.
    return op;
  }

  public boolean isOnline() {
    return online;
  }

  public void setOnline(boolean online) {
    this.online = online;
  }

  @Override
  public void sendMessage(String message) {
    messages.add(ChatColor.stripColor(message));
    show(message);
  }

  public Spigot spigot() {
    return new Spigot();
  }

  public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
    titles.add(ChatColor.stripColor(title + " / " + subtitle));
    show("[title] " + title + " / " + subtitle);
  }

  public boolean addPotionEffect(PotionEffect effect) {
    effects.put(effect.getType(), effect);
    return true;
  }

  public void removePotionEffect(PotionEffectType type) {
    effects.remove(type);
  }

  public boolean hasPotionEffect(PotionEffectType type) {
    return effects.containsKey(type);
  }

  /**
   * No PlayerKickEvent is fired here, unlike Bukkit, where a listener can cancel the kick.
   */
  public void kickPlayer(String message) {
    kickMessage = ChatColor.stripColor(message);
    show("[kicked] " + message);
    server.quit(this);
  }

  public Location getLocation() {
    return location;
  }

  public void setLocation(Location location) {
    this.location = location;
  }

  public boolean teleport(Location to) {
    location = to.clone();
    return true;
  }

  /**
   * The previous menu is replaced without an InventoryCloseEvent or InventoryOpenEvent, unlike
   * Bukkit, which fires both.
   */
  public void openInventory(Inventory menu) {
    openMenu = menu;
    StringBuilder items = new StringBuilder();
    for (int slot = 0; slot < menu.getSize(); slot++) {
      if (menu.getItem(slot) != null && !" ".equals(menu.getItem(slot).getItemMeta().getDisplayName())) {
        items.append(" [").append(slot).append(": ").append(menu.getItem(slot).getItemMeta().getDisplayName()).append(ChatColor.GRAY).append("]");
      }
    }
    show("[menu] " + menu.getTitle() + items);
  }

  public void closeInventory() {
    Inventory menu = openMenu;
    if (menu != null) {
      openMenu = null;
      server.callEvent(new InventoryCloseEvent(this, new InventoryView(menu.getTitle())));
    }
  }

  /** The open menu, or null. */
  public Inventory getOpenMenu() {
    return openMenu;
  }

  public InventoryView getOpenInventory() {
    return new InventoryView(openMenu != null ? openMenu.getTitle() : "Inventory");
  }

  public List<String> getMessages() {
    return messages;
  }

  public List<String> getLinks() {
    return links;
  }

  public List<String> getTitles() {
    return titles;
  }

  public Set<BossBar> getBossBars() {
    return bossBars;
  }

  public String getKickMessage() {
    return kickMessage;
  }
}
