// Stand-in for Minecraft 1.21.1's Inventory: a player's 36 main slots, 4 armour slots and offhand, with the selected hotbar slot.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;

    public Inventory(Player player) { this.player = player; }

    public ItemStack getSelected() { return selected >= 0 && selected < 9 ? items.get(selected) : ItemStack.EMPTY; }

    @Override public int getContainerSize() { return 41; }

    /** The list and index behind a slot number: 0-35 main, 36-39 armour, 40 offhand. */
    private NonNullList<ItemStack> listOf(int slot) { return slot < 36 ? items : slot < 40 ? armor : offhand; }
    private int indexOf(int slot) { return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40; }

    @Override public ItemStack getItem(int slot) { return slot >= 0 && slot < 41 ? listOf(slot).get(indexOf(slot)) : ItemStack.EMPTY; }
    @Override public void setItem(int slot, ItemStack stack) { if (slot >= 0 && slot < 41) listOf(slot).set(indexOf(slot), stack); }

    @Override public ItemStack removeItem(int slot, int amount) {
        ItemStack here = getItem(slot);
        return here.isEmpty() || amount <= 0 ? ItemStack.EMPTY : here.split(amount);
    }

    @Override public ItemStack removeItemNoUpdate(int slot) {
        ItemStack here = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return here;
    }

    @Override public boolean isEmpty() {
        for (List<ItemStack> list : compartments) for (ItemStack s : list) if (!s.isEmpty()) return false;
        return true;
    }

    /**
     * Merges the stack into matching stacks (selected slot, offhand, then the main slots), then into
     * the first empty main slot. The stack shrinks by what went in; true when all of it did.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        int[] order = new int[38];
        order[0] = selected;
        order[1] = 40;
        for (int i = 0, n = 2; i < 36; i++) if (i != selected) order[n++] = i;
        for (int slot : order) {
            ItemStack here = getItem(slot);
            if (here.isEmpty() || !ItemStack.isSameItemSameComponents(here, stack)) continue;
            int n = Math.min(stack.getCount(), getMaxStackSize(here) - here.getCount());
            if (n > 0) { here.grow(n); stack.shrink(n); }
            if (stack.isEmpty()) return true;
        }
        for (int i = 0; i < 36 && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) items.set(i, stack.split(Math.min(stack.getCount(), getMaxStackSize(stack))));
        }
        return stack.isEmpty();
    }

    /** Throws every stack out at the player (death). */
    public void dropAll() {
        for (List<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                if (!list.get(i).isEmpty()) player.drop(list.get(i), true);
                list.set(i, ItemStack.EMPTY);
            }
        }
    }

    /**
     * Minecraft counts each change here; this stub does nothing.
     */
    @Override public void setChanged() {}
    @Override public boolean stillValid(Player p) { return player.isAlive() && p.distanceToSqr(player) <= 64.0; }
    @Override public void clearContent() { for (List<ItemStack> list : compartments) for (int i = 0; i < list.size(); i++) list.set(i, ItemStack.EMPTY); }

    public ListTag save(ListTag list, HolderLookup.Provider registries) {
        for (int slot = 0; slot < 41; slot++) {
            if (getItem(slot).isEmpty()) continue;
            CompoundTag entry = (CompoundTag) getItem(slot).save(registries);
            // Minecraft saves armour as slots 100-103 and offhand as 150; this stub writes the
            // menu numbers 36-40, so its saves and Minecraft's disagree on those slots.
            entry.putByte("Slot", (byte) slot);
            list.add(entry);
        }
        return list;
    }

    public void load(ListTag list, HolderLookup.Provider registries) {
        clearContent();
        for (int i = 0; i < list.size(); i++) setItem(list.getCompound(i).getByte("Slot") & 255, ItemStack.parseOptional(registries, list.getCompound(i)));
    }
}
