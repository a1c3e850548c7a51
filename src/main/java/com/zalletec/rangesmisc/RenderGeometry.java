package com.zalletec.rangesmisc;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Draws material geometry in block units: textured boxes, the outer surface of a shape's boxes
 * and rotated polygons. Paint is -1 for none or a dye index 0..15; alpha is 0..255.
 */
public final class RenderGeometry {
    /** Light used while no level is published: open sky, no block light. */
    public static int light = LightTexture.pack(0, 15);
    /** Published by MaterialRenderer while a block entity draws; the light then comes from there. */
    public static Level lightLevel;
    public static BlockPos lightPos;

    private RenderGeometry() {}

    /** The sprite on the given side of the block's model, else its particle sprite. */
    public static TextureAtlasSprite sprite(BlockState state, Direction face) {
        BakedModel model = Minecraft.getInstance().getBlockRenderer().getBlockModel(state);
        List<BakedQuad> quads = model.getQuads(state, face, RandomSource.create(42L));
        return quads.isEmpty() ? model.getParticleIcon() : quads.get(0).getSprite();
    }

    public static void box(PoseStack poses, VertexConsumer out, BlockState material, float x0, float y0, float z0,
                           float x1, float y1, float z1, int paint, int alpha) {
        for (Direction face : Direction.values())
            face(poses, out, sprite(material, face), face, x0, y0, z0, x1, y1, z1, paint, alpha);
    }

    /** One side of the box, counter-clockwise seen from outside. */
    public static void face(PoseStack poses, VertexConsumer out, TextureAtlasSprite sprite, Direction face, float x0, float y0,
                            float z0, float x1, float y1, float z1, int paint, int alpha) {
        float[][] corners = switch (face) {
            case DOWN -> new float[][] {{x0, y0, z1}, {x0, y0, z0}, {x1, y0, z0}, {x1, y0, z1}};
            case UP -> new float[][] {{x0, y1, z0}, {x0, y1, z1}, {x1, y1, z1}, {x1, y1, z0}};
            case NORTH -> new float[][] {{x1, y1, z0}, {x1, y0, z0}, {x0, y0, z0}, {x0, y1, z0}};
            case SOUTH -> new float[][] {{x0, y1, z1}, {x0, y0, z1}, {x1, y0, z1}, {x1, y1, z1}};
            case WEST -> new float[][] {{x0, y1, z0}, {x0, y0, z0}, {x0, y0, z1}, {x0, y1, z1}};
            case EAST -> new float[][] {{x1, y1, z1}, {x1, y0, z1}, {x1, y0, z0}, {x1, y1, z0}};
        };
        quad(poses, out, sprite, face, corners, paint, alpha);
    }

    /**
     * The outer surface of touching or overlapping boxes. A side keeps only the parts no other box
     * covers, where a box covers it when it spans the side's plane and reaches out past it. The
     * boxes are already rotated, so faces holds per-face paint by world side.
     */
    public static void boxUnion(PoseStack poses, VertexConsumer out, BlockState material, List<AABB> boxes, int paint,
                                int[] faces, int alpha) {
        Direction.Axis[] axes = Direction.Axis.values();
        for (AABB box : boxes) {
            for (Direction face : Direction.values()) {
                Direction.Axis n = face.getAxis(), u = axes[(n.ordinal() + 1) % 3], v = axes[(n.ordinal() + 2) % 3];
                boolean positive = face.getAxisDirection() == Direction.AxisDirection.POSITIVE;
                double plane = positive ? box.max(n) : box.min(n);
                List<double[]> parts = new ArrayList<>();
                parts.add(new double[] {box.min(u), box.min(v), box.max(u), box.max(v)});
                for (AABB other : boxes) {
                    if (other != box && (positive ? other.min(n) <= plane && other.max(n) > plane
                            : other.max(n) >= plane && other.min(n) < plane))
                        parts = subtract(parts, new double[] {other.min(u), other.min(v), other.max(u), other.max(v)});
                }
                TextureAtlasSprite sprite = sprite(material, face);
                int color = FrameFacePaint.effective(faces, paint, face);
                for (double[] r : parts) {
                    float[] lo = new float[3], hi = new float[3];
                    lo[n.ordinal()] = (float) box.min(n);
                    hi[n.ordinal()] = (float) box.max(n);
                    lo[u.ordinal()] = (float) r[0];
                    hi[u.ordinal()] = (float) r[2];
                    lo[v.ordinal()] = (float) r[1];
                    hi[v.ordinal()] = (float) r[3];
                    face(poses, out, sprite, face, lo[0], lo[1], lo[2], hi[0], hi[1], hi[2], color, alpha);
                }
            }
        }
    }

