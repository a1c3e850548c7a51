package com.zalletec.rangesmisc;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Builds a frame item that previews a shaped block item, or an empty stack if the
 * source has no valid material or shape.
 */
public final class ShapedItemPreview {
    private ShapedItemPreview() {
    }

    public static ItemStack create(ItemStack source) {
        if (!FrameMenu.validMaterial(source) || !(source.getItem() instanceof BlockItem blockItem)) {
            return ItemStack.EMPTY;
        }
        CompoundTag tag = FrameInteraction.getTag(source);
        // A result of 0 from FrameShapes.valid counts as no shape.
        if (FrameShapes.valid(tag.getInt("shape")) == 0) {
            return ItemStack.EMPTY;
        }

        // The preview records the source item's block id under "source".
        tag.putString("source",
                BuiltInRegistries.BLOCK.getKey(blockItem.getBlock()).toString());
        tag.put("frame_material", new CompoundTag());

        // The preview keeps the source stack's count.
        ItemStack preview = new ItemStack(RangesMisc.FRAME_ITEM.get(), source.getCount());
        preview.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return preview;
    }
}
