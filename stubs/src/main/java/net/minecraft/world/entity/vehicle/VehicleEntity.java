// Stand-in for Minecraft 1.21.1's VehicleEntity: a rideable non-living entity (boats, minecarts).
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class VehicleEntity extends Entity {
    protected VehicleEntity(EntityType<?> type, Level level) { super(type, level); }

    @Override public boolean blocksBuilding() { return isAlive(); }
}
