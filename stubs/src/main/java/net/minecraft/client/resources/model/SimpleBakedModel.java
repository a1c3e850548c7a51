// Stand-in for Minecraft 1.21.1's SimpleBakedModel: a model with one sprite on every face, drawn in fixed layers.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class SimpleBakedModel implements BakedModel {
    private final List<RenderType> renderTypes;
    private final TextureAtlasSprite sprite;

    public SimpleBakedModel(List<RenderType> renderTypes, TextureAtlasSprite sprite) {
        this.renderTypes = renderTypes;
        this.sprite = sprite;
    }

    @Override
    public List<RenderType> getRenderTypes(BlockState state, RandomSource random, ModelData data) { return renderTypes; }

    @Override
    public TextureAtlasSprite getParticleIcon() { return sprite; }

    /** A full cube: one quad with the sprite on each side. */
    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) { return side == null ? List.of() : List.of(new BakedQuad(sprite)); }
}
