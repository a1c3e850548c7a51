// Stand-in for Minecraft 1.21.1's HumanoidArmorModel: a humanoid half a pixel larger all round than the body it is worn on.
package net.minecraft.client.model;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidArmorModel<T extends LivingEntity> extends HumanoidModel<T> {
    // Boxes around the player model's pivots; the pose comes from copyPropertiesTo.
    private final List<ModelPart> parts = List.of(part(-4, -8, -4, 8, 8, 8), part(-4, 0, -2, 8, 12, 4), part(-3, -2, -2, 4, 12, 4),
            part(-1, -2, -2, 4, 12, 4), part(-2, 0, -2, 4, 12, 4), part(-2, 0, -2, 4, 12, 4));

    /** The stand-in's models build their own parts. */
    public HumanoidArmorModel(ModelPart root) { }

    private static ModelPart part(float x, float y, float z, float sx, float sy, float sz) {
        return new ModelPart(0, 0, 0, x - 0.5F, y - 0.5F, z - 0.5F, sx + 1, sy + 1, sz + 1);
    }

    @Override
    public List<ModelPart> humanoidParts() { return parts; }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) { }

    @Override
    public void renderToBuffer(PoseStack poses, VertexConsumer out, int light, int overlay, int color) {
        for (ModelPart part : parts) part.render(poses, out, light, overlay, color);
    }
}
