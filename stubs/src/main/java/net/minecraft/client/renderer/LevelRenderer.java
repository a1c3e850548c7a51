// Stand-in for Minecraft 1.21.1's LevelRenderer: the outline-box helper the mod draws its placement ghost with.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.world.phys.AABB;

public class LevelRenderer {
    /** The twelve edges of the box as line segments (two vertices each), normals along the edge. */
    public static void renderLineBox(PoseStack poses, VertexConsumer out, AABB box, float red, float green, float blue, float alpha) {
        float[] xs = {(float) box.minX, (float) box.maxX}, ys = {(float) box.minY, (float) box.maxY}, zs = {(float) box.minZ, (float) box.maxZ};
        for (int a = 0; a < 2; a++) for (int b = 0; b < 2; b++) {
            line(poses, out, xs[0], ys[a], zs[b], xs[1], ys[a], zs[b], red, green, blue, alpha);
            line(poses, out, xs[a], ys[0], zs[b], xs[a], ys[1], zs[b], red, green, blue, alpha);
            line(poses, out, xs[a], ys[b], zs[0], xs[a], ys[b], zs[1], red, green, blue, alpha);
        }
    }

    private static void line(PoseStack poses, VertexConsumer out, float x0, float y0, float z0, float x1, float y1, float z1,
                             float r, float g, float b, float a) {
        PoseStack.Pose pose = poses.last();
        out.addVertex(pose.pose(), x0, y0, z0).setColor(r, g, b, a).setNormal(pose, x1 - x0, y1 - y0, z1 - z0);
        out.addVertex(pose.pose(), x1, y1, z1).setColor(r, g, b, a).setNormal(pose, x1 - x0, y1 - y0, z1 - z0);
    }
}
