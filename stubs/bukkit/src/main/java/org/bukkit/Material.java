// Stand-in for the Bukkit server API: the block types of the stand-in's flat terrain.
package org.bukkit;

public enum Material {
    AIR, STONE, NETHERRACK;

    public boolean isSolid() {
        return this != AIR;
    }
}
