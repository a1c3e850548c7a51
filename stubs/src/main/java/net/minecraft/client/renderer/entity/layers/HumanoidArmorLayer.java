// Stand-in for Minecraft 1.21.1's HumanoidArmorLayer: draws what a humanoid wears in its four armour slots over its model.
package net.minecraft.client.renderer.entity.layers;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class HumanoidArmorLayer<T extends LivingEntity, M extends HumanoidModel<T>, A extends HumanoidModel<T>> extends RenderLayer<T, M> {
    private final A inner, outer;

    public HumanoidArmorLayer(RenderLayerParent<T, M> parent, A inner, A outer, ModelManager models) {
        super(parent);
        this.inner = inner;
        this.outer = outer;
    }

    /**
     * The stand-in has no armour materials: any item in an armour slot is drawn as the armour model's parts for that slot
     * (leggings on the inner model, the rest on the outer), textured "<ns>:textures/models/armor/<item>.png".
     */
    @Override
    public void render(PoseStack poses, MultiBufferSource buffers, int light, T entity, float partialTick) {
        for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
            ItemStack stack = entity.getItemBySlot(slot);
            if (stack.isEmpty()) continue;
            A model = slot == EquipmentSlot.LEGS ? inner : outer;
            getParentModel().copyPropertiesTo(model);
            // Bits over head, body, right arm, left arm, right leg, left leg.
            int worn = switch (slot) {
                case HEAD -> 0b000001;
                case CHEST -> 0b001110;
                case LEGS -> 0b110010;
                default -> 0b110000;
            };
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            VertexConsumer out = buffers.getBuffer(RenderType.entityCutoutNoCull(
                    ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "textures/models/armor/" + id.getPath() + ".png")));
            List<ModelPart> parts = model.humanoidParts();
            for (int i = 0; i < parts.size(); i++) if ((worn >> i & 1) != 0) parts.get(i).render(poses, out, light, OverlayTexture.NO_OVERLAY, -1);
        }
    }
}
