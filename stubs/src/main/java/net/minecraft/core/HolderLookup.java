// Stand-in for Minecraft 1.21.1's HolderLookup: access to the registries while saving and loading.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
        <T> Registry<T> registryOrThrow(net.minecraft.resources.ResourceKey<? extends Registry<? extends T>> key);
    }
}
