// Stand-in for Minecraft 1.21.1's Abilities: what a player's game mode lets them do.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable;
    public boolean mayfly;
    /** Creative building: placing keeps the item, breaking is instant. */
    public boolean instabuild;
    public boolean mayBuild = true;
}
