// Stand-in for Minecraft 1.21.1's DamageSource: the kind of a hit and the entities behind it.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final ResourceKey<DamageType> type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(ResourceKey<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(ResourceKey<DamageType> type) { this(type, null, null); }

    public boolean is(ResourceKey<DamageType> key) { return type == key; }
    public Entity getEntity() { return causingEntity; }
    /**
     * Prints the key's path; the game prints the DamageType's msgId instead.
     */
    @Override public String toString() { return "DamageSource (" + type.location().getPath() + ")"; }
}
