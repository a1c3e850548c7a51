// Stand-in for Minecraft 1.21.1's Holder: a registered value with its key and tags.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    boolean is(TagKey<T> tag);

    Optional<ResourceKey<T>> unwrapKey();

    default boolean is(ResourceKey<T> key) { return unwrapKey().map(k -> k == key).orElse(false); }

    /** A value outside any registry: no key, no tags. */
    static <T> Holder<T> direct(T value) {
        return new Holder<>() {
            public T value() { return value; }
            public boolean is(TagKey<T> tag) { return false; }
            public Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }
        };
    }

    final class Reference<T> implements Holder<T> {
        private final Registry<T> registry;
        private final ResourceKey<T> key;
        private final T value;

        Reference(Registry<T> registry, ResourceKey<T> key, T value) {
            this.registry = registry;
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() { return key; }
        @Override public T value() { return value; }
        /**
         * Asks the registry on each call; Minecraft's Holder.Reference checks a tag set bound to
         * it when tags load.
         */
        @Override public boolean is(TagKey<T> tag) { return registry.isInTag(tag, value); }
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }
        @Override public String toString() { return "Reference{" + key.location() + "}"; }
    }
}
