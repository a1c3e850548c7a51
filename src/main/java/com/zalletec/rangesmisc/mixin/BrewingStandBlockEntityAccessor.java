/*
 * Exposes read and write access to the brewing stand's private fuel counter, which the brewing
 * mixin uses for refuelling.
 */
package com.zalletec.rangesmisc.mixin;

import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(BrewingStandBlockEntity.class)
public interface BrewingStandBlockEntityAccessor {
    @Accessor("fuel")
    int rangesmisc$getFuel();

    @Accessor("fuel")
    void rangesmisc$setFuel(int fuel);
}
