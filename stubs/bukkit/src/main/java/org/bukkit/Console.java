// Stand-in for the server's console program: loads the plugin jar named by the first argument,
// with its data folder under plugins/ in the working directory, ticks 20 times a second, and
// runs each line of standard input (see Server.run) until "stop" or the end of input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.CommandSender;

public class Console implements CommandSender {
    private final Server server;

    Console(Server server) {
        this.server = server;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public void sendMessage(String message) {
        server.print(message);
    }

    /** The console holds every permission. */
    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), new PrintStream(System.out, true, StandardCharsets.UTF_8));
        ClassLoader jar = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Console.class.getClassLoader());
        // The plugin only ever runs on this one thread, as on a server's main thread.
        ScheduledExecutorService mainThread = Executors.newSingleThreadScheduledExecutor();
        mainThread.submit(() -> {
            server.load(jar);
            return null;
        }).get();
        mainThread.scheduleAtFixedRate(server.getScheduler()::tick, 50, 50, TimeUnit.MILLISECONDS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            String command = line;
            if (!command.isBlank()) {
                mainThread.submit(() -> {
                    try {
                        server.run(command);
                    } catch (RuntimeException e) {
                        server.print("Error: " + e);
                    }
                });
            }
        }
        mainThread.submit(server::stop).get();
        mainThread.shutdown();
    }
}
