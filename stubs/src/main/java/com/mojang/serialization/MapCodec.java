// Stand-in for DataFixerUpper's MapCodec: only what evvaza calls.
package com.mojang.serialization;

import java.util.stream.Stream;

import com.mojang.datafixers.util.Pair;

/** A codec for the fields of a map: decodes from a MapLike, encodes into a RecordBuilder. */
public abstract class MapCodec<A> {
    public abstract <T> Stream<T> keys(DynamicOps<T> ops);

    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input);

    public abstract <T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix);

    /** The same, as a codec of a whole map value. */
    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return self.encode(input, ops, new RecordBuilder.MapBuilder<>(ops)).build(prefix);
            }

            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> self.decode(ops, map).map(value -> Pair.of(value, input)));
            }
        };
    }
}
