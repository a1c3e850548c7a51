/*
 * Intercepts every item render at its start. When ShapedItemPreview yields a preview stack, it
 * renders that stack instead and cancels the original call; otherwise vanilla rendering continues
 * untouched.
 */
package com.zalletec.rangesmisc.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zalletec.rangesmisc.RangesMisc;
import com.zalletec.rangesmisc.ShapedItemPreview;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Renders the preview stack from {@link ShapedItemPreview} in place of the item
 * when one exists; the frame item and stacks without a preview render normally.
 */
@Mixin(ItemRenderer.class)
public abstract class ShapedBlockItemRenderMixin {
    @Inject(method = "render", at = @At("HEAD"), cancellable = true, require = 0)
    private void rangesmisc$renderShapedBlock(ItemStack stack, ItemDisplayContext displayContext,
                                              boolean leftHand, PoseStack poseStack,
                                              MultiBufferSource buffer, int combinedLight,
                                              int combinedOverlay, BakedModel model,
                                              CallbackInfo ci) {
        // The frame item is excluded before create is ever called for it.
        if (stack.isEmpty() || stack.is(RangesMisc.FRAME_ITEM.get())) {
            return;
        }

        ItemStack preview = ShapedItemPreview.create(stack);
        if (preview.isEmpty()) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        ItemRenderer renderer = (ItemRenderer) (Object) this;
        // Resolves the model for the preview rather than reusing the passed-in model, which
        // belongs to the original stack; it uses the current client level and player, with seed 0.
        BakedModel previewModel = renderer.getModel(preview, mc.level, mc.player, 0);
        // This nested call passes through this same injection again, this time with the preview
        // stack.
        renderer.render(preview, displayContext, leftHand, poseStack, buffer,
                combinedLight, combinedOverlay, previewModel);
        // Cancelling stops vanilla from also drawing the original item.
        ci.cancel();
    }
}
