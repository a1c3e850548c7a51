/*
 * Draws a painted canvas block entity as one textured quad, optionally ringed by a frame made of
 * four strips. Each render first drops the cached textures of removed entities. It then rebuilds
 * the entity's texture from its ARGB pixel array only when the array's hash or the image size has
 * changed, registers that texture with the texture manager, and keeps its name in a per-entity
 * cache. All geometry is built in a pose rotated by the block's facing, through the shared rect
 * and vertex helpers, at full brightness.
 */
package com.zalletec.rangesmisc;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.AABB;

public final class WallPaintingRenderer implements BlockEntityRenderer<WallPainting.CanvasEntity> {

    /**
     * Holds a texture name with the pixel hash and size it was built from; a mismatch in any of
     * the three forces a rebuild.
     */
    private record ImageCache(ResourceLocation name, int hash, int width, int height) {}

    /**
     * Entries of removed block entities are dropped, and their textures released, on the next
     * render.
     */
    private final Map<WallPainting.CanvasEntity, ImageCache> textures = new HashMap<>();

    public WallPaintingRenderer(BlockEntityRendererProvider.Context ignored) {}

    @Override
    public AABB getRenderBoundingBox(WallPainting.CanvasEntity art) {
        // The block's unit box grows by 4.5 on every side, so culling uses a 10-block cube around
        // the master block rather than the art's own extent.
        return new AABB(art.getBlockPos()).inflate(4.5D);
    }

    @Override
    public void render(WallPainting.CanvasEntity entity, float partial, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        // This sweep runs on every render call of any canvas, so a removed entity's texture is
        // released the next time any canvas draws.
        textures.entrySet().removeIf(e -> {
            if (!e.getKey().isRemoved()) return false;
            Minecraft.getInstance().getTextureManager().release(e.getValue().name());
            return true;
        });
        // Only the master entity draws, and only when its pixel array length matches the area for
        // its art size; otherwise nothing is drawn, not even the frame.
        if (!entity.master()
                || entity.pixels().length != ArtworkPixels.area(entity.artWidth(), entity.artHeight())) {
            return;
        }

        int w = ArtworkPixels.pixelWidth(entity.artWidth());
        int h = ArtworkPixels.pixelWidth(entity.artHeight());
        // The content hash of the whole array serves as change detection: editing a single pixel
        // gives a new hash and therefore a new texture.
        int hash = Arrays.hashCode(entity.pixels());
        ImageCache cached = textures.get(entity);
        if (cached == null || cached.hash() != hash || cached.width() != w || cached.height() != h) {
            // The old texture is released before its replacement is registered, so each entity
            // holds at most one texture.
            if (cached != null) {
                Minecraft.getInstance().getTextureManager().release(cached.name());
            }

            NativeImage image = new NativeImage(w, h, false);
            int[] colors = entity.pixels();
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Reads in row-major order with w as the row stride.
                    int argb = colors[x + y * w];
                    // Swaps red and blue while keeping alpha and green, because NativeImage stores
                    // colour in ABGR order: 0xFF112233 becomes 0xFF332211.
                    int rgba = (argb & 0xFF00FF00) | ((argb & 0x00FF0000) >>> 16) | ((argb & 0x000000FF) << 16);
                    image.setPixelRGBA(x, y, rgba);
                }
            }

