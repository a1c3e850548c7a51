// Stand-in for Minecraft 1.21.1's HumanoidModel: a model with a head, body, two arms and two legs, which holds items and wears armour.
package net.minecraft.client.model;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public abstract class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    /** Head, body, right arm, left arm, right leg, left leg. */
    public abstract List<ModelPart> humanoidParts();

    /** Gives the other model this one's pose, so armour follows the limbs. */
    public void copyPropertiesTo(HumanoidModel<T> other) {
        List<ModelPart> from = humanoidParts(), to = other.humanoidParts();
        for (int i = 0; i < from.size(); i++) to.get(i).copyFrom(from.get(i));
    }
}
