// Stand-in for Minecraft 1.21.1's SynchedEntityData: an entity's synced values, by accessor id.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

public class SynchedEntityData {
    /** Next free id per entity class, continuing from the superclass's ids. */
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();
    private final Object[] values;

    private SynchedEntityData(Object[] values) { this.values = values; }

    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        int id = NEXT_ID.computeIfAbsent(owner, SynchedEntityData::firstId);
        NEXT_ID.put(owner, id + 1);
        return serializer.createAccessor(id);
    }

    private static int firstId(Class<?> owner) {
        for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) {
            Integer n = NEXT_ID.get(c);
            if (n != null) return n;
        }
        return 0;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) { return (T) values[accessor.id()]; }

    /**
     * A change here reaches no entity callback or client, while Minecraft's set also calls the
     * entity's onSyncedDataUpdated and marks the value dirty for syncing.
     */
    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        if (!java.util.Objects.equals(values[accessor.id()], value)) {
            values[accessor.id()] = accessor.serializer().copy(value);
        }
    }

    public static class Builder {
        private final Object[] values;

        public Builder(Object entity) {
            Integer n = NEXT_ID.get(entity.getClass());
            values = new Object[n == null ? firstId(entity.getClass()) : n];
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) { values[accessor.id()] = value; return this; }
        public SynchedEntityData build() { return new SynchedEntityData(values); }
    }
}