            DynamicTexture texture = new DynamicTexture(image);
            ResourceLocation name = Minecraft.getInstance().getTextureManager()
                    .register("rangesmisc_art", texture);
            texture.upload();
            cached = new ImageCache(name, hash, w, h);
            textures.put(entity, cached);
        }

        pose.pushPose();
        // Moves to the block centre first, so the facing rotation turns the art about the middle
        // of the block.
        pose.translate(0.5D, 0.5D, 0.5D);
        Direction facing = entity.getBlockState().getValue(WallPainting.FACING);
        // North, and any other value, keeps 0 degrees; south is a half turn, and east and west are
        // quarter turns in opposite directions.
        float angle = switch (facing) {
            case SOUTH -> 180.0F;
            case EAST -> -90.0F;
            case WEST -> 90.0F;
            default -> 0.0F;
        };
        pose.mulPose(Axis.YP.rotationDegrees(angle));

        // The art starts at the block's +x edge and extends artWidth blocks toward -x and
        // artHeight blocks upward. For a 2 by 1 canvas, x runs from 0.5 to -1.5 and y from -0.5 to
        // 0.5, and z of 0.486 sits just inside the 0.5 block face.
        float left = 0.5F;
        float right = 0.5F - entity.artWidth();
        float bottom = -0.5F;
        float top = entity.artHeight() - 0.5F;
        float z = 0.486F;
        // Full-bright light replaces the world light passed in, so the art looks the same in the
        // dark.
        int artLight = LightTexture.FULL_BRIGHT;
        VertexConsumer out = buffers.getBuffer(RenderType.entityTranslucent(cached.name()));
        // V is 1 at the bottom and 0 at the top because image row 0 is the top row.
        vertex(out, pose, left, bottom, z, 0.0F, 1.0F, artLight, overlay);
        vertex(out, pose, right, bottom, z, 1.0F, 1.0F, artLight, overlay);
        vertex(out, pose, right, top, z, 1.0F, 0.0F, artLight, overlay);
        vertex(out, pose, left, top, z, 0.0F, 0.0F, artLight, overlay);

        if (entity.artFrame() > 0) {
            // Values 2, 3 and 4 choose specific textures; 1 and anything above 4 fall back to oak
            // planks.
            String frameTexture = switch (entity.artFrame()) {
                case 2 -> "textures/block/dark_oak_planks.png";
                case 3 -> "textures/block/gold_block.png";
                case 4 -> "textures/block/gilded_blackstone.png";
                default -> "textures/block/oak_planks.png";
            };
            ResourceLocation frameTextureId = ResourceLocation.withDefaultNamespace(frameTexture);
            VertexConsumer frame = buffers.getBuffer(RenderType.entityCutoutNoCull(frameTextureId));
            // Each strip is twice the inset thick and centred on an art edge: 0.21 for the gold
            // and gilded blackstone frames, 0.15 for the others.
            float inset = entity.artFrame() == 3 || entity.artFrame() == 4 ? 0.105F : 0.075F;
            // The 0.01 offset from the art plane keeps the strips from z-fighting where they
            // overlap the art's edges.
            float frameZ = z - 0.01F;
            // Draws the bottom, top, left and right strips in that order; the horizontal strips
            // extend by the inset past both sides so the corners are filled.
            rect(frame, pose, right - inset, bottom - inset, left + inset, bottom + inset, frameZ, artLight, overlay);
            rect(frame, pose, right - inset, top - inset, left + inset, top + inset, frameZ, artLight, overlay);
            rect(frame, pose, left - inset, bottom - inset, left + inset, top + inset, frameZ, artLight, overlay);
            rect(frame, pose, right - inset, bottom - inset, right + inset, top + inset, frameZ, artLight, overlay);
        }
        pose.popPose();
    }

    /**
     * Builds an axis-aligned quad at depth z that stretches the whole texture across it, using the
     * same corner order and UVs as the art quad.
     */
    private static void rect(VertexConsumer out, PoseStack pose,
                             float x0, float y0, float x1, float y1,
                             float z, int light, int overlay) {
        vertex(out, pose, x0, y0, z, 0.0F, 1.0F, light, overlay);
        vertex(out, pose, x1, y0, z, 1.0F, 1.0F, light, overlay);
        vertex(out, pose, x1, y1, z, 1.0F, 0.0F, light, overlay);
        vertex(out, pose, x0, y1, z, 0.0F, 0.0F, light, overlay);
    }

    private static void vertex(VertexConsumer out, PoseStack pose,
                               float x, float y, float z, float u, float v,
                               int light, int overlay) {
        // The white, opaque vertex colour leaves the texture untinted; the normal (0,0,-1) goes
        // through the current pose's normal matrix, so it turns with the facing rotation.
        out.addVertex(pose.last().pose(), x, y, z)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setOverlay(overlay)
                .setLight(light)
                .setNormal(pose.last(), 0.0F, 0.0F, -1.0F);
    }
}
