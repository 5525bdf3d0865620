/*
 * Handles the command that sends an online player to the Nether for a set time. It checks the
 * sender's permission, the argument count, that the named player is online and that they lack the
 * bypass permission. It then parses a positive whole number and a unit word into milliseconds.
 * Each failed check sends its own message and stops there. On success it hands the target,
 * duration, issuer and reason to the ban manager. The issuer is the sender's name for a player and
 * "Console" for any other sender. The reason is every argument after the third joined by spaces,
 * or a fixed default. It then confirms to the sender and broadcasts only to holders of the ban
 * permission.
 */
package com.dravinia.netherban.commands;

import com.dravinia.netherban.Netherban;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles the /netherban command
 * Usage: /netherban <player> <time> <duration>
 */
public class NetherbanCommand implements CommandExecutor {

    private final Netherban plugin;

    public NetherbanCommand(Netherban plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Check permission
        if (!sender.hasPermission("netherban.ban")) {
            sender.sendMessage(plugin.getPrefix() + "§cYou do not have permission to use this command.");
            return true;
        }

        // Check arguments
        if (args.length < 3) {
            sender.sendMessage(plugin.getPrefix() + "§cUsage: /netherban <player> <time> <duration>");
            sender.sendMessage(plugin.getPrefix() + "§7Duration options: s (seconds), m (minutes), h (hours), d (days)");
            sender.sendMessage(plugin.getPrefix() + "§7Example: /netherban Steve 30 m");
            return true;
        }

        // Get target player
        String playerName = args[0];
        Player target = Bukkit.getPlayer(playerName);

        // Only online players can be banned. Later messages use the target's own name rather than
        // the typed text.
        if (target == null || !target.isOnline()) {
            sender.sendMessage(plugin.getPrefix() + "§cPlayer §e" + playerName + " §cis not online!");
            return true;
        }

        // Players with the bypass permission cannot be banned
        if (target.hasPermission("netherban.bypass")) {
            sender.sendMessage(plugin.getPrefix() + "§cYou cannot ban this player!");
            return true;
        }

        // Parse time value
        int time;
        try {
            // parseInt throws for decimals, words and values past the int range, which the catch
            // below reports. Zero and negative numbers parse fine, so they are rejected here.
            time = Integer.parseInt(args[1]);
            if (time <= 0) {
                sender.sendMessage(plugin.getPrefix() + "§cTime must be a positive number!");
                return true;
            }
        } catch (NumberFormatException e) {
            sender.sendMessage(plugin.getPrefix() + "§cInvalid time format! Use a number.");
            return true;
        }

        // Parse duration unit and convert to milliseconds
        String durationStr = args[2].toLowerCase();
        long durationMillis;

        // Matching ignores case because the unit was lowercased above. Note that "m" means
        // minutes. The long literal in each product makes the whole multiplication long, so even
        // the largest int in days, about 1.86e17 ms, fits. Example: "30 m" gives 30 * 60 * 1000 =
        // 1,800,000 ms.
        switch (durationStr) {
            case "s":
            case "sec":
            case "second":
            case "seconds":
                durationMillis = time * 1000L;
                break;
            case "m":
            case "min":
            case "minute":
            case "minutes":
                durationMillis = time * 60L * 1000L;
                break;
            case "h":
            case "hour":
            case "hours":
                durationMillis = time * 60L * 60 * 1000L;
                break;
            case "d":
            case "day":
            case "days":
                durationMillis = time * 24L * 60 * 60 * 1000L;
                break;
            default:
                sender.sendMessage(plugin.getPrefix() + "§cInvalid duration unit! Use: s, m, h, or d");
                return true;
        }

        // Get ban issuer
        String bannedBy = sender instanceof Player ? sender.getName() : "Console";

        // Optional: Get reason if provided
        String reason = args.length > 3 ? String.join(" ", Arrays.copyOfRange(args, 3, args.length)) : "No reason specified";

        // Ban the player
        plugin.getBanManager().banPlayer(target, durationMillis, bannedBy, reason);

        // Send confirmation message
        sender.sendMessage(plugin.getPrefix() + "§aPlayer §e" + target.getName() +
                          " §ahas been banned to the Nether for §e" + time + " " + getTimeUnitName(durationStr) + "§a!");

        // Broadcast message
        Bukkit.broadcast(plugin.getPrefix() + "§e" + target.getName() + " §7was Netherbanned by §e" +
                        bannedBy + " §7for §e" + time + " " + getTimeUnitName(durationStr) + "§7.", "netherban.ban");

        // Returning true marks the command as handled on every path, so Bukkit never prints the
        // usage line from the command definition.
        return true;
    }

    /**
     * Get a readable name for the time unit
     */
    private String getTimeUnitName(String unit) {
        // Turns any alias accepted by the parser into its plural word for the confirmation and
        // broadcast, so "min" and "minute" both read "minutes". Any other text is returned
        // unchanged.
        switch (unit.toLowerCase()) {
            case "s":
            case "sec":
            case "second":
            case "seconds":
                return "seconds";
            case "m":
            case "min":
            case "minute":
            case "minutes":
                return "minutes";
            case "h":
            case "hour":
            case "hours":
                return "hours";
            case "d":
            case "day":
            case "days":
                return "days";
            default:
                return unit;
        }
    }
}
