// Stand-in for Minecraft 1.21.1's ItemRenderer: records which item was drawn where; items with a custom renderer draw through it.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import org.joml.Matrix4f;

public class ItemRenderer {
    /** One item draw: a copy of the stack, how it was shown, and the pose it was drawn at. */
    public record Drawn(ItemStack stack, ItemDisplayContext context, Matrix4f pose, int light, int overlay) { }

    /** Every item drawn since the host or a test last cleared it. */
    public final List<Drawn> drawn = new ArrayList<>();
    private final BlockRenderDispatcher blocks;

    public ItemRenderer(BlockRenderDispatcher blocks) { this.blocks = blocks; }

    /** A block item uses its block's model; other items the sprite "<ns>:item/<id>". */
    public BakedModel getModel(ItemStack stack, Level level, LivingEntity entity, int seed) {
        if (stack.getItem() instanceof BlockItem block) return blocks.getBlockModel(block.getBlock().defaultBlockState());
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return new SimpleBakedModel(List.of(RenderType.cutout()), blocks.getAtlas().getSprite(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "item/" + id.getPath())));
    }

    public void render(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack poses, MultiBufferSource buffers,
                       int light, int overlay, BakedModel model) {
        if (stack.isEmpty()) return;
        drawn.add(new Drawn(stack.copy(), context, new Matrix4f(poses.last().pose()), light, overlay));
        BlockEntityWithoutLevelRenderer custom = IClientItemExtensions.of(stack.getItem()).getCustomRenderer();
        if (custom != null) {
            poses.pushPose();
            custom.renderByItem(stack, context, poses, buffers, light, overlay);
            poses.popPose();
        }
    }

    public void renderStatic(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack poses, MultiBufferSource buffers,
                             Level level, int seed) {
        render(stack, context, false, poses, buffers, light, overlay, getModel(stack, level, null, seed));
    }
}
