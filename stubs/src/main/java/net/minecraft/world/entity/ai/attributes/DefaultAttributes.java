// Stand-in for Minecraft 1.21.1's DefaultAttributes: attribute defaults per living entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class DefaultAttributes {
    private DefaultAttributes() {}

    /** Mod types' defaults: the host hands this map to EntityAttributeCreationEvent. Players have theirs built in. */
    public static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    public static AttributeSupplier getSupplier(EntityType<?> type) {
        return type == EntityType.PLAYER ? Player.createAttributes().build() : SUPPLIERS.get(type);
    }
}
