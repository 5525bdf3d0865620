/*
 * Keeps players with an active Netherban confined to the Nether by handling Bukkit events at
 * HIGHEST priority. Every handler except the empty quit handler first asks the ban manager whether
 * the player's UUID is banned (an expired ban counts as not banned) and skips players holding
 * netherban.bypass. Banned players then have portal use, listed commands and teleports out of the
 * Nether cancelled. Join and respawn send them back through the ban manager's teleportToNether,
 * and the teleport and move handlers schedule that return through ensurePlayerInNether.
 */
package com.dravinia.netherban.listeners;

import com.dravinia.netherban.Netherban;
import com.dravinia.netherban.data.BanData;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPortalEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

public class NetherbanListener implements Listener {
    private final Netherban plugin;

    public NetherbanListener(Netherban plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerPortal(PlayerPortalEvent event) {
        Player player = event.getPlayer();
        
        if (!plugin.getBanManager().isBanned(player.getUniqueId())) {
            return;
        }
        
        // Check for bypass permission
        if (player.hasPermission("netherban.bypass")) {
            return;
        }
        
        // Cancel the portal event
        event.setCancelled(true);
        player.sendMessage(plugin.getPrefix() + plugin.getConfig().getString("messages.cannot-use-portal", "§cYou cannot use portals while Netherbanned!"));
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onEntityPortal(EntityPortalEvent event) {
        // EntityPortalEvent fires for any entity, so non-players are ignored; this path cancels
        // silently and leaves the message to onPlayerPortal.
        if (!(event.getEntity() instanceof Player)) {
            return;
        }
        
        Player player = (Player) event.getEntity();
        
        if (!plugin.getBanManager().isBanned(player.getUniqueId())) {
            return;
        }
        
        // Check for bypass permission
        if (player.hasPermission("netherban.bypass")) {
            return;
        }
        
        // Cancel the portal event
        event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerTeleport(PlayerTeleportEvent event) {
        Player player = event.getPlayer();
        
        if (!plugin.getBanManager().isBanned(player.getUniqueId())) {
            return;
        }
        
        // Check for bypass permission
        if (player.hasPermission("netherban.bypass")) {
            return;
        }
        
        // Allow teleportation to the Nether but not from the Nether
        if (event.getTo().getWorld().getEnvironment() == World.Environment.NETHER) {
            return; // Teleporting TO the nether - allowed
        }
        
        if (event.getFrom().getWorld().getEnvironment() == World.Environment.NETHER) {
            // Trying to teleport FROM the Nether - block it
            event.setCancelled(true);
            player.sendMessage(plugin.getPrefix() + plugin.getConfig().getString("messages.cannot-teleport", "§cYou cannot teleport while Netherbanned!"));
            
            // Teleport back to the Nether
            ensurePlayerInNether(player);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();
        
        if (!plugin.getBanManager().isBanned(player.getUniqueId())) {
            return;
        }
        
        // Check for bypass permission
        if (player.hasPermission("netherban.bypass")) {
            return;
        }
        
        // The message and each configured entry are lowercased, so matching ignores case; an empty
        // or missing list blocks nothing.
        String message = event.getMessage().toLowerCase();
        List<String> blockedCommands = plugin.getConfig().getStringList("blocked-commands");
        
        for (String blocked : blockedCommands) {
            // A match needs the exact command or the command followed by a space. With the entry
            // "spawn", "/spawn" and "/spawn home" are blocked but "/spawnpoint" is not.
            if (message.startsWith("/" + blocked.toLowerCase() + " ") || message.equals("/" + blocked.toLowerCase())) {
                event.setCancelled(true);
                player.sendMessage(plugin.getPrefix() + plugin.getConfig().getString("messages.cannot-use-command", "§cYou cannot use that command while Netherbanned!"));
                return;
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        
        if (!plugin.getBanManager().isBanned(player.getUniqueId())) {
            return;
        }
        
        // Check for bypass permission
        if (player.hasPermission("netherban.bypass")) {
            return;
        }
        
        // Ensure the player ends up in the Nether after respawning
        if (event.getRespawnLocation().getWorld().getEnvironment() != World.Environment.NETHER) {
            // Schedule a teleport to the Nether a tick after respawn
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                plugin.getBanManager().teleportToNether(player);
            }, 1L);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        
        if (!plugin.getBanManager().isBanned(player.getUniqueId())) {
            return;
        }
        
        // Check for bypass permission
        if (player.hasPermission("netherban.bypass")) {
            return;
        }
        
        // isBanned returned true, so the entry exists and has not expired; the null check below
        // only guards the message.
        BanData banData = plugin.getBanManager().getBanData(player.getUniqueId());
        
        // If they're not in the Nether, teleport them there immediately
        if (player.getWorld().getEnvironment() != World.Environment.NETHER) {
            // On join the teleport runs at once inside the event, unlike the deferred returns in
            // the teleport and move handlers.
            plugin.getBanManager().teleportToNether(player);
        }
        
        // Notify player about remaining ban time
        if (banData != null) {
            player.sendMessage(plugin.getPrefix() + String.format(
                    plugin.getConfig().getString("messages.still-banned", "§cYou are still banned to the Nether. Time remaining: §e%s"),
                    banData.getFormattedRemainingTime()));
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Nothing special needed here
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        
        if (!plugin.getBanManager().isBanned(player.getUniqueId())) {
            return;
        }
        
        // Check for bypass permission
        if (player.hasPermission("netherban.bypass")) {
            return;
        }
        
        // If they somehow got out of the Nether, teleport them back
        if (player.getWorld().getEnvironment() != World.Environment.NETHER) {
            // Cancelling keeps the player at the event's origin until the scheduled return
            // teleport runs on the next tick.
            event.setCancelled(true);
            ensurePlayerInNether(player);
        }
    }
    
    /**
     * The return teleport produces a new PlayerTeleportEvent. Its destination is the Nether, so
     * onPlayerTeleport lets it through. If no Nether world exists, teleportToNether only logs an
     * error, and the move handler will cancel the player's moves again on the next move event.
     */
    private void ensurePlayerInNether(Player player) {
        // Run on the next tick so the current event is fully processed
        Bukkit.getScheduler().runTask(plugin, () -> {
            plugin.getBanManager().teleportToNether(player);
        });
    }
}
