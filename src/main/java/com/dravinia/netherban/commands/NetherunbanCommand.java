/*
 * Removes a Nether ban by player name. It resolves the name to a UUID in up to three steps and
 * stops at the first hit. First it tries an online player whose UUID is banned, then a
 * case-insensitive match against names stored in the ban entries, then the server's offline record
 * for a player who has joined before. The confirmation and the broadcast to holders of the unban
 * permission use the stored entry's name, not the typed text.
 */
package com.dravinia.netherban.commands;

import com.dravinia.netherban.Netherban;
import com.dravinia.netherban.data.BanData;

import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles the /netherunban command
 * Usage: /netherunban <player>
 */
public class NetherunbanCommand implements CommandExecutor {

    private final Netherban plugin;

    public NetherunbanCommand(Netherban plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Check permission
        if (!sender.hasPermission("netherban.unban")) {
            sender.sendMessage(plugin.getPrefix() + "§cYou do not have permission to use this command.");
            return true;
        }

        // Check arguments
        if (args.length < 1) {
            sender.sendMessage(plugin.getPrefix() + "§cUsage: /netherunban <player>");
            return true;
        }

        // Get target player
        String playerName = args[0];
        Player target = Bukkit.getPlayer(playerName);

        // Try to get UUID from online player first
        UUID targetUUID = null;
        BanData targetBanData = null;

        // An online player who is not banned falls through to the name scan. A ban stored under a
        // different UUID with the same name can still be found that way.
        if (target != null && plugin.getBanManager().isBanned(target.getUniqueId())) {
            targetUUID = target.getUniqueId();
            targetBanData = plugin.getBanManager().getBanData(targetUUID);
        } else {
            // Try to find banned player by name
            for (Map.Entry<UUID, BanData> entry : plugin.getBanManager().getAllBans().entrySet()) {
                // The first match wins. If two entries share a name ignoring case, which one is
                // removed depends on map iteration order.
                if (entry.getValue().getPlayerName().equalsIgnoreCase(playerName)) {
                    targetUUID = entry.getKey();
                    targetBanData = entry.getValue();
                    break;
                }
            }
        }

        // If still not found, try offline player
        if (targetUUID == null) {
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(playerName);
            // getOfflinePlayer returns an object even for names the server has never seen.
            // hasPlayedBefore limits this step to players who have actually joined.
            if (offlinePlayer.hasPlayedBefore() && plugin.getBanManager().isBanned(offlinePlayer.getUniqueId())) {
                targetUUID = offlinePlayer.getUniqueId();
                targetBanData = plugin.getBanManager().getBanData(targetUUID);
            }
        }

        // Both values must be set. A UUID found without its ban entry is reported as not banned.
        if (targetUUID == null || targetBanData == null) {
            sender.sendMessage(plugin.getPrefix() + "§cPlayer §e" + playerName + " §cis not Netherbanned!");
            return true;
        }

        // Get unban issuer
        String unbannedBy = sender instanceof Player ? sender.getName() : "Console";

        // Unban the player
        plugin.getBanManager().unbanPlayer(targetUUID);

        // Send confirmation message
        sender.sendMessage(plugin.getPrefix() + "§aPlayer §e" + targetBanData.getPlayerName() +
                          " §ahas been unbanned from the Nether!");

        // Broadcast message
        Bukkit.broadcast(plugin.getPrefix() + "§e" + targetBanData.getPlayerName() +
                        " §7was unbanned from the Nether by §e" + unbannedBy + "§7.", "netherban.unban");

        return true;
    }
}
