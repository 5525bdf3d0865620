// Stand-in for the Bukkit server API: the base of every event. The stand-in keeps the cancelled
// flag here; the server honours it after the event has gone to every handler.
package org.bukkit.event;

public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
