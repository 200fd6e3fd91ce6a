// Stand-in for DataFixerUpper's RecordBuilder: only what evvaza calls.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

/** Collects the fields of a map value; the first failed field fails the build. */
public interface RecordBuilder<T> {
    RecordBuilder<T> add(String key, DataResult<T> value);

    DataResult<T> build(T prefix);

    final class MapBuilder<T> implements RecordBuilder<T> {
        private final DynamicOps<T> ops;
        private final Map<T, T> fields = new LinkedHashMap<>();
        private DataResult<T> failure;

        public MapBuilder(DynamicOps<T> ops) {
            this.ops = ops;
        }

        @Override
        public RecordBuilder<T> add(String key, DataResult<T> value) {
            if (value.isError()) {
                if (failure == null) failure = value;
            } else {
                fields.put(ops.createString(key), value.getOrThrow());
            }
            return this;
        }

        @Override
        public DataResult<T> build(T prefix) {
            if (failure != null) return failure;
            // A prefix that is not a map is silently dropped, where DataFixerUpper's build fails
            // on it.
            ops.getMap(prefix).result().ifPresent(map -> map.entries().forEach(e -> fields.putIfAbsent(e.getFirst(), e.getSecond())));
            return DataResult.success(ops.createMap(fields));
        }
    }
}
