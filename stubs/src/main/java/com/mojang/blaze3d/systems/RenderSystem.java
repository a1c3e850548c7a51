// Stand-in for Minecraft 1.21.1's RenderSystem: the render state the mod sets, and a log of the batches "drawn" with it.
package com.mojang.blaze3d.systems;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.BufferBuilder;
import net.minecraft.client.renderer.RenderType;

public class RenderSystem {
    private static final float[] shaderColor = {1, 1, 1, 1};
    private static boolean polygonOffset;
    private static float offsetFactor, offsetUnits;

    /** Every batch ended since the host last cleared it, with the state it was drawn under. */
    public static final List<Draw> DRAWS = new ArrayList<>();

    public record Draw(RenderType type, List<BufferBuilder.Vertex> vertices, float[] shaderColor, boolean polygonOffset) { }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        shaderColor[0] = red;
        shaderColor[1] = green;
        shaderColor[2] = blue;
        shaderColor[3] = alpha;
    }


    public static void enablePolygonOffset() { polygonOffset = true; }

    public static void disablePolygonOffset() { polygonOffset = false; }

    public static void polygonOffset(float factor, float units) {
        offsetFactor = factor;
        offsetUnits = units;
    }

    public static void draw(RenderType type, BufferBuilder buffer) {
        DRAWS.add(new Draw(type, List.copyOf(buffer.vertices), shaderColor.clone(), polygonOffset && (offsetFactor != 0 || offsetUnits != 0)));
    }
}
