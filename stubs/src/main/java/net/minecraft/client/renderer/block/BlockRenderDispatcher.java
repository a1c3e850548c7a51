// Stand-in for Minecraft 1.21.1's BlockRenderDispatcher: block models from the plain atlas, drawn as the quads of the block's shape.
package net.minecraft.client.renderer.block;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.model.data.ModelData;

public class BlockRenderDispatcher {
    private final TextureAtlas atlas;
    private final BlockColors colors;
    private final Map<BlockState, BakedModel> models = new HashMap<>();

    public BlockRenderDispatcher(TextureAtlas atlas, BlockColors colors) {
        this.atlas = atlas;
        this.colors = colors;
    }

    public TextureAtlas getAtlas() { return atlas; }

    /** A block's model: the sprite "<ns>:block/<id>" in its chunk layer. */
    public BakedModel getBlockModel(BlockState state) {
        // The game bakes block models from model and blockstate files; here each state gets one
        // sprite named after its block id, in its chunk layer.
        return models.computeIfAbsent(state, s -> {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(s.getBlock());
            return new SimpleBakedModel(List.of(ItemBlockRenderTypes.getChunkRenderType(s)),
                    atlas.getSprite(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "block/" + id.getPath())));
        });
    }

    /**
     * Draws the boxes of the block's shape in the given layer (if the model has it): six quads per box,
     * tinted by the registered block colour and lit from the block beyond each face. With checkSides,
     * faces on the block's edge are kept only where Block.shouldRenderFace says so.
     */
    public void renderBatched(BlockState state, BlockPos pos, BlockGetter level, PoseStack poses, VertexConsumer out, boolean checkSides,
                              RandomSource random, ModelData data, RenderType renderType) {
        BakedModel model = getBlockModel(state);
        if (!model.getRenderTypes(state, random, data).contains(renderType)) return;
        // Unlike the game, which tints only quads that have a tint index, every face here takes
        // the block colour for index 0.
        int tint = 0xFF000000 | colors.getColor(state, level, pos, 0);
        // Faces come from the block's shape boxes rather than from model quads, so model geometry
        // that differs from the shape is not drawn.
        for (AABB box : state.getShape(level, pos).toAabbs()) {
            for (Direction face : Direction.values()) {
                BlockPos beyond = pos.relative(face);
                if (checkSides && onEdge(box, face) && !Block.shouldRenderFace(state, level, pos, face, beyond)) continue;
                // Light is the plain block and sky brightness beyond the face, without the game's
                // ambient occlusion or smooth lighting.
                int light = level instanceof Level l ? LightTexture.pack(l.getBrightness(LightLayer.BLOCK, beyond), l.getBrightness(LightLayer.SKY, beyond)) : LightTexture.FULL_BRIGHT;
                renderFace(poses, out, box, face, model.getParticleIcon(), tint, light, OverlayTexture.NO_OVERLAY);
            }
        }
    }

    private static boolean onEdge(AABB box, Direction face) {
        return switch (face) {
            case DOWN -> box.minY <= 0;
            case UP -> box.maxY >= 1;
            case NORTH -> box.minZ <= 0;
            case SOUTH -> box.maxZ >= 1;
            case WEST -> box.minX <= 0;
            case EAST -> box.maxX >= 1;
        };
    }

    /** One face of a box as a quad (counter-clockwise seen from outside), the whole sprite spread over it. */
    public static void renderFace(PoseStack poses, VertexConsumer out, AABB box, Direction face, TextureAtlasSprite sprite, int argb, int light, int overlay) {
        float x0 = (float) box.minX, y0 = (float) box.minY, z0 = (float) box.minZ, x1 = (float) box.maxX, y1 = (float) box.maxY, z1 = (float) box.maxZ;
        float[][] c = switch (face) {
            case DOWN -> new float[][]{{x0, y0, z1}, {x0, y0, z0}, {x1, y0, z0}, {x1, y0, z1}};
            case UP -> new float[][]{{x0, y1, z0}, {x0, y1, z1}, {x1, y1, z1}, {x1, y1, z0}};
            case NORTH -> new float[][]{{x1, y1, z0}, {x1, y0, z0}, {x0, y0, z0}, {x0, y1, z0}};
            case SOUTH -> new float[][]{{x0, y1, z1}, {x0, y0, z1}, {x1, y0, z1}, {x1, y1, z1}};
            case WEST -> new float[][]{{x0, y1, z0}, {x0, y0, z0}, {x0, y0, z1}, {x0, y1, z1}};
            case EAST -> new float[][]{{x1, y1, z1}, {x1, y0, z1}, {x1, y0, z0}, {x1, y1, z0}};
        };
        float u0 = sprite == null ? 0 : sprite.getU0(), u1 = sprite == null ? 1 : sprite.getU1();
        float v0 = sprite == null ? 0 : sprite.getV0(), v1 = sprite == null ? 1 : sprite.getV1();
        float[][] uv = {{u0, v0}, {u0, v1}, {u1, v1}, {u1, v0}};
        PoseStack.Pose pose = poses.last();
        for (int i = 0; i < 4; i++) {
            out.addVertex(pose.pose(), c[i][0], c[i][1], c[i][2])
                    .setColor(argb >> 16 & 255, argb >> 8 & 255, argb & 255, argb >>> 24)
                    .setUv(uv[i][0], uv[i][1]).setOverlay(overlay).setLight(light)
                    .setNormal(pose, face.getStepX(), face.getStepY(), face.getStepZ());
        }
    }
}
