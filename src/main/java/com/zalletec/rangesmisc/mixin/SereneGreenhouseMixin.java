/*
 * Hooks the glass check in the Serene Seasons crop growth handler, matched by class name, so this
 * mixin applies only when that mod is present. Names are not remapped because they belong to that
 * mod rather than to Minecraft.
 */
package com.zalletec.rangesmisc.mixin;

import com.zalletec.rangesmisc.GreenhouseSystem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Reports a crop as under glass whenever it lies inside a valid greenhouse.
 */
@Pseudo
@Mixin(targets = "sereneseasons.season.SeasonalCropGrowthHandler", remap = false)
public abstract class SereneGreenhouseMixin {
    @Inject(method = "isGlassAboveBlock", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private static void rangesmisc$strictGreenhouse(Level level, BlockPos cropPos,
                                                    CallbackInfoReturnable<Boolean> cir) {
        // This only forces true; outside a valid greenhouse, the mod's own glass test still runs.
        if (GreenhouseSystem.isValid(level, cropPos)) {
            cir.setReturnValue(true);
        }
    }
}
