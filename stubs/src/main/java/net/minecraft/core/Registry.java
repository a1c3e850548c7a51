// Stand-in for Minecraft 1.21.1's Registry: ids, values, holders and tags of one registry kind.
package net.minecraft.core;

import java.util.*;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, Set<ResourceLocation>> tags = new HashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key, String defaultId) {
        this.key = key;
        this.defaultId = defaultId == null ? null : ResourceLocation.parse(defaultId);
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        // Registration stays open here at any time; the game's registries freeze after loading and
        // then reject new entries.
        if (registry.byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in " + registry.key.location());
        Holder.Reference<V> holder = new Holder.Reference<>(registry, ResourceKey.create(registry.key, id), value);
        registry.byId.put(id, holder);
        registry.byValue.put(value, holder);
        return value;
    }

    public static <V, T extends V> T register(Registry<V> registry, String id, T value) {
        return register(registry, ResourceLocation.parse(id), value);
    }

    /** The value under the id, or the registry's default (air) or null when absent. */
    public T get(ResourceLocation id) {
        Holder.Reference<T> h = id == null ? null : byId.get(id);
        if (h == null && defaultId != null && byId.containsKey(defaultId)) return byId.get(defaultId).value();
        return h == null ? null : h.value();
    }

    public T get(ResourceKey<T> key) { return get(key.location()); }

    public ResourceLocation getKey(T value) {
        Holder.Reference<T> h = byValue.get(value);
        return h != null ? h.key().location() : defaultId;
    }

    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }

    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) { return Optional.ofNullable(byId.get(key.location())); }

    public Holder.Reference<T> wrapAsHolder(T value) {
        Holder.Reference<T> h = byValue.get(value);
        // Throws for an unregistered value; the game's registry returns a direct holder for it
        // instead.
        if (h == null) throw new IllegalStateException("Unregistered value " + value + " in " + key.location());
        return h;
    }

    public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byId.keySet()); }
    public Stream<T> stream() { return byId.values().stream().map(Holder.Reference::value); }
    @Override public Iterator<T> iterator() { return stream().iterator(); }

    /** Adds ids to a tag; the host fills tags from data/<ns>/tags/<registry>/<path>.json. */
    public void bindTag(TagKey<T> tag, Collection<ResourceLocation> ids) { tags.computeIfAbsent(tag, t -> new LinkedHashSet<>()).addAll(ids); }

    /**
     * Membership covers every id ever bound, since bindTag only adds; the game replaces all tag
     * contents on each reload.
     */
    public boolean isInTag(TagKey<T> tag, T value) {
        Set<ResourceLocation> ids = tags.get(tag);
        Holder.Reference<T> h = byValue.get(value);
        return ids != null && h != null && ids.contains(h.key().location());
    }

}
