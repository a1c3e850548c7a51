// Stand-in for Minecraft 1.21.1's DispenseItemBehavior: what a dispenser does with an item; by default it throws it out of its face.
package net.minecraft.core.dispenser;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.DispenserBlock;

@FunctionalInterface
public interface DispenseItemBehavior {
    /** Fires from the stack and returns what is left of it. */
    ItemStack dispense(BlockSource source, ItemStack stack);

    DispenseItemBehavior DEFAULT = (source, stack) -> {
        Direction face = source.state().getValue(DispenserBlock.FACING);
        ItemEntity item = new ItemEntity(source.level(), source.pos().getX() + 0.5 + 0.7 * face.getStepX(),
                source.pos().getY() + 0.5 + 0.7 * face.getStepY(), source.pos().getZ() + 0.5 + 0.7 * face.getStepZ(), stack.split(1));
        source.level().addFreshEntity(item);
        return stack;
    };
}
