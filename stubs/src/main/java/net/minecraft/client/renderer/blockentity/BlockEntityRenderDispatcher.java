// Stand-in for Minecraft 1.21.1's BlockEntityRenderDispatcher: the renderer of each block entity type, called with the light at the block.
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BlockEntityRenderDispatcher {
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();

    public <T extends BlockEntity> void register(BlockEntityType<? extends T> type, BlockEntityRenderer<T> renderer) { renderers.put(type, renderer); }

    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E blockEntity) {
        return (BlockEntityRenderer<E>) renderers.get(blockEntity.getType());
    }

    /** The pose stack is already at the block's corner. */
    public <E extends BlockEntity> void render(E blockEntity, float partialTick, PoseStack poses, MultiBufferSource buffers) {
        BlockEntityRenderer<E> renderer = getRenderer(blockEntity);
        if (renderer == null) return;
        Level level = blockEntity.getLevel();
        // With no level this stub draws at full brightness; Minecraft's dispatcher draws nothing
        // without a level, and also checks the type's validity and view distance.
        int light = level == null ? LightTexture.FULL_BRIGHT : LightTexture.pack(level.getBrightness(LightLayer.BLOCK, blockEntity.getBlockPos()),
                level.getBrightness(LightLayer.SKY, blockEntity.getBlockPos()));
        renderer.render(blockEntity, partialTick, poses, buffers, light, OverlayTexture.NO_OVERLAY);
    }
}
