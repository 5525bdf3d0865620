/*
 * Lists every ban the ban manager currently holds, after checking the list permission. An empty
 * map gets a single message instead of the header and footer. Each entry shows a running number
 * starting at 1, the stored player name, the remaining time, the issuer and the reason, followed
 * by a blank line.
 */
package com.dravinia.netherban.commands;

import com.dravinia.netherban.Netherban;
import com.dravinia.netherban.data.BanData;

import java.util.Map;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Handles the /netherbanlist command
 * Usage: /netherbanlist
 */
public class NetherbanListCommand implements CommandExecutor {

    private final Netherban plugin;

    public NetherbanListCommand(Netherban plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Check permission
        if (!sender.hasPermission("netherban.list")) {
            sender.sendMessage(plugin.getPrefix() + "§cYou do not have permission to use this command.");
            return true;
        }

        // Get all active bans
        Map<UUID, BanData> bans = plugin.getBanManager().getAllBans();

        if (bans.isEmpty()) {
            sender.sendMessage(plugin.getPrefix() + "§7There are no active Netherbans.");
            return true;
        }

        // Display header
        sender.sendMessage("§8========== §cActive Netherbans §8==========");
        sender.sendMessage("§7Total: §e" + bans.size());
        sender.sendMessage("");

        // Display each ban
        int count = 0;
        // Entries appear in the map's own iteration order. The running number only shows position
        // and is not an identifier that other commands accept.
        for (Map.Entry<UUID, BanData> entry : bans.entrySet()) {
            BanData banData = entry.getValue();
            count++;

            sender.sendMessage("§8[§e" + count + "§8] §e" + banData.getPlayerName());
            // Computed from the clock at the moment of listing. A ban past its end that is still
            // in the map shows "0s".
            sender.sendMessage("  §7Time Remaining: §e" + banData.getFormattedRemainingTime());
            sender.sendMessage("  §7Banned By: §e" + banData.getBannedBy());
            sender.sendMessage("  §7Reason: §e" + banData.getReason());
            sender.sendMessage("");
        }

        // Display footer
        sender.sendMessage("§8==================================");

        return true;
    }
}
