package com.dravinia.netherban.managers;

import com.dravinia.netherban.Netherban;
import com.dravinia.netherban.data.BanData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Holds the active bans in memory, keyed by UUID, and mirrors them to bans.yml. Every change
 * rewrites the whole "bans" section.
 */
public class BanManager {
    private final Netherban plugin;
    private final Map<UUID, BanData> bannedPlayers;
    private final File dataFile;
    private FileConfiguration dataConfig;

    public BanManager(Netherban plugin) {
        this.plugin = plugin;
        this.bannedPlayers = new HashMap<>();
        this.dataFile = new File(plugin.getDataFolder(), "bans.yml");
    }

    public void loadBans() {
        if (!dataFile.exists()) {
            plugin.saveResource("bans.yml", false);
        }
        
        // The file is read again and replaces the map. Unreadable entries and bans whose world is
        // not loaded are left out, so the next save drops them from the file. Expired bans stay
        // until their player has been returned.
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);
        bannedPlayers.clear();
        
        if (dataConfig.contains("bans")) {
            for (String key : dataConfig.getConfigurationSection("bans").getKeys(false)) {
                try {
                    UUID uuid = UUID.fromString(key);
                    String playerName = dataConfig.getString("bans." + key + ".playerName");
                    
                    // Load original location data
                    String worldName = dataConfig.getString("bans." + key + ".originalLocation.world");
                    double x = dataConfig.getDouble("bans." + key + ".originalLocation.x");
                    double y = dataConfig.getDouble("bans." + key + ".originalLocation.y");
                    double z = dataConfig.getDouble("bans." + key + ".originalLocation.z");
                    float yaw = (float) dataConfig.getDouble("bans." + key + ".originalLocation.yaw");
                    float pitch = (float) dataConfig.getDouble("bans." + key + ".originalLocation.pitch");
                    
                    World world = Bukkit.getWorld(worldName);
                    if (world == null) {
                        plugin.getLogger().warning("World " + worldName + " not found for banned player " + playerName);
                        continue;
                    }
                    
                    Location originalLocation = new Location(world, x, y, z, yaw, pitch);
                    
                    long banTime = dataConfig.getLong("bans." + key + ".banTime");
                    long durationMillis = dataConfig.getLong("bans." + key + ".durationMillis");
                    String bannedBy = dataConfig.getString("bans." + key + ".bannedBy");
                    String reason = dataConfig.getString("bans." + key + ".reason");
                    
                    BanData banData = new BanData(uuid, playerName, originalLocation, banTime, durationMillis, bannedBy, reason);
                    
                    bannedPlayers.put(uuid, banData);
                } catch (Exception e) {
                    plugin.getLogger().warning("Failed to load ban data for " + key + ": " + e.getMessage());
                }
            }
        }
        
