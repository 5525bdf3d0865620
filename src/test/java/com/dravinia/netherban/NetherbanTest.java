/*
 * Boots the plugin on a test server in a fresh temporary folder and drives it only through console
 * lines, scheduler ticks and the files it writes under plugins/Netherban. Each test calls start,
 * optionally after writing a config.yml, and then feeds lines through run, which returns only the
 * text printed since its previous call. Server time moves with tick, at 20 ticks a second. Tests
 * whose bans must run out sleep past a one-second ban before ticking, so real time as well as
 * ticks has passed. A restart is stop followed by a second start on the same folder, printing into
 * the same buffer, so run's offset stays valid across it.
 */
package com.dravinia.netherban;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityPortalEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plugin as the stand-in server loads it from the class path (plugin.yml, onEnable) and
 * drives it through the server's console lines, as a user would.
 */
class NetherbanTest {
    /**
     * JUnit gives each test a new empty directory, so config.yml and bans.yml never carry over
     * between tests; the server uses it as its working folder.
     */
    @TempDir
    File folder;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    /**
     * Length of the buffered output already handed out by run, so each call returns only new text,
     * across restarts too.
     */
    private int read;
    /**
     * Replaced on each start; the static Bukkit accessors follow the newest one because the Server
     * constructor registers itself.
     */
    private Server server;

    private void start() throws Exception {
        // Auto-flush puts each printed line into the buffer at once, before run reads it.
        server = new Server(folder, new PrintStream(output, true, StandardCharsets.UTF_8));
        // The test class loader also holds the plugin's plugin.yml and classes, which load reads
        // before calling onEnable.
        server.load(getClass().getClassLoader());
    }

    /** Starts with this config.yml; keys left out fall back to the code's defaults. */
    private void start(String config) throws Exception {
        // The data folder has to exist before writing, since onEnable has not run yet; the plugin
        // then finds this file when it enables.
        dataFile("config.yml").getParentFile().mkdirs();
        Files.writeString(dataFile("config.yml").toPath(), config);
        start();
    }

    /** Runs console lines and returns what the server printed since the last look. */
    private String run(String... lines) {
        for (String line : lines) {
            server.run(line);
        }
        // For example, if 120 characters were already read and the buffer now holds 180, the last
        // 60 are returned and read becomes 180.
        String all = output.toString(StandardCharsets.UTF_8);
        String printed = all.substring(read);
        read = all.length();
        return printed;
    }

