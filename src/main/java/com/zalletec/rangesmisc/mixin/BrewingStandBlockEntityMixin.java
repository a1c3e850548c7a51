/*
 * Lets a brewing stand burn ordinary furnace fuels when the config flag is on. At the start of
 * each server tick, an empty fuel counter is refilled by consuming one item from slot 4. Slot
 * insertion checks also accept any item with a burn time, so automation can supply it.
 */
package com.zalletec.rangesmisc.mixin;

import com.zalletec.rangesmisc.Config;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BrewingStandBlockEntity.class)
public abstract class BrewingStandBlockEntityMixin {
    @Inject(method = "serverTick", at = @At("HEAD"))
    private static void rangesmisc$useFurnaceFuel(Level level, BlockPos pos, BlockState state,
                                                  BrewingStandBlockEntity blockEntity, CallbackInfo ci) {
        if (!Config.BREWING_STAND_FURNACE_FUELS.getAsBoolean()) {
            return;
        }

        BrewingStandBlockEntityAccessor access = (BrewingStandBlockEntityAccessor) blockEntity;
        // Refuels only when no charge remains, so one item is consumed each time the counter runs
        // out.
        if (access.rangesmisc$getFuel() > 0) {
            return;
        }

        ItemStack fuelStack = blockEntity.getItem(4);
        // Blaze powder is left to vanilla's own fuel handling.
        if (fuelStack.isEmpty() || fuelStack.is(Items.BLAZE_POWDER)) {
            return;
        }

        int burnTime = fuelStack.getBurnTime(null);
        if (burnTime <= 0) {
            return;
        }

        // One brewing use per started 100 ticks of burn time, between 1 and 20.
        int uses = Math.max(1, Math.min(20, (burnTime + 99) / 100));
        // The remainder is read before shrinking because the stack may be empty afterwards.
        ItemStack remainder = fuelStack.hasCraftingRemainingItem()
                ? fuelStack.getCraftingRemainingItem()
                : ItemStack.EMPTY;
        fuelStack.shrink(1);
        // When the last item is used up, the remainder, such as an empty bucket, takes its slot;
        // otherwise the slot is still occupied and the remainder drops at the block centre.
        if (fuelStack.isEmpty() && !remainder.isEmpty()) {
            blockEntity.setItem(4, remainder);
        } else if (!remainder.isEmpty()) {
            Containers.dropItemStack(level, pos.getX() + 0.5D, pos.getY() + 0.5D,
                    pos.getZ() + 0.5D, remainder);
        }
        // Because this runs at HEAD, the vanilla tick in the same call already sees the new
        // charge.
        access.rangesmisc$setFuel(uses);
        blockEntity.setChanged();
    }

    @Inject(method = "canPlaceItem", at = @At("HEAD"), cancellable = true)
    private void rangesmisc$allowFurnaceFuelInAutomation(int index, ItemStack stack,
                                                         CallbackInfoReturnable<Boolean> cir) {
        // This only forces true; when any condition fails, the vanilla check decides.
        if (index == 4 && Config.BREWING_STAND_FURNACE_FUELS.getAsBoolean()
                && stack.getBurnTime(null) > 0) {
            cir.setReturnValue(true);
        }
    }
}
