// Stand-in for Minecraft 1.21.1's ModelPart: one posed box of an entity model (sizes in 1/16 block), with its rotation.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public final class ModelPart {
    public float x, y, z, xRot, yRot, zRot;
    public boolean visible = true;
    private final AABB box;

    /** A box from (minX, minY, minZ) with the given size, around the pivot at (x, y, z). */
    public ModelPart(float x, float y, float z, float minX, float minY, float minZ, float sizeX, float sizeY, float sizeZ) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.box = new AABB(minX / 16, minY / 16, minZ / 16, (minX + sizeX) / 16, (minY + sizeY) / 16, (minZ + sizeZ) / 16);
    }

    public void copyFrom(ModelPart other) {
        x = other.x;
        y = other.y;
        z = other.z;
        xRot = other.xRot;
        yRot = other.yRot;
        zRot = other.zRot;
    }

    /** Moves the pose stack to the part's pivot and turns it by the part's rotation. */
    public void translateAndRotate(PoseStack poses) {
        poses.translate(x / 16, y / 16, z / 16);
        if (zRot != 0) poses.mulPose(Axis.ZP.rotation(zRot));
        if (yRot != 0) poses.mulPose(Axis.YP.rotation(yRot));
        if (xRot != 0) poses.mulPose(Axis.XP.rotation(xRot));
    }

    public void render(PoseStack poses, VertexConsumer out, int light, int overlay, int color) {
        if (!visible) return;
        poses.pushPose();
        translateAndRotate(poses);
        for (Direction face : Direction.values()) BlockRenderDispatcher.renderFace(poses, out, box, face, null, color, light, overlay);
        poses.popPose();
    }
}
