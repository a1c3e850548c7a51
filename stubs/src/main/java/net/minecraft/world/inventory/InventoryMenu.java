// Stand-in for Minecraft 1.21.1's InventoryMenu: the player's own inventory screen, open while no other menu is.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    /** Menu slot i shows inventory slot i: 0-8 hotbar, 9-35 main, 36-39 armour, 40 offhand. */
    public InventoryMenu(Inventory inventory) {
        super(null, 0);
        for (int i = 0; i < 41; i++) addSlot(new Slot(inventory, i, 8 + i % 9 * 18, 84 + i / 9 * 18));
    }

    /** Hotbar and main rows trade places; armour and offhand go to the main rows. */
    @Override public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem(), before = stack.copy();
        boolean moved = index < 9 ? moveItemStackTo(stack, 9, 36, false) : index < 36 ? moveItemStackTo(stack, 0, 9, false) : moveItemStackTo(stack, 9, 36, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged();
        return before;
    }

    @Override public boolean stillValid(Player player) { return true; }
}
