// Stand-in for Minecraft 1.21.1's PathNavigation: a mob's walking; the stand-in has no AI, so no path is ever followed.
package net.minecraft.world.entity.ai.navigation;

public class PathNavigation {
    /** Drops the current path (there is none without AI). */
    public void stop() {}
}
