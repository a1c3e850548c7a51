// Stand-in for Minecraft 1.21.1's Camera: where the frame is seen from (the player's eyes).
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;

    public void setup(Entity entity) { position = entity.getEyePosition(); }

    public Vec3 getPosition() { return position; }
}