    /** Rectangles {u0, v0, u1, v1} minus c, cut into at most four pieces each. */
    private static List<double[]> subtract(List<double[]> rects, double[] c) {
        List<double[]> out = new ArrayList<>();
        for (double[] r : rects) {
            if (c[0] >= r[2] || c[2] <= r[0] || c[1] >= r[3] || c[3] <= r[1]) {
                out.add(r);
                continue;
            }
            double v0 = Math.max(r[1], c[1]), v1 = Math.min(r[3], c[3]);
            if (c[1] > r[1]) out.add(new double[] {r[0], r[1], r[2], c[1]});
            if (c[3] < r[3]) out.add(new double[] {r[0], c[3], r[2], r[3]});
            if (c[0] > r[0]) out.add(new double[] {r[0], v0, c[0], v1});
            if (c[2] < r[2]) out.add(new double[] {c[2], v0, r[2], v1});
        }
        return out;
    }

    public static void polygon(PoseStack poses, VertexConsumer out, BlockState material, int paint, Direction face, int rot,
                               float[][] points) {
        polygon(poses, out, material, paint, face, rot, points, 255);
    }

    /**
     * Three or four points in unrotated block space, turned about the block centre by
     * RotationWand.ROT[rot]. The face is named before rotation and gives the normal and sprite;
     * points that wind clockwise seen from that side are reversed so the polygon faces out.
     */
    public static void polygon(PoseStack poses, VertexConsumer out, BlockState material, int paint, Direction face, int rot,
                               float[][] points, int alpha) {
        int[] m = RotationWand.ROT[Math.floorMod(rot, 24)];
        Direction side = FrameFacePaint.rotatedFace(face, rot);
        // A triangle repeats its last point to make the quad.
        float[][] c = new float[4][];
        for (int i = 0; i < 4; i++) {
            float[] p = points[Math.min(i, points.length - 1)];
            float x = p[0] - .5f, y = p[1] - .5f, z = p[2] - .5f;
            c[i] = new float[] {m[0] * x + m[1] * y + m[2] * z + .5f, m[3] * x + m[4] * y + m[5] * z + .5f,
                    m[6] * x + m[7] * y + m[8] * z + .5f};
        }
        // Newell's sum: the polygon's area vector, projected on the side's normal.
        float turn = 0;
        for (int i = 0; i < 4; i++) {
            float[] a = c[i], b = c[(i + 1) % 4];
            turn += side.getStepX() * (a[1] - b[1]) * (a[2] + b[2]) + side.getStepY() * (a[2] - b[2]) * (a[0] + b[0])
                    + side.getStepZ() * (a[0] - b[0]) * (a[1] + b[1]);
        }
        if (turn < 0) c = new float[][] {c[3], c[2], c[1], c[0]};
        quad(poses, out, sprite(material, side), side, c, paint, alpha);
    }

    /** Texture coordinates follow the block position, so pieces of one surface line up. */
    private static void quad(PoseStack poses, VertexConsumer out, TextureAtlasSprite sprite, Direction face, float[][] corners,
                             int paint, int alpha) {
        int rgb = paint >= 0 && paint < 16 ? DyeColor.byId(paint).getTextureDiffuseColor() : 0xFFFFFF;
        int argb = PaintRenderContext.tintArgb((alpha & 255) << 24 | rgb & 0xFFFFFF);
        int packed = lightLevel == null || lightPos == null ? light
                : LightTexture.pack(lightLevel.getBrightness(LightLayer.BLOCK, lightPos), lightLevel.getBrightness(LightLayer.SKY, lightPos));
        PoseStack.Pose pose = poses.last();
        for (float[] p : corners) {
            float x = clamp(p[0]), y = clamp(p[1]), z = clamp(p[2]);
            float u = switch (face) {
                case DOWN, UP, SOUTH -> x;
                case NORTH -> 1 - x;
                case WEST -> z;
                case EAST -> 1 - z;
            };
            float v = switch (face) {
                case DOWN -> 1 - z;
                case UP -> z;
                default -> 1 - y;
            };
            out.addVertex(pose.pose(), p[0], p[1], p[2])
                    .setColor(argb >> 16 & 255, argb >> 8 & 255, argb & 255, argb >>> 24)
                    .setUv(sprite.getU0() + u * (sprite.getU1() - sprite.getU0()), sprite.getV0() + v * (sprite.getV1() - sprite.getV0()))
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(packed)
                    .setNormal(pose, face.getStepX(), face.getStepY(), face.getStepZ());
        }
    }

    private static float clamp(float f) { return Math.max(0f, Math.min(1f, f)); }
}