        plugin.getLogger().info("Loaded " + getAllBans().size() + " active Netherbans.");
    }

    public void saveBans() {
        if (dataConfig == null) {
            dataConfig = new YamlConfiguration();
        }
        
        // Clearing the section first makes sure entries removed from the map do not stay in the
        // file.
        dataConfig.set("bans", null); // Clear existing data
        
        for (Map.Entry<UUID, BanData> entry : bannedPlayers.entrySet()) {
            String key = entry.getKey().toString();
            BanData banData = entry.getValue();
            Location loc = banData.getOriginalLocation();
            
            dataConfig.set("bans." + key + ".playerName", banData.getPlayerName());
            dataConfig.set("bans." + key + ".originalLocation.world", loc.getWorld().getName());
            dataConfig.set("bans." + key + ".originalLocation.x", loc.getX());
            dataConfig.set("bans." + key + ".originalLocation.y", loc.getY());
            dataConfig.set("bans." + key + ".originalLocation.z", loc.getZ());
            dataConfig.set("bans." + key + ".originalLocation.yaw", loc.getYaw());
            dataConfig.set("bans." + key + ".originalLocation.pitch", loc.getPitch());
            dataConfig.set("bans." + key + ".banTime", banData.getBanTime());
            dataConfig.set("bans." + key + ".durationMillis", banData.getDurationMillis());
            dataConfig.set("bans." + key + ".bannedBy", banData.getBannedBy());
            dataConfig.set("bans." + key + ".reason", banData.getReason());
        }
        
        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save bans.yml: " + e.getMessage());
        }
    }

    public void banPlayer(Player player, long durationMillis, String bannedBy, String reason) {
        UUID uuid = player.getUniqueId();
        // The location is cloned so later movement of the player does not change the stored return
        // point.
        Location originalLocation = player.getLocation().clone();
        
        BanData banData = new BanData(uuid, player.getName(), originalLocation, durationMillis, bannedBy, reason);
        bannedPlayers.put(uuid, banData);
        
        saveBans();
        
        // Teleport the player to the Nether
        teleportToNether(player);
        
        // Notify the player
        String timeUnit = getTimeUnit(durationMillis);
        int timeValue = getTimeValue(durationMillis);
        String message = String.format(
                plugin.getConfig().getString("messages.banned", "§cYou have been banned to the Nether for §e%d %s§c!"),
                timeValue, timeUnit);
        
        player.sendMessage(plugin.getPrefix() + message);
    }

    public void unbanPlayer(Player player) {
        unbanPlayer(player.getUniqueId());
    }

    public void unbanPlayer(UUID uuid) {
        // The entry is removed before the teleport, so isBanned is already false when the teleport
        // listener sees the move out of the Nether.
        BanData banData = bannedPlayers.remove(uuid);
        
        if (banData != null) {
            // An offline player keeps the entry, ended, so the expiry check returns them once they
            // are online.
            if (Bukkit.getPlayer(uuid) == null) {
                bannedPlayers.put(uuid, new BanData(uuid, banData.getPlayerName(), banData.getOriginalLocation(),
                        banData.getBanTime(), 0, banData.getBannedBy(), banData.getReason()));
            }
            saveBans();
            
            Player player = Bukkit.getPlayer(uuid);
            if (player != null && player.isOnline()) {
                player.teleport(banData.getOriginalLocation());
                player.sendMessage(plugin.getPrefix() + plugin.getConfig().getString("messages.unbanned", "§aYou have been unbanned and returned to your original location!"));
            }
        }
    }

    public void checkExpiredBans() {
        // UUIDs are collected first because removing entries while iterating the map's entry set
        // would throw ConcurrentModificationException. Expired bans of offline players wait until
        // they are online, so they can be returned.
        List<UUID> toUnban = new ArrayList<>();
        
        for (Map.Entry<UUID, BanData> entry : bannedPlayers.entrySet()) {
            if (entry.getValue().isExpired() && Bukkit.getPlayer(entry.getKey()) != null) {
                toUnban.add(entry.getKey());
            }
        }
        
        for (UUID uuid : toUnban) {
            BanData banData = bannedPlayers.get(uuid);
            if (banData != null) {
                Player player = Bukkit.getPlayer(uuid);
                if (player != null && player.isOnline()) {
                    player.sendMessage(plugin.getPrefix() + plugin.getConfig().getString("messages.ban-expired", "§aYour Netherban has expired. You have been returned to your original location."));
                    // The entry is still in the map during this teleport. isBanned finds it
                    // expired and returns false, so the teleport listener does not block the move.
                    player.teleport(banData.getOriginalLocation());
                }
                bannedPlayers.remove(uuid);
            }
        }
        
        if (!toUnban.isEmpty()) {
            saveBans();
        }
    }

    public void teleportToNether(Player player) {
        // Example: "world" and "world_the_end" both become "world_nether", and "world_nether"
        // stays as it is. replace removes every occurrence, not just a suffix.
        World nether = Bukkit.getWorld(player.getWorld().getName().replace("_nether", "").replace("_the_end", "") + "_nether");
        
        if (nether == null) {
            // Try to find any nether world
            for (World world : Bukkit.getWorlds()) {
                if (world.getEnvironment() == World.Environment.NETHER) {
                    nether = world;
                    break;
                }
            }
        }
        
        if (nether == null) {
            plugin.getLogger().severe("Could not find Nether world!");
            return;
        }
        
        // Get random location within border radius
        int borderRadius = plugin.getConfig().getInt("nether-border-radius", 5000);
        int minDistance = plugin.getConfig().getInt("min-teleport-distance", 1000);
        int yLevel = plugin.getConfig().getInt("teleport-y-level", 70);
        
        // Select random coordinates that respect the border
        Random random = new Random();
        int x, z;
        // This rejects points where both |x| and |z| are below minDistance. With 5000 and 1000, x
        // and z fall in -5000..4999 and the central square -999..999 is excluded. The loop only
        // ends if minDistance is at most borderRadius.
        do {
            x = random.nextInt(borderRadius * 2) - borderRadius;
            z = random.nextInt(borderRadius * 2) - borderRadius;
        } while (Math.abs(x) < minDistance && Math.abs(z) < minDistance);
        
        // The 0.5 offset centres the player on the block.
        Location teleportLoc = new Location(nether, x + 0.5, yLevel, z + 0.5);
        
        // Find a safe Y level to teleport
        int safeY = findSafeY(nether, x, z, yLevel);
        teleportLoc.setY(safeY);
        
        player.teleport(teleportLoc);
    }
    
    /**
     * Returns a Y whose block below is solid and whose feet and head blocks are empty. Only Y
     * values above 30 are checked.
     */
    private int findSafeY(World world, int x, int z, int startY) {
        // Search downward from the start Y for a safe location
        for (int y = startY; y > 30; y--) {
            if (world.getBlockAt(x, y - 1, z).getType().isSolid() &&
                world.getBlockAt(x, y, z).isEmpty() &&
                world.getBlockAt(x, y + 1, z).isEmpty()) {
                return y;
            }
        }
        
        // If no safe location found, search downward from y 70 for any empty block
        for (int y = 70; y > 30; y--) {
            if (world.getBlockAt(x, y, z).isEmpty()) {
                // Create a platform
                world.getBlockAt(x, y - 1, z).setType(Material.NETHERRACK);
                return y;
            }
        }
        
        // Default to y 70 as last resort
        return 70;
    }

    /**
     * An expired ban counts as not banned. Its entry is left for checkExpiredBans, which returns
     * the player.
     */
    public boolean isBanned(UUID uuid) {
        BanData banData = bannedPlayers.get(uuid);
        if (banData == null) {
            return false;
        }
        
        if (banData.isExpired()) {
            return false;
        }
        
        return true;
    }

    public BanData getBanData(UUID uuid) {
        return bannedPlayers.get(uuid);
    }

    /**
     * The returned map is a copy, so changing it does not change the active bans. Expired bans
     * of offline players, kept only to return them, are left out.
     */
    public Map<UUID, BanData> getAllBans() {
        Map<UUID, BanData> bans = new HashMap<>(bannedPlayers);
        bans.entrySet().removeIf(entry -> entry.getValue().isExpired() && Bukkit.getPlayer(entry.getKey()) == null);
        return bans;
    }
    
    private String getTimeUnit(long millis) {
        long seconds = millis / 1000;
        
        if (seconds < 60) return "seconds";
        
        long minutes = seconds / 60;
        if (minutes < 60) return "minutes";
        
        long hours = minutes / 60;
        if (hours < 24) return "hours";
        
        return "days";
    }
    
    /**
     * Values are truncated to whole units and must match getTimeUnit. Example: 5,400,000 ms is 90
     * minutes, which gives 1 with "hours". 36 hours gives 1 with "days".
     */
    private int getTimeValue(long millis) {
        long seconds = millis / 1000;
        
        if (seconds < 60) return (int) seconds;
        
        long minutes = seconds / 60;
        if (minutes < 60) return (int) minutes;
        
        long hours = minutes / 60;
        if (hours < 24) return (int) hours;
        
        return (int) (hours / 24);
    }
}
