/*
 * Draws material-block items from the stack's custom data. A "source" block id picks the material,
 * which also chooses the render layer. Universal frame items go to FrameShapes, and every other
 * material block goes to MaterialRenderer with its default-state outline. The pose push and the
 * neutral paint context are both undone in a finally block, even if drawing throws.
 */
package com.zalletec.rangesmisc;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Renders material block items using the source material stored in their custom data. */
public final class MaterialItemRenderer extends BlockEntityWithoutLevelRenderer {
	public MaterialItemRenderer(BlockEntityRenderDispatcher dispatcher, EntityModelSet models){super(dispatcher,models);}
	@Override public void renderByItem(ItemStack stack, ItemDisplayContext display, PoseStack poses, MultiBufferSource buffers, int light, int overlay) {
		// Items of any other type draw nothing.
		if (!(stack.getItem() instanceof MaterialBlocks.MaterialItem item)) return;
		var customData = stack.get(DataComponents.CUSTOM_DATA);
		var tag = customData == null ? new CompoundTag() : customData.copyTag();
		// A missing or unparsable id falls back to oak planks. An unregistered id resolves to the
		// registry's air default, which is caught just below.
		var id = ResourceLocation.tryParse(tag.getString("source"));
		BlockState material = id == null ? Blocks.OAK_PLANKS.defaultBlockState() : BuiltInRegistries.BLOCK.get(id).defaultBlockState();
		if (material.isAir()) material = Blocks.OAK_PLANKS.defaultBlockState();
		BlockState block = item.getBlock().defaultBlockState();
		// The shape is taken at the origin in an empty world, so the item never depends on
		// neighbouring blocks.
		VoxelShape outline = block.getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
		RenderType type = ItemBlockRenderTypes.getChunkRenderType(material);
		PaintRenderContext.beginNeutralRender();
		poses.pushPose();
		try {
			if (item.getBlock() == RangesMisc.UNIVERSAL_FRAME.get()) {
				// Without frame_material only a scaffold is drawn from shape and orient. Otherwise
				// a missing paint value is passed as -1.
				if (!tag.contains("frame_material")) FrameShapes.renderScaffold(tag.getInt("shape"), tag.getInt("orient"), poses, buffers.getBuffer(type));
				else FrameShapes.render(tag.getInt("shape"), tag.getInt("orient"), material, tag.contains("paint") ? tag.getInt("paint") : -1, FrameFacePaint.read(tag), poses, buffers.getBuffer(type));
			} else MaterialRenderer.drawNativeShape(block, outline, material, tag.contains("paint") ? tag.getInt("paint") : -1, poses, buffers.getBuffer(type));
		} finally { poses.popPose(); PaintRenderContext.endNeutralRender(); }
	}
}
