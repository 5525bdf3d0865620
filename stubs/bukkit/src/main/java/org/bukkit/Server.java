// Stand-in for the server that runs a plugin: its worlds, players, events, scheduler and commands.
// run takes the lines of the stand-in's console (see Console); tests call it the same way.
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final File folder;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    /** Everyone who has joined since the server started, by lower-case name. */
    private final Map<String, Player> players = new HashMap<>();
    private final Console console = new Console(this);
    private JavaPlugin plugin;

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        worlds.put("world", new World("world", World.Environment.NORMAL));
        worlds.put("world_nether", new World("world_nether", World.Environment.NETHER));
        worlds.put("world_the_end", new World("world_the_end", World.Environment.THE_END));
        Bukkit.setServer(this);
    }

    /** Loads the plugin whose plugin.yml the class loader holds, and enables it. */
    public void load(ClassLoader classLoader) throws Exception {
        plugin = JavaPlugin.load(classLoader, new File(folder, "plugins"));
        plugin.onEnable();
    }

    public void stop() {
        plugin.onDisable();
    }

    /** Prints a line on the console; colour codes ("§c") are left out. */
    public void print(String line) {
        out.println(line.replaceAll("§.", ""));
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    public Player getPlayer(String name) {
        // An exact, case-insensitive name match; Bukkit's getPlayer(String) also takes a unique
        // name prefix when no exact match exists.
        Player player = players.get(name.toLowerCase());
        return player != null && player.isOnline() ? player : null;
    }

    public Player getPlayer(UUID uuid) {
        return players.values().stream()
                .filter(player -> player.isOnline() && player.getUniqueId().equals(uuid))
                .findFirst().orElse(null);
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = players.get(name.toLowerCase());
        return player != null ? player : new OfflinePlayer(name);
    }

    public void broadcast(String message, String permission) {
        console.sendMessage(message);
        players.values().stream()
                .filter(player -> player.isOnline() && player.hasPermission(permission))
                .forEach(player -> player.sendMessage(message));
    }

    /**
     * Runs one console line: a plugin command, run as the console, or what a player's client
     * does: join, quit, perm, move, tp, portal, respawn, say.
     */
    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        Player player = words.length > 1 ? players.get(words[1].toLowerCase()) : null;
        switch (words[0]) {
            case "join" -> {
                player = players.computeIfAbsent(words[1].toLowerCase(), key -> new Player(words[1], spawn()));
                player.setOnline(true);
                print(player.getName() + " joined at " + player.getLocation());
                fire(new PlayerJoinEvent(player));
            }
            case "quit" -> {
                fire(new PlayerQuitEvent(player));
                player.setOnline(false);
                print(player.getName() + " left");
            }
            case "perm" -> player.addPermission(words[2]);
            case "move" -> {
                Location to = new Location(player.getWorld(), number(words[2]), number(words[3]), number(words[4]));
                if (!fire(new PlayerMoveEvent(player, player.getLocation(), to))) {
                    player.setLocation(to);
                }
            }
            case "tp" -> player.teleport(new Location(worlds.get(words[2]), number(words[3]), number(words[4]), number(words[5])));
            case "portal" -> {
                Location from = player.getLocation();
                World other = worlds.get(from.getWorld().getEnvironment() == World.Environment.NORMAL ? "world_nether" : "world");
                Location to = new Location(other, from.getX(), from.getY(), from.getZ());
                if (!fire(new PlayerPortalEvent(player, from, to))) {
                    player.setLocation(to);
                }
            }
            case "respawn" -> {
                PlayerRespawnEvent event = new PlayerRespawnEvent(player, spawn());
                fire(event);
                player.setLocation(event.getRespawnLocation());
            }
            case "say" -> {
                String message = String.join(" ", Arrays.copyOfRange(words, 2, words.length));
                if (!fire(new PlayerCommandPreprocessEvent(player, message))) {
                    dispatch(player, message.substring(1));
                }
            }
            default -> dispatch(console, line);
        }
    }

    /** Calls the event's handlers and tells whether one of them cancelled it. */
    private boolean fire(Event event) {
        pluginManager.callEvent(event);
        return event.isCancelled();
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        Command command = plugin.getCommand(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command.");
            return;
        }
        // The executor's boolean result is dropped, so returning false shows no usage text, unlike
        // Bukkit, which then sends the plugin.yml usage.
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private Location spawn() {
        return new Location(worlds.get("world"), 0.5, World.GROUND, 0.5);
    }

    private static double number(String text) {
        return Double.parseDouble(text);
    }
}
