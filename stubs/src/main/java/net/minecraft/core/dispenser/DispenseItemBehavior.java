// Stand-in for Minecraft 1.21.1's DispenseItemBehavior: what a dispenser does with an item; by default it throws it out of its face, arrows it shoots.
package net.minecraft.core.dispenser;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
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

    /** One arrow made from the stack, shot out of the dispenser's face. */
    DispenseItemBehavior ARROW = (source, stack) -> {
        Direction face = source.state().getValue(DispenserBlock.FACING);
        Arrow arrow = new Arrow(source.level(), source.pos().getX() + 0.5 + 0.7 * face.getStepX(),
                source.pos().getY() + 0.5 + 0.7 * face.getStepY(), source.pos().getZ() + 0.5 + 0.7 * face.getStepZ(), stack.split(1), null);
        arrow.shoot(face.getStepX(), face.getStepY(), face.getStepZ(), 1.1F, 6.0F);
        source.level().addFreshEntity(arrow);
        return stack;
    };

    /** Registers the behaviours of the vanilla items that have one; the game does this at bootstrap. */
    static void bootStrap() {
        DispenserBlock.registerBehavior(Items.ARROW, ARROW);
        DispenserBlock.registerBehavior(Items.TIPPED_ARROW, ARROW);
    }
}
