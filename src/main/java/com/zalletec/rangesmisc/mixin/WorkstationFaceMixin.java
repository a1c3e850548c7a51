/*
 * Hooks the shared face-culling test used when block faces are meshed. A face is forced visible
 * when the block on that side has an open model according to VanillaWorkstationOcclusion; any
 * other neighbour is left to vanilla culling.
 */
package com.zalletec.rangesmisc.mixin;

import com.zalletec.rangesmisc.VanillaWorkstationOcclusion;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps block faces that border a workstation with an open model from being culled.
 */
@Mixin(Block.class)
public abstract class WorkstationFaceMixin {
    @Inject(method = "shouldRenderFace", at = @At("HEAD"), cancellable = true)
    private static void rangesmisc$showNeighborFace(BlockState state, BlockGetter level, BlockPos pos,
                                                    Direction face, BlockPos neighborPos,
                                                    CallbackInfoReturnable<Boolean> cir) {
        // Runs for every face check, so hasOpenModel is called once per face; it reads the
        // neighbour's state, not the state of the block being drawn.
        if (VanillaWorkstationOcclusion.hasOpenModel(level.getBlockState(neighborPos))) {
            cir.setReturnValue(true);
        }
    }
}
