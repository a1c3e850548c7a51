// Stand-in for Minecraft 1.21.1's ItemInHandLayer: draws the held items at the ends of a humanoid model's arms.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemInHandLayer<T extends LivingEntity, M extends HumanoidModel<T>> extends RenderLayer<T, M> {
    private final ItemRenderer items;

    public ItemInHandLayer(RenderLayerParent<T, M> parent, ItemRenderer items) {
        super(parent);
        this.items = items;
    }

    /** Main hand in the right arm, off hand in the left; the hand is 10/16 down the arm from its pivot. */
    @Override
    public void render(PoseStack poses, MultiBufferSource buffers, int light, T entity, float partialTick) {
        for (boolean left : new boolean[]{false, true}) {
            ItemStack stack = left ? entity.getOffhandItem() : entity.getMainHandItem();
            if (stack.isEmpty()) continue;
            poses.pushPose();
            getParentModel().humanoidParts().get(left ? 3 : 2).translateAndRotate(poses);
            poses.translate(0, 10 / 16.0, 0);
            items.render(stack, left ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, left, poses, buffers,
                    light, OverlayTexture.NO_OVERLAY, items.getModel(stack, entity.level(), entity, entity.getId()));
            poses.popPose();
        }
    }
}
