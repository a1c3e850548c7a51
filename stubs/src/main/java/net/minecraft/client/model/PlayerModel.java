// Stand-in for Minecraft 1.21.1's PlayerModel: a humanoid of head, body, arms, legs and the sleeve layer over the arms.
package net.minecraft.client.model;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    // Model space has y pointing down from the top of the head; arms are 3 wide on slim models.
    public final ModelPart head = new ModelPart(0, 0, 0, -4, -8, -4, 8, 8, 8);
    public final ModelPart body = new ModelPart(0, 0, 0, -4, 0, -2, 8, 12, 4);
    public final ModelPart rightArm, leftArm, rightSleeve, leftSleeve;
    public final ModelPart rightLeg = new ModelPart(-1.9F, 12, 0, -2, 0, -2, 4, 12, 4);
    public final ModelPart leftLeg = new ModelPart(1.9F, 12, 0, -2, 0, -2, 4, 12, 4);

    public PlayerModel(boolean slim) {
        int w = slim ? 3 : 4;
        rightArm = new ModelPart(-5, 2, 0, -w + 1, -2, -2, w, 12, 4);
        leftArm = new ModelPart(5, 2, 0, -1, -2, -2, w, 12, 4);
        rightSleeve = new ModelPart(-5, 2, 0, -w + 0.75F, -2.25F, -2.25F, w + 0.5F, 12.5F, 4.5F);
        leftSleeve = new ModelPart(5, 2, 0, -1.25F, -2.25F, -2.25F, w + 0.5F, 12.5F, 4.5F);
    }

    /** The stand-in's model builds its own parts, so the baked root is not needed. */
    public PlayerModel(ModelPart root, boolean slim) { this(slim); }

    @Override
    public List<ModelPart> humanoidParts() { return List.of(head, body, rightArm, leftArm, rightLeg, leftLeg); }

    /** Walking swings arms and legs against each other; the head follows the look angles (degrees). */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        head.yRot = (float) Math.toRadians(netHeadYaw);
        head.xRot = (float) Math.toRadians(headPitch);
        float swing = (float) Math.cos(limbSwing * 0.6662F) * limbSwingAmount;
        rightArm.xRot = swing;
        leftArm.xRot = -swing;
        rightArm.yRot = leftArm.yRot = rightArm.zRot = leftArm.zRot = 0;
        rightLeg.xRot = -1.4F * swing;
        leftLeg.xRot = 1.4F * swing;
        rightSleeve.copyFrom(rightArm);
        leftSleeve.copyFrom(leftArm);
    }

    @Override
    public void renderToBuffer(PoseStack poses, VertexConsumer out, int light, int overlay, int color) {
        for (ModelPart part : List.of(head, body, rightArm, leftArm, rightLeg, leftLeg, rightSleeve, leftSleeve))
            part.render(poses, out, light, overlay, color);
    }
}
