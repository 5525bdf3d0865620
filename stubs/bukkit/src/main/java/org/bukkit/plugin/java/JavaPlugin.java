// Stand-in for the Bukkit server API: the base of a plugin's main class. load reads plugin.yml
// from the plugin's class loader (its jar, or the class path), creates the main class it names
// and gives it the data folder plugins/<name>/ and the commands that plugin.yml declares.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
    private ClassLoader classLoader;
    private File dataFolder;
    private Logger logger;
    private final Map<String, Command> commands = new HashMap<>();
    private FileConfiguration config;

    public static JavaPlugin load(ClassLoader classLoader, File pluginsFolder) throws Exception {
        Map<String, Object> description;
        try (InputStream in = classLoader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IllegalArgumentException("plugin.yml not found");
            }
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, classLoader)
                .getDeclaredConstructor().newInstance();
        plugin.classLoader = classLoader;
        plugin.dataFolder = new File(pluginsFolder, name);
        plugin.logger = new Logger(name, null) {
            @Override
            public void log(LogRecord record) {
                Bukkit.getServer().print("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
            }
        };
        for (Object command : ((Map<?, ?>) description.getOrDefault("commands", Map.of())).keySet()) {
            plugin.commands.put(command.toString(), new Command());
        }
        return plugin;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return Bukkit.getServer();
    }

    public Logger getLogger() {
        return logger;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Command getCommand(String name) {
        return commands.get(name);
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            // This only reads config.yml from the data folder, unlike Bukkit, which also sets the
            // plugin's own embedded config.yml as defaults, so a key missing from the file gets no
            // default value here.
            config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        }
        return config;
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) {
            saveResource("config.yml", false);
        }
    }

    /** Copies one of the plugin's own resources into the data folder. */
    public void saveResource(String resourcePath, boolean replace) {
        File file = new File(dataFolder, resourcePath);
        try (InputStream in = classLoader.getResourceAsStream(resourcePath)) {
            if (in == null) {
                throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
            }
            // When the file exists and replace is false, this stub skips the copy silently, while
            // Bukkit logs a warning that the file already exists.
            if (replace || !file.exists()) {
                file.getParentFile().mkdirs();
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            logger.severe("Could not save " + file + ": " + e);
        }
    }
}
