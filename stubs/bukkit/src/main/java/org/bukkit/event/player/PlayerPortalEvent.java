// Stand-in for the Bukkit server API: a player is about to go through a portal.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerPortalEvent extends PlayerTeleportEvent {

    public PlayerPortalEvent(Player player, Location from, Location to) {
        super(player, from, to);
    }
}
