// Stand-in for Minecraft 1.21.1's BrewingStandBlockEntity: three bottles, an ingredient and blaze powder fuel counted in uses.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BrewingStandBlockEntity extends BlockEntity implements Container {
    public static final BlockEntityType<BrewingStandBlockEntity> TYPE = BlockEntityType.Builder.of(BrewingStandBlockEntity::new).build(null);
    private final NonNullList<ItemStack> items = NonNullList.withSize(5, ItemStack.EMPTY);
    /**
     * Neither fuel nor the items are written to NBT here, while the game saves both.
     */
    private int fuel;

    public BrewingStandBlockEntity(BlockPos pos, BlockState state) { super(TYPE, pos, state); }

    /** Refuels from blaze powder in slot 4 when the fuel count has run out (the mod's mixin runs before this). */
    public static void serverTick(Level level, BlockPos pos, BlockState state, BrewingStandBlockEntity be) {
        // Only refuelling happens in this tick; the game's tick also counts down the brew time and
        // brews the bottles.
        ItemStack powder = be.items.get(4);
        if (be.fuel <= 0 && powder.is(Items.BLAZE_POWDER)) {
            be.fuel = 20;
            powder.shrink(1);
            be.setChanged();
        }
    }

    /** Slot 4 takes only blaze powder. */
    @Override public boolean canPlaceItem(int index, ItemStack stack) { return index != 4 || stack.is(Items.BLAZE_POWDER); }

    @Override public int getContainerSize() { return 5; }
    @Override public boolean isEmpty() { return items.stream().allMatch(ItemStack::isEmpty); }
    @Override public ItemStack getItem(int i) { return items.get(i); }
    @Override public ItemStack removeItem(int i, int n) { return ContainerHelper.removeItem(items, i, n); }
    @Override public ItemStack removeItemNoUpdate(int i) { return ContainerHelper.takeItem(items, i); }
    @Override public void setItem(int i, ItemStack stack) { items.set(i, stack); }
    /**
     * Any player counts as in range here; the game checks the player's distance to the stand.
     */
    @Override public boolean stillValid(Player p) { return true; }
    @Override public void clearContent() { items.replaceAll(s -> ItemStack.EMPTY); }
}
