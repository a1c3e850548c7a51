// Stand-in for Minecraft 1.21.1's LevelChunk: the 16x16 column holding a position (always loaded here).
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;

public class LevelChunk {
    private final int x, z;

    public LevelChunk(BlockPos pos) {
        this.x = pos.getX() >> 4;
        this.z = pos.getZ() >> 4;
    }

    public int getX() { return x; }
    public int getZ() { return z; }
}
