// Stand-in for Minecraft 1.21.1's BakedModel (with NeoForge 21.1's additions): a model's render layers, model data, sprite and quads.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public interface BakedModel {
    List<RenderType> getRenderTypes(BlockState state, RandomSource random, ModelData data);

    default ModelData getModelData(BlockGetter level, BlockPos pos, BlockState state, ModelData data) { return data; }

    TextureAtlasSprite getParticleIcon();

    /** The quads on one side of the model (side null: the quads not tied to a side). */
    List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random);
}
