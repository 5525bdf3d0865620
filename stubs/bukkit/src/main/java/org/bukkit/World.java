// Stand-in for the Bukkit server API: a world of plain flat terrain, solid below GROUND and air
// from it up. Blocks that are looked at are kept, so setType lasts.
package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;

public class World {
    public static final int GROUND = 64;

    public enum Environment { NORMAL, NETHER, THE_END }

    private final String name;
    private final Environment environment;
    private final Map<List<Integer>, Block> blocks = new HashMap<>();

    public World(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
    }

    public String getName() {
        return name;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(List.of(x, y, z),
                key -> new Block(y < GROUND ? Material.STONE : Material.AIR));
    }
}
