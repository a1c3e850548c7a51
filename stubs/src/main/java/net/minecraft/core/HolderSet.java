// Stand-in for Minecraft 1.21.1's HolderSet: a list of holders read from data.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

/**
 * Only direct lists; the game's tag-backed named sets are not modelled.
 */
public final class HolderSet<T> implements Iterable<Holder<T>> {
    private final List<Holder<T>> contents;

    private HolderSet(List<Holder<T>> contents) { this.contents = List.copyOf(contents); }

    public static <T> HolderSet<T> direct(List<? extends Holder<T>> contents) { return new HolderSet<>(List.copyOf(contents)); }

    public int size() { return contents.size(); }
    public Holder<T> get(int i) { return contents.get(i); }
    public Stream<Holder<T>> stream() { return contents.stream(); }
    @Override public Iterator<Holder<T>> iterator() { return contents.iterator(); }
}
