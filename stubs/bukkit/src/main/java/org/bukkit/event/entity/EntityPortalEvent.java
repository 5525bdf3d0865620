// Stand-in for the Bukkit server API: an entity is about to go through a portal.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class EntityPortalEvent extends Event {
    private final Entity entity;

    public EntityPortalEvent(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }
}
