package com.dravinia.netherban;

import com.dravinia.netherban.commands.NetherbanCommand;
import com.dravinia.netherban.commands.NetherbanListCommand;
import com.dravinia.netherban.commands.NetherunbanCommand;
import com.dravinia.netherban.listeners.NetherbanListener;
import com.dravinia.netherban.managers.BanManager;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main plugin class for Netherban - A plugin that bans players to the Nether dimension
 */
public class Netherban extends JavaPlugin {

    /**
     * Set in onEnable, so getInstance returns null until the plugin has been enabled.
     */
    private static Netherban instance;
    private BanManager banManager;

    @Override
    public void onEnable() {
        instance = this;

        // Save default config
        saveDefaultConfig();

        // Initialize ban manager
        banManager = new BanManager(this);

        // Load bans from file
        banManager.loadBans();

        // Register commands
        getCommand("netherban").setExecutor(new NetherbanCommand(this));
        getCommand("netherunban").setExecutor(new NetherunbanCommand(this));
        getCommand("netherbanlist").setExecutor(new NetherbanListCommand(this));

        // Register event listener
        getServer().getPluginManager().registerEvents(new NetherbanListener(this), this);

        // Start auto-save task
        int autoSaveInterval = getConfig().getInt("auto-save-interval", 5);
        // The interval is in minutes, and 0 or below turns auto-save off. At 20 ticks per second,
        // the default of 5 gives 5 * 60 * 20 = 6000 ticks for both the first delay and the period.
        if (autoSaveInterval > 0) {
            getServer().getScheduler().runTaskTimerAsynchronously(this,
                () -> banManager.saveBans(),
                autoSaveInterval * 60L * 20L,
                autoSaveInterval * 60L * 20L);
        }

        // Start expired ban check task
        getServer().getScheduler().runTaskTimer(this,
            () -> banManager.checkExpiredBans(),
            20L, 20L);

        getLogger().info("Netherban has been enabled!");
    }

    @Override
    public void onDisable() {
        // Save bans before shutdown
        if (banManager != null) {
            // Saves any changes made since the last auto-save. The null check covers a disable
            // that comes before onEnable created the manager.
            banManager.saveBans();
        }
        getLogger().info("Netherban has been disabled!");
    }

    /**
     * Get the plugin instance
     */
    public static Netherban getInstance() {
        return instance;
    }

    /**
     * Get the ban manager
     */
    public BanManager getBanManager() {
        return banManager;
    }

    /**
     * Get the plugin prefix for messages
     */
    public String getPrefix() {
        // Uses the built-in prefix when messages.prefix is missing from the config.
        return getConfig().getString("messages.prefix", "§8[§cNetherban§8] §r");
    }
}
