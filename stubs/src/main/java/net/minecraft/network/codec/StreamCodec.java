// Stand-in for Minecraft 1.21.1's StreamCodec: writes a value to a buffer and reads it back.
package net.minecraft.network.codec;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Only encode, decode, of and composite are given here, while Minecraft's StreamCodec also has
 * map, apply, dispatch and other helpers, and composite for one to six fields.
 */
public interface StreamCodec<B, V> {
    V decode(B buf);

    void encode(B buf, V value);

    static <B, V> StreamCodec<B, V> of(BiConsumer<B, V> encoder, Function<B, V> decoder) {
        return new StreamCodec<>() {
            @Override public V decode(B buf) { return decoder.apply(buf); }
            @Override public void encode(B buf, V value) { encoder.accept(buf, value); }
        };
    }

    @FunctionalInterface
    interface Fn4<A, B, C, D, R> { R apply(A a, B b, C c, D d); }

    @FunctionalInterface
    interface Fn5<A, B, C, D, E, R> { R apply(A a, B b, C c, D d, E e); }

    /** Fields are written and read in argument order; the factory rebuilds the value from them. */
    static <B, C, T1, T2> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> c1, Function<C, T1> g1,
            StreamCodec<? super B, T2> c2, Function<C, T2> g2,
            BiFunction<T1, T2, C> factory) {
        return fields(List.of(c1, c2), List.of(g1, g2), f -> factory.apply((T1) f[0], (T2) f[1]));
    }

    static <B, C, T1, T2, T3, T4> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> c1, Function<C, T1> g1,
            StreamCodec<? super B, T2> c2, Function<C, T2> g2,
            StreamCodec<? super B, T3> c3, Function<C, T3> g3,
            StreamCodec<? super B, T4> c4, Function<C, T4> g4,
            Fn4<T1, T2, T3, T4, C> factory) {
        return fields(List.of(c1, c2, c3, c4), List.of(g1, g2, g3, g4),
                f -> factory.apply((T1) f[0], (T2) f[1], (T3) f[2], (T4) f[3]));
    }

    static <B, C, T1, T2, T3, T4, T5> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> c1, Function<C, T1> g1,
            StreamCodec<? super B, T2> c2, Function<C, T2> g2,
            StreamCodec<? super B, T3> c3, Function<C, T3> g3,
            StreamCodec<? super B, T4> c4, Function<C, T4> g4,
            StreamCodec<? super B, T5> c5, Function<C, T5> g5,
            Fn5<T1, T2, T3, T4, T5, C> factory) {
        return fields(List.of(c1, c2, c3, c4, c5), List.of(g1, g2, g3, g4, g5),
                f -> factory.apply((T1) f[0], (T2) f[1], (T3) f[2], (T4) f[3], (T5) f[4]));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <B, C> StreamCodec<B, C> fields(List<StreamCodec<? super B, ?>> codecs, List<Function<C, ?>> getters, Function<Object[], C> factory) {
        return new StreamCodec<>() {
            @Override
            public C decode(B buf) {
                Object[] f = new Object[codecs.size()];
                for (int i = 0; i < f.length; i++) f[i] = codecs.get(i).decode(buf);
                return factory.apply(f);
            }

            @Override
            public void encode(B buf, C value) {
                for (int i = 0; i < codecs.size(); i++) ((StreamCodec) codecs.get(i)).encode(buf, getters.get(i).apply(value));
            }
        };
    }
}
