// Stand-in for Minecraft 1.21.1's Minecart: the plain rideable minecart.
package net.minecraft.world.entity.vehicle;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Minecraft's Minecart extends AbstractMinecart, which this stub skips.
 */
public class Minecart extends VehicleEntity {
    public Minecart(EntityType<? extends Minecart> type, Level level) { super(type, level); }

    @Override protected void addAdditionalSaveData(CompoundTag tag) { }
    @Override protected void readAdditionalSaveData(CompoundTag tag) { }
}