    /**
     * One scheduler step per tick; tick(20) is one second of server time.
     */
    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.getScheduler().tick();
        }
    }

    /**
     * The plugin's data folder is the server's plugins folder plus the plugin name.
     */
    private File dataFile(String name) {
        return new File(folder, "plugins/Netherban/" + name);
    }

    private String bans() throws IOException {
        return Files.readString(dataFile("bans.yml").toPath());
    }

    /**
     * Throws a NullPointerException for an offline player, since the server's getPlayer gives null
     * for one.
     */
    private static Location at(String name) {
        return Bukkit.getPlayer(name).getLocation();
    }

    // The jobs

    @Test
    void startWritesItsFilesAndSavesBansByAutoSaveAndOnStop() throws Exception {
        start();
        String printed = run("join Steve", "netherban Steve 30 m");
        assertTrue(printed.contains("[INFO] [Netherban] Loaded 0 active Netherbans."));
        assertTrue(printed.contains("[INFO] [Netherban] Netherban has been enabled!"));
        assertTrue(dataFile("config.yml").exists());

        // Deleting bans.yml first proves the copy checked next is written by the auto-save and not
        // left over from the ban.
        assertTrue(dataFile("bans.yml").delete());
        // 5 * 60 * 20 = 6000 ticks, five minutes of server time.
        tick(5 * 60 * 20);
        assertTrue(bans().contains("playerName: Steve"));

        assertTrue(dataFile("bans.yml").delete());
        // stop runs onDisable, which has to write bans.yml again.
        server.stop();
        assertTrue(bans().contains("playerName: Steve"));
        // An empty run just collects what stop printed.
        assertTrue(run().contains("Netherban has been disabled!"));
    }

    @Test
    void banSendsOnlinePlayerToNetherAndStoresBan() throws Exception {
        start();
        // Alex gets netherban.ban so the staff notice reaches him; Steve's spot at z 20 is what
        // the ban must store.
        run("join Steve", "join Alex", "perm Alex netherban.ban", "move Steve 10 64 20");
        String printed = run("netherban Steve 30 m griefing");
        assertEquals("world_nether", at("Steve").getWorld().getName());
        assertTrue(printed.contains("[Steve] [Netherban] You have been banned to the Nether for 30 minutes!"));
        // The leading newline matches only a line with no [player] tag, that is, the console's
        // copy.
        assertTrue(printed.contains("\n[Netherban] Player Steve has been banned to the Nether for 30 minutes!"));
        assertTrue(printed.contains("[Alex] [Netherban] Steve was Netherbanned by Console for 30 minutes."));
        String bans = bans();
        assertTrue(bans.contains("playerName: Steve") && bans.contains("world: world") && bans.contains("x: 10.0"));
        // 30 m is 30 * 60 * 1000 = 1800000 ms.
        assertTrue(bans.contains("durationMillis: 1800000") && bans.contains("reason: griefing"));
    }

    @Test
    void unbanReturnsPlayerToOriginalLocation() throws Exception {
        start();
        run("join Steve", "move Steve 10 64 20", "netherban Steve 30 m");
        String printed = run("netherunban Steve");
        assertEquals("world", at("Steve").getWorld().getName());
        assertEquals(20.0, at("Steve").getZ());
        assertTrue(printed.contains("[Steve] [Netherban] You have been unbanned and returned to your original location!"));
        assertTrue(printed.contains("[Netherban] Player Steve has been unbanned from the Nether!"));
        assertFalse(bans().contains("Steve"));

        // Alex is unbanned while offline, so his return to the saved z of 8 shows only after he
        // rejoins and 20 ticks pass.
        run("join Alex", "move Alex 7 64 8", "netherban Alex 30 m", "quit Alex", "netherunban Alex", "join Alex");
        tick(20);
        assertEquals(8.0, at("Alex").getZ());
        assertEquals("world", at("Alex").getWorld().getName());
    }

    @Test
    void listShowsEachBanWithRemainingTimeIssuerAndReason() throws Exception {
        start();
        assertTrue(run("netherbanlist").contains("There are no active Netherbans."));
        run("join Alex", "join Steve", "netherban Alex 1 s");
        // Alex's one-second ban runs out with no tick in between, so the list still shows him, at
        // 0s.
        Thread.sleep(1100);
        // 90062 s is 1 d + 1 h + 1 m + 2 s; the milliseconds before the list runs take it just
        // under, shown as 1d 1h 1m 1s, so remaining seconds are rounded down.
        String printed = run("netherban Steve 90062 s griefing", "netherbanlist");
        assertTrue(printed.contains("Total: 2"));
        assertTrue(printed.contains("] Steve\n  Time Remaining: 1d 1h 1m 1s\n  Banned By: Console\n  Reason: griefing"));
        assertTrue(printed.contains("] Alex\n  Time Remaining: 0s\n  Banned By: Console\n  Reason: No reason specified"));
    }

    @Test
    void expiredBanReturnsOnlinePlayer() throws Exception {
        start();
        run("join Steve", "move Steve 10 64 20", "netherban Steve 1 s");
        // Steve stays online while Alex quits, both before their one-second bans run out.
        run("join Alex", "move Alex 7 64 8", "netherban Alex 1 s", "quit Alex");
        Thread.sleep(1100);
        // One second of ticks after the bans ran out: Steve, online, is returned to his saved spot
        // at z 20.
        tick(20);
        assertTrue(run().contains("[Steve] [Netherban] Your Netherban has expired."));
        assertEquals("world", at("Steve").getWorld().getName());
        assertEquals(20.0, at("Steve").getZ());
        assertFalse(bans().contains("Steve"));

        // Offline when it expired: returned once back online.
        run("join Alex");
        tick(20);
        assertTrue(run().contains("[Alex] [Netherban] Your Netherban has expired."));
        assertEquals(8.0, at("Alex").getZ());
    }

    @Test
    void banOutlivesRestartAndHoldsPlayerOnJoin() throws Exception {
        start();
        run("join Steve", "netherban Steve 30 m", "quit Steve");
        server.stop();
        // The new server reads the same folder, so bans.yml alone carries the ban over.
        start();
        assertTrue(run().contains("Loaded 1 active Netherbans."));
        String printed = run("join Steve");
        assertEquals("world_nether", at("Steve").getWorld().getName());
        // 29m because time has passed since the ban; contains also accepts any seconds after it.
        assertTrue(printed.contains("[Steve] [Netherban] You are still banned to the Nether. Time remaining: 29m"));
    }

    @Test
    void bannedPlayerIsKeptInNether() throws Exception {
        start();
        run("join Steve", "netherban Steve 30 m");
        assertTrue(run("portal Steve").contains("[Steve] [Netherban] You cannot use portals while Netherbanned!"));
        assertEquals("world_nether", at("Steve").getWorld().getName());
        // An EntityPortalEvent for Steve goes through the plugin too and comes back cancelled.
        EntityPortalEvent portal = new EntityPortalEvent(Bukkit.getPlayer("Steve"));
        server.getPluginManager().callEvent(portal);
        assertTrue(portal.isCancelled());

        // A teleport to the overworld is refused and Steve stays in the nether.
        assertTrue(run("tp Steve world 0 64 0").contains("You cannot teleport while Netherbanned!"));
        assertEquals("world_nether", at("Steve").getWorld().getName());
        // One tick later the output shows Steve placed at world_nether again.
        tick(1);
        assertTrue(run().contains("Steve is now at world_nether"));

        run("respawn Steve", "move Steve 5 64 5");
        // 0.5 is the spawn x, so the respawn left Steve at the overworld spawn and the move to 5
        // was cancelled.
        assertEquals(0.5, at("Steve").getX());
        tick(1);
        // Splitting with limit -1 counts the occurrences: two lines put Steve back at world_nether
        // after that tick.
        assertEquals(2, run().split("Steve is now at world_nether", -1).length - 1);
        assertEquals("world_nether", at("Steve").getWorld().getName());
    }

    @Test
    void messagesComeFromConfigWithCodeTextsAsFallback() throws Exception {
        // Only prefix and banned are set, so other texts such as the unban one fall back to the
        // built-in wording with the custom prefix.
        start("messages:\n  prefix: '<NB> '\n  banned: 'Off to the Nether for %d %s'\n");
        run("join Steve");
        // %d and %s become 2 and hours; no "!" follows because the custom text ends there.
        assertTrue(run("netherban Steve 2 h").contains("[Steve] <NB> Off to the Nether for 2 hours\n"));
        assertTrue(run("netherunban Steve").contains("[Steve] <NB> You have been unbanned and returned"));
    }

    // The rules the jobs rest on

    @Test
    void banCommandRefusesBadRequests() throws Exception {
        start();
        run("join Steve", "join Alex");
        // say sends a slash command as Alex, who holds no netherban.ban.
        assertTrue(run("say Alex /netherban Steve 1 m").contains("[Alex] [Netherban] You do not have permission"));
        // Two arguments instead of three give the usage line.
        assertTrue(run("netherban Steve 1").contains("Usage: /netherban <player> <time> <duration>"));
        assertTrue(run("netherban Bob 1 m").contains("Player Bob is not online!"));
        assertTrue(run("netherban Steve x m").contains("Invalid time format! Use a number."));
        assertTrue(run("netherban Steve 0 m").contains("Time must be a positive number!"));
        assertTrue(run("netherban Steve 1 w").contains("Invalid duration unit! Use: s, m, h, or d"));
        // netherban.bypass makes Steve unbannable: the refused ban leaves him in world and out of
        // bans.yml.
        run("perm Steve netherban.bypass");
        assertTrue(run("netherban Steve 1 m").contains("You cannot ban this player!"));
        assertEquals("world", at("Steve").getWorld().getName());
        assertFalse(bans().contains("Steve"));
    }

    @Test
    void unitAliasesGiveDurationsAndMessageUsesWholeUnits() throws Exception {
        start();
        run("join A", "join B", "join C", "join D", "join E");
        // Units match in several spellings and any case: sec, minute, HOURS, day.
        run("netherban A 3 sec", "netherban B 2 minute", "netherban C 1 HOURS", "netherban D 1 day");
        String bans = bans();
        // 3 s = 3000, 2 min = 120000, 1 h = 3600000, 1 d = 86400000 ms; the trailing newline keeps
        // 3000 from matching a longer number.
        for (String millis : new String[] {"3000", "120000", "3600000", "86400000"}) {
            assertTrue(bans.contains("durationMillis: " + millis + "\n"), millis);
        }
        // 90 min: the player's message gives whole hours, 90 / 60 = 1, while the console repeats
        // 90 minutes as typed.
        String printed = run("netherban E 90 min");
        assertTrue(printed.contains("[E] [Netherban] You have been banned to the Nether for 1 hours!"));
        assertTrue(printed.contains("Player E has been banned to the Nether for 90 minutes!"));
    }

    @Test
    void netherSpotIsInsideBorderOutsideMinimumOnSolidGround() throws Exception {
        // Border 50 and minimum 20: each spot needs x and z in [-50, 50), |x| or |z| at least 20,
        // a solid block below and air at the feet.
        start("nether-border-radius: 50\nmin-teleport-distance: 20\n");
        World nether = Bukkit.getWorld("world_nether");
        run("join Steve");
        // Fifty bans give many random spots; each is checked and then unbanned before the next.
        for (int i = 0; i < 50; i++) {
            run("netherban Steve 1 m");
            Location spot = at("Steve");
            int x = (int) Math.floor(spot.getX());
            int y = (int) spot.getY();
            int z = (int) Math.floor(spot.getZ());
            assertTrue(x >= -50 && x < 50 && z >= -50 && z < 50, spot.toString());
            assertTrue(Math.abs(x) >= 20 || Math.abs(z) >= 20, spot.toString());
            assertTrue(nether.getBlockAt(x, y - 1, z).getType().isSolid() && nether.getBlockAt(x, y, z).isEmpty());
            run("netherunban Steve");
        }
        server.stop();

        // No safe height at or below teleport-y-level: a netherrack platform under y 70.
        start("teleport-y-level: 20\n");
        run("join Steve", "netherban Steve 1 m");
        Location spot = at("Steve");
        // Everything below y 64 is stone here, so y 20 lies inside rock; the spot ends at y 70 on
        // a block set to netherrack.
        assertEquals(70.0, spot.getY());
        Material below = Bukkit.getWorld("world_nether")
                .getBlockAt((int) Math.floor(spot.getX()), 69, (int) Math.floor(spot.getZ())).getType();
        assertEquals(Material.NETHERRACK, below);
    }

    @Test
    void loadingKeepsStartTimeReturnsExpiredAndDropsUnreadableAndWorldlessBans() throws Exception {
        long now = System.currentTimeMillis();
        // Template of one bans.yml entry taking name, world and ban start; every entry lasts
        // 600000 ms, ten minutes.
        String entry = "    playerName: %s\n    originalLocation: {world: %s, x: 1, y: 64, z: 1, yaw: 0, pitch: 0}\n"
                + "    banTime: %d\n    durationMillis: 600000\n    bannedBy: Console\n    reason: test\n";
        dataFile("bans.yml").getParentFile().mkdirs();
        // Kept started 1 s ago, Expired 700 s ago and so past its 600 s, Lost names a world the
        // server lacks, and the last key is not a UUID.
        Files.writeString(dataFile("bans.yml").toPath(), "bans:\n"
                + "  " + UUID.randomUUID() + ":\n" + String.format(entry, "Kept", "world", now - 1000)
                + "  " + new OfflinePlayer("Expired").getUniqueId() + ":\n" + String.format(entry, "Expired", "world", now - 700000)
                + "  " + UUID.randomUUID() + ":\n" + String.format(entry, "Lost", "gone", now)
                + "  not-a-uuid:\n" + String.format(entry, "Unreadable", "world", now));
        start();
        String printed = run("netherbanlist");
        // Only Kept counts as active: Expired has run out, and Lost and Unreadable are dropped.
        assertTrue(printed.contains("Loaded 1 active Netherbans."));
        assertTrue(printed.contains("Total: 1\n\n[1] Kept\n"));
        // 600 s less the 1 s already gone is 599 s; the milliseconds spent starting take it just
        // under, shown as 9m 58s.
        assertTrue(printed.contains("Time Remaining: 9m 58s"));
        run("join Expired");
        tick(20);
        // Expired is returned to its stored z of 1 once it joins and a second of ticks passes.
        assertEquals(1.0, at("Expired").getZ());
        server.stop();
        // banTime is saved as it was loaded, not reset to the load time.
        assertTrue(bans().contains("banTime: " + (now - 1000)));
        assertFalse(bans().contains("Unreadable"));
    }

    @Test
    void unbanCommandChecksAndFindsOfflinePlayerByStoredName() throws Exception {
        start();
        run("join Steve", "netherban Steve 30 m", "quit Steve");
        server.stop();
        start(); // a server on which Steve has not played, so only the stored name finds him
        run("join Alex");
        assertTrue(run("say Alex /netherunban Steve").contains("[Alex] [Netherban] You do not have permission"));
        assertTrue(run("netherunban").contains("Usage: /netherunban <player>"));
        assertTrue(run("netherunban Alex").contains("Player Alex is not Netherbanned!"));
        // Lower-case steve still finds the stored name, and the reply uses the stored spelling.
        assertTrue(run("netherunban steve").contains("Player Steve has been unbanned from the Nether!"));
        assertTrue(run("netherbanlist").contains("There are no active Netherbans."));
    }

    @Test
    void blockedCommandsMatchWholeCommandName() throws Exception {
        start();
        run("join Steve", "netherban Steve 30 m");
        // /spawn is blocked in any case and with arguments, while /spawnpoint is another command
        // and reaches the server, which does not know it.
        assertTrue(run("say Steve /spawn").contains("[Steve] [Netherban] You cannot use that command while Netherbanned!"));
        assertTrue(run("say Steve /SPAWN home").contains("You cannot use that command while Netherbanned!"));
        assertTrue(run("say Steve /spawnpoint").contains("[Steve] Unknown command."));
    }

    @Test
    void bypassPermissionFreesBannedPlayer() throws Exception {
        start();
        run("join Steve", "netherban Steve 30 m", "perm Steve netherban.bypass");
        // With bypass, the teleport, move and respawn all stand, leaving Steve in world after a
        // tick.
        run("tp Steve world 5 64 5", "move Steve 6 64 6", "respawn Steve");
        tick(1);
        assertEquals("world", at("Steve").getWorld().getName());
        run("portal Steve");
        // A portal from world leads to world_nether, so arriving there shows the portal was
        // allowed.
        assertEquals("world_nether", at("Steve").getWorld().getName());
        // /spawn passes the plugin and reaches the server's own lookup.
        assertTrue(run("say Steve /spawn").contains("[Steve] Unknown command."));
        EntityPortalEvent portal = new EntityPortalEvent(Bukkit.getPlayer("Steve"));
        server.getPluginManager().callEvent(portal);
        assertFalse(portal.isCancelled());
    }
}
