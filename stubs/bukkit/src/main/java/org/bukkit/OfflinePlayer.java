// Stand-in for the Bukkit server API: a player known by name, online or not. The UUID comes from
// the name, as on a server in offline mode, so a player keeps it across restarts.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class OfflinePlayer {
    private final String name;
    private final UUID uuid;

    public OfflinePlayer(String name) {
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    /** A name that never joined this server. Player, for those who did, answers true. */
    public boolean hasPlayedBefore() {
        return false;
    }
}
