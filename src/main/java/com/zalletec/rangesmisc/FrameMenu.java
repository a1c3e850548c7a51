/*
 * Defines the workshop container: one display slot, then the player's 27 main-inventory slots and
 * 9 hotbar slots. The hotbar slot holding the edited stack is barred from every kind of move. Menu
 * indices are 0 for the display, 1 to 27 for the main rows and 28 to 36 for the hotbar, so the
 * held slot is 28 + hotbarSlot; clicked, quickMoveStack and the hotbar slot overrides all rely on
 * that layout. The menu stays open only while that slot remains selected and holds a usable item.
 */
package com.zalletec.rangesmisc;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Shape workshop for the held material block; the held hotbar slot stays locked while open. */
public final class FrameMenu extends AbstractContainerMenu {

    /**
     * Hotbar index 0 to 8 of the stack being edited, fixed when the menu is built.
     */
    public final int hotbarSlot;

    public final SimpleContainer template = new SimpleContainer(1);

    /** Client factory; the opening side sends just the hotbar slot. */
    public FrameMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        this(id, inv, buf.readVarInt());
    }

    public FrameMenu(int id, Inventory inv, int hotbarSlot) {
        super(RangesMisc.FRAME_MENU.get(), id);
        this.hotbarSlot = hotbarSlot;

        /* Slot 0 — read-only material template preview; cleared when the menu closes. */
        addSlot(new Slot(template, 0, 467, 264) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public boolean mayPickup(Player player) {
                return false;
            }
        });

        /* main player inventory, three rows */
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9 to 35 are the main rows; the hotbar uses indices 0 to 8.
                addSlot(new Slot(inv, col + row * 9 + 9, 174 + col * 18, 308 + row * 18));
            }
        }
        /* hotbar row, the held slot locked */
        for (int col = 0; col < 9; col++) {
            final int column = col;
            addSlot(new Slot(inv, col, 174 + col * 18, 366) {
                @Override
                public boolean mayPickup(Player player) {
                    return column != FrameMenu.this.hotbarSlot;
                }

                @Override
                public boolean mayPlace(ItemStack stack) {
                    return column != FrameMenu.this.hotbarSlot;
                }
            });
        }
    }

    /**
     * Accepts a non-empty block item whose block is neither air nor the universal frame and whose
     * default state has a full-cube collision shape. The test uses an empty world at the origin,
     * so no placed position affects it.
     */
    public static boolean validMaterial(ItemStack stack) {
        if (stack.isEmpty() || !(stack.getItem() instanceof BlockItem bi)
                || bi.getBlock() == Blocks.AIR || bi.getBlock() == RangesMisc.UNIVERSAL_FRAME.get()) {
            return false;
        }
        BlockState state = bi.getBlock().defaultBlockState();
        return state.isCollisionShapeFullBlock(EmptyBlockGetter.INSTANCE,
                BlockPos.ZERO);
    }

    /**
     * Returns an empty stack instead of reading outside the hotbar when the slot index is out of
     * range.
     */
    public ItemStack editedStack(Player player) {
        return hotbarSlot >= 0 && hotbarSlot < 9 ? player.getInventory().getItem(hotbarSlot) : ItemStack.EMPTY;
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Blocks a direct click on the locked slot and a number-key swap that targets it; such a
        // swap would otherwise move the hotbar item without asking the slot's mayPickup. With
        // hotbarSlot 3, menu index 31 and swap button 3 are both refused.
        if (slotId == 28 + hotbarSlot
                || (clickType == ClickType.SWAP && button == hotbarSlot)) {
            return;
        }
        super.clicked(slotId, button, clickType, player);
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu closes once the player selects another hotbar slot or the held item stops being
        // a valid material or the frame item.
        return hotbarSlot >= 0 && hotbarSlot < 9 && player.getInventory().selected == hotbarSlot
                && (validMaterial(editedStack(player)) || editedStack(player).is(RangesMisc.FRAME_ITEM.get()));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // The locked slot at 28 + hotbarSlot and out-of-range indices never move.
        if (!stillValid(player) || index < 0 || index >= slots.size() || index == 28 + hotbarSlot) {
            return ItemStack.EMPTY;
        }
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack result = stack.copy();
        // The display slot goes to any inventory slot, filled from the back; the main rows go to
        // the hotbar, and the hotbar goes to the main rows. The end indices given to
        // moveItemStackTo are exclusive.
        if (index == 0) {
            if (!moveItemStackTo(stack, 1, 37, true)) {
                return ItemStack.EMPTY;
            }
        } else if (index < 28) {
            if (!moveItemStackTo(stack, 28, 37, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, 1, 28, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return result;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Empties the display slot once the menu closes.
        template.removeItemNoUpdate(0);
    }
}
