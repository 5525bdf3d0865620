// Stand-in for the Bukkit server API: a player, with the permissions granted to it one node at a
// time. Messages and each change of world or position are printed on the server's console.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent;

public class Player extends OfflinePlayer implements Entity, CommandSender {
    private final Set<String> permissions = new HashSet<>();
    private Location location;
    private boolean online;

    public Player(String name, Location location) {
        super(name);
        this.location = location;
    }

    @Override
    public boolean hasPlayedBefore() {
        return true;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void addPermission(String permission) {
        permissions.add(permission);
    }

    @Override
    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    @Override
    public void sendMessage(String message) {
        Bukkit.getServer().print("[" + getName() + "] " + message);
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public void setLocation(Location location) {
        this.location = location;
        Bukkit.getServer().print(getName() + " is now at " + location);
    }

    /** Fires PlayerTeleportEvent and moves only when no listener cancelled it. */
    public boolean teleport(Location to) {
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, location, to);
        Bukkit.getServer().getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        setLocation(to);
        return true;
    }
}
