// Stand-in for Minecraft 1.21.1's RegistryAccess: the built-in and data registries of a world.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public final class RegistryAccess implements HolderLookup.Provider {
    public static final RegistryAccess INSTANCE = new RegistryAccess();

    @Override
    @SuppressWarnings("unchecked")
    public <T> Registry<T> registryOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<?> r = BuiltInRegistries.byKey(key.location());
        if (r == null) throw new IllegalStateException("Missing registry " + key.location());
        return (Registry<T>) r;
    }
}
