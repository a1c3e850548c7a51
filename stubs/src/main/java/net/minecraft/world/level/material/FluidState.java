// Stand-in for Minecraft 1.21.1's FluidState: whether a block holds a fluid, and which.
package net.minecraft.world.level.material;

public record FluidState(String fluid) {
    public static final FluidState EMPTY = new FluidState("empty");

    public boolean isEmpty() { return this == EMPTY; }
}
