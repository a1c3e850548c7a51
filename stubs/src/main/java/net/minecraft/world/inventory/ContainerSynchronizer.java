// Stand-in for Minecraft 1.21.1's ContainerSynchronizer: receives the slot changes a server menu broadcasts.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public interface ContainerSynchronizer {
    void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack);
}
