/*
 * Overrides the arm rotations after the player model's own animation setup, chosen by whether the
 * entity id is a key in a client-side map. Because it runs at TAIL, vanilla cannot overwrite the
 * pose afterwards, and require 0 lets loading continue if the target method is not found.
 */
package com.zalletec.rangesmisc.mixin;

import com.zalletec.rangesmisc.ClientLogic;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Holds both arms forward for entities listed in {@link ClientLogic#CARRIED},
 * applied after the regular player animation.
 */
@Mixin(PlayerModel.class)
public abstract class CarryPoseMixin {
    @Inject(method = "setupAnim", at = @At("TAIL"), require = 0)
    private void rangesmisc$carryArms(LivingEntity entity, float walkAnimationPos,
                                      float walkAnimationSpeed, float ageInTicks,
                                      float netHeadYaw, float headPitch, CallbackInfo ci) {
        if (!ClientLogic.CARRIED.containsKey(entity.getId())) {
            return;
        }
        PlayerModel<?> model = (PlayerModel<?>) (Object) this;
        // An x rotation of -1.57 radians, about -90 degrees, points both arms straight forward;
        // the small yaw and roll values are mirrored between the arms.
        model.leftArm.xRot = -1.57F;
        model.rightArm.xRot = -1.57F;
        model.leftArm.yRot = -0.08F;
        model.rightArm.yRot = 0.08F;
        model.leftArm.zRot = 0.04F;
        model.rightArm.zRot = -0.04F;
        // The sleeves are separate model parts and would keep the vanilla pose unless copied.
        model.leftSleeve.copyFrom(model.leftArm);
        model.rightSleeve.copyFrom(model.rightArm);
    }
}
