// Stand-in for Minecraft 1.21.1's DeltaTracker: the partial tick of the frame being rendered.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);

    static DeltaTracker of(float partialTick) { return runsNormally -> partialTick; }
}
