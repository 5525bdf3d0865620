/*
 * Holds one ban record in final fields: who was banned, where they stood, who issued it and why.
 * It also keeps the start time and length in milliseconds; the end is always banTime +
 * durationMillis. The six-argument constructor stamps the start with the current clock for a new
 * ban. The seven-argument one restores a saved start, so after a reload the ban keeps counting
 * from its original moment. The expiry check and remaining-time methods read the clock on every
 * call.
 */
package com.dravinia.netherban.data;

import java.util.UUID;

import org.bukkit.Location;

/**
 * Represents a Netherban entry with all relevant information
 */
public class BanData {
    private final UUID playerUUID;
    private final String playerName;
    /**
     * Stores the reference it was given, and the getter returns that same mutable Location object.
     */
    private final Location originalLocation;
    private final long banTime; // Time when ban started (milliseconds)
    private final long durationMillis; // Duration of ban in milliseconds
    private final String bannedBy;
    private final String reason;

    public BanData(UUID playerUUID, String playerName, Location originalLocation,
                   long durationMillis, String bannedBy, String reason) {
        this.playerUUID = playerUUID;
        this.playerName = playerName;
        this.originalLocation = originalLocation;
        this.banTime = System.currentTimeMillis();
        this.durationMillis = durationMillis;
        this.bannedBy = bannedBy;
        this.reason = reason;
    }

    // Constructor for loading from storage
    public BanData(UUID playerUUID, String playerName, Location originalLocation,
                   long banTime, long durationMillis, String bannedBy, String reason) {
        this.playerUUID = playerUUID;
        this.playerName = playerName;
        this.originalLocation = originalLocation;
        this.banTime = banTime;
        this.durationMillis = durationMillis;
        this.bannedBy = bannedBy;
        this.reason = reason;
    }

    public UUID getPlayerUUID() {
        return playerUUID;
    }

    public String getPlayerName() {
        return playerName;
    }

    public Location getOriginalLocation() {
        return originalLocation;
    }

    public long getBanTime() {
        return banTime;
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    public String getBannedBy() {
        return bannedBy;
    }

    public String getReason() {
        return reason;
    }

    /**
     * Check if the ban has expired
     */
    public boolean isExpired() {
        // Uses >=, so a ban counts as expired at exactly its end millisecond. A zero duration is
        // expired at once.
        return System.currentTimeMillis() >= (banTime + durationMillis);
    }

    /**
     * Get remaining time in milliseconds
     */
    public long getRemainingTime() {
        long remaining = (banTime + durationMillis) - System.currentTimeMillis();
        // Clamped at 0, so an expired ban that has not yet been removed reports no time left
        // rather than a negative value.
        return Math.max(0, remaining);
    }

    /**
     * Get formatted remaining time string
     */
    public String getFormattedRemainingTime() {
        long remaining = getRemainingTime();

        // Splits the remaining time by successive division and remainder; leftover milliseconds
        // are dropped. Example: 90,061,500 ms gives 1 day, 1 hour, 1 minute and 1 second. The
        // largest constant, 86,400,000, still fits in an int and is widened for the long
        // arithmetic.
        long days = remaining / (24 * 60 * 60 * 1000);
        remaining %= (24 * 60 * 60 * 1000);

        long hours = remaining / (60 * 60 * 1000);
        remaining %= (60 * 60 * 1000);

        long minutes = remaining / (60 * 1000);
        remaining %= (60 * 1000);

        long seconds = remaining / 1000;

        StringBuilder sb = new StringBuilder();
        // Zero days, hours or minutes are left out, but seconds is always shown. So 3,605,000 ms
        // reads "1h 5s" and a finished ban reads "0s".
        if (days > 0) sb.append(days).append("d ");
        if (hours > 0) sb.append(hours).append("h ");
        if (minutes > 0) sb.append(minutes).append("m ");
        sb.append(seconds).append("s");

        return sb.toString().trim();
    }
}
