// Stand-in for Minecraft 1.21.1's AbstractContainerMenu: slots, clicks, shift-moves and change broadcast.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    private final List<ItemStack> lastSlots = new ArrayList<>();
    private final MenuType<?> menuType;
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() { return menuType; }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        lastSlots.add(ItemStack.EMPTY);
        return slot;
    }

    public Slot getSlot(int index) { return slots.get(index); }
    public ItemStack getCarried() { return carried; }
    public void setCarried(ItemStack stack) { carried = stack; }

    public abstract ItemStack quickMoveStack(Player player, int index);
    public abstract boolean stillValid(Player player);

    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        for (int i = 0; i < lastSlots.size(); i++) lastSlots.set(i, ItemStack.EMPTY);
        broadcastChanges();
    }

    /** Sends every slot that changed since the last broadcast to the synchronizer. */
    public void broadcastChanges() {
        // Minecraft also syncs the carried stack and data slots here; this stub sends only slot
        // contents.
        for (int i = 0; i < slots.size(); i++) {
            ItemStack now = slots.get(i).getItem();
            if (!ItemStack.matches(now, lastSlots.get(i))) {
                lastSlots.set(i, now.copy());
                if (synchronizer != null) synchronizer.sendSlotChange(this, i, now.copy());
            }
        }
    }

    /** Client side: a slot's contents as the server sent them. */
    public void setItem(int slot, int stateId, ItemStack stack) { slots.get(slot).set(stack); }

    /** Moves the stack into slots [start, end), merging first, then into empty slots. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                ItemStack here = slot.getItem();
                if (here.isEmpty() || !ItemStack.isSameItemSameComponents(stack, here)) continue;
                int room = slot.getMaxStackSize(here) - here.getCount();
                int n = Math.min(room, stack.getCount());
                if (n > 0) { here.grow(n); stack.shrink(n); slot.setChanged(); moved = true; }
            }
        }
        for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
            Slot slot = slots.get(i);
            if (slot.hasItem() || !slot.mayPlace(stack)) continue;
            slot.set(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
            moved = true;
            break;
        }
        return moved;
    }

    /** A slot click: button 0/1 left/right for PICKUP, hotbar index for SWAP. */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Minecraft treats slot -999 as a click outside the window that drops the carried stack;
        // this stub ignores any id out of range.
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        switch (clickType) {
            case QUICK_MOVE -> {
                if (!slot.mayPickup(player)) return;
                for (ItemStack moved = quickMoveStack(player, slotId); !moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved); ) moved = quickMoveStack(player, slotId);
            }
            case PICKUP -> {
                ItemStack here = slot.getItem();
                if (carried.isEmpty()) {
                    if (!here.isEmpty() && slot.mayPickup(player)) carried = slot.remove(button == 0 ? here.getCount() : (here.getCount() + 1) / 2);
                } else if (slot.mayPlace(carried)) {
                    if (here.isEmpty() || ItemStack.isSameItemSameComponents(here, carried)) {
                        ItemStack part = button == 0 ? carried : carried.split(1);
                        ItemStack rest = slot.safeInsert(part);
                        if (button != 0 && !rest.isEmpty()) carried.grow(rest.getCount());
                    } else if (slot.mayPickup(player) && carried.getCount() <= slot.getMaxStackSize(carried)) {
                        slot.set(carried);
                        carried = here;
                    }
                }
            }
            case SWAP -> {
                ItemStack hotbar = player.getInventory().getItem(button);
                ItemStack here = slot.getItem();
                if (!here.isEmpty() && !slot.mayPickup(player) || !hotbar.isEmpty() && !slot.mayPlace(hotbar)) return;
                player.getInventory().setItem(button, here);
                slot.set(hotbar);
            }
            case THROW -> {
                if (slot.hasItem() && slot.mayPickup(player)) player.drop(slot.remove(button == 0 ? 1 : slot.getItem().getCount()), true);
            }
        }
        broadcastChanges();
    }

    /** Closing the menu: a carried stack goes back to the player. */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            if (!player.getInventory().add(carried)) player.drop(carried, false);
            carried = ItemStack.EMPTY;
        }
    }
}
