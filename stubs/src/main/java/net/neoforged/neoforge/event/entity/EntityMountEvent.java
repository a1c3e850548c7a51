// Stand-in for NeoForge 21.1's EntityMountEvent: an entity gets on or off another; cancelling stops it.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class EntityMountEvent extends Event implements ICancellableEvent {
    private final Entity mounting;
    private final Entity beingMounted;
    private final boolean isMounting;

    public EntityMountEvent(Entity mounting, Entity beingMounted, boolean isMounting) {
        this.mounting = mounting;
        this.beingMounted = beingMounted;
        this.isMounting = isMounting;
    }

    public Entity getEntityMounting() { return mounting; }

    /** True when getting on, false when getting off. */
    public boolean isMounting() { return isMounting; }
}
