// Stand-in for the Bukkit server API: a thing in a world; the stand-in's only entities are players.
package org.bukkit.entity;

public interface Entity {
}
