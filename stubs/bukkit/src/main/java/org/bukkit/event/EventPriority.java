// Stand-in for the Bukkit server API: handlers run in this order, first to last.
package org.bukkit.event;

public enum EventPriority {
    NORMAL, HIGHEST
}
