// Stand-in for Minecraft 1.21.1's CompoundTag: named NBT values kept in a map; missing keys read as zero/empty.
package net.minecraft.nbt;

import java.util.*;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override public byte getId() { return TAG_COMPOUND; }

    static byte idOf(Object v) {
        if (v instanceof Byte) return TAG_BYTE;
        if (v instanceof Short) return TAG_SHORT;
        if (v instanceof Integer) return TAG_INT;
        if (v instanceof Long) return TAG_LONG;
        if (v instanceof Float) return TAG_FLOAT;
        if (v instanceof Double) return TAG_DOUBLE;
        if (v instanceof byte[]) return TAG_BYTE_ARRAY;
        if (v instanceof String) return TAG_STRING;
        if (v instanceof int[]) return TAG_INT_ARRAY;
        if (v instanceof long[]) return TAG_LONG_ARRAY;
        return ((Tag) v).getId();
    }

    private static boolean numeric(byte id) { return id >= TAG_BYTE && id <= TAG_DOUBLE; }

    public boolean contains(String key) { return values.containsKey(key); }

    /** True when the key holds that type; 99 stands for any number, as in the game. */
    public boolean contains(String key, int type) {
        Object v = values.get(key);
        if (v == null) return false;
        byte id = idOf(v);
        return id == type || type == 99 && numeric(id);
    }

    public boolean isEmpty() { return values.isEmpty(); }
    public int size() { return values.size(); }
    public void remove(String key) { values.remove(key); }

    public void put(String key, Tag tag) { values.put(key, tag); }
    public void putByte(String key, byte v) { values.put(key, v); }
    public void putBoolean(String key, boolean v) { values.put(key, (byte) (v ? 1 : 0)); }
    public void putInt(String key, int v) { values.put(key, v); }
    public void putLong(String key, long v) { values.put(key, v); }
    public void putFloat(String key, float v) { values.put(key, v); }
    public void putDouble(String key, double v) { values.put(key, v); }
    public void putString(String key, String v) { values.put(key, Objects.requireNonNull(v)); }
    public void putIntArray(String key, int[] v) { values.put(key, v.clone()); }
    public void putUUID(String key, UUID id) {
        long hi = id.getMostSignificantBits(), lo = id.getLeastSignificantBits();
        values.put(key, new int[] {(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo});
    }

    private Number number(String key) { return values.get(key) instanceof Number n ? n : 0; }
    public byte getByte(String key) { return number(key).byteValue(); }
    public boolean getBoolean(String key) { return getByte(key) != 0; }
    public int getInt(String key) { return number(key).intValue(); }
    public long getLong(String key) { return number(key).longValue(); }
    public float getFloat(String key) { return number(key).floatValue(); }
    public double getDouble(String key) { return number(key).doubleValue(); }
    public String getString(String key) { return values.get(key) instanceof String s ? s : ""; }
    public int[] getIntArray(String key) { return values.get(key) instanceof int[] a ? a : new int[0]; }
    public CompoundTag getCompound(String key) { return values.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }
    /**
     * Numbers, strings and arrays stored through the put methods are raw values here, so this
     * gives null for them; the game returns the matching tag, such as an IntTag after putInt.
     */
    public Tag get(String key) { return values.get(key) instanceof Tag t ? t : null; }

    /** The list under the key if its elements have the given type (or it is empty), else a new empty list. */
    public ListTag getList(String key, int elementType) {
        if (values.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == elementType)) return l;
        return new ListTag();
    }

    public boolean hasUUID(String key) { return values.get(key) instanceof int[] a && a.length == 4; }

    public UUID getUUID(String key) {
        int[] a = getIntArray(key);
        if (a.length != 4) throw new IllegalArgumentException("Not a UUID: " + key);
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    /** Copies the other tag's entries in, merging nested compounds. */
    public CompoundTag merge(CompoundTag other) {
        for (var e : other.values.entrySet()) {
            if (e.getValue() instanceof CompoundTag c && values.get(e.getKey()) instanceof CompoundTag mine) mine.merge(c);
            else values.put(e.getKey(), copyOf(e.getValue()));
        }
        return this;
    }

    static Object copyOf(Object v) {
        if (v instanceof Tag t) return t.copy();
        if (v instanceof byte[] b) return b.clone();
        if (v instanceof int[] a) return a.clone();
        if (v instanceof long[] a) return a.clone();
        return v;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        values.forEach((k, v) -> c.values.put(k, copyOf(v)));
        return c;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CompoundTag c) || c.values.size() != values.size()) return false;
        for (var e : values.entrySet()) if (!Objects.deepEquals(e.getValue(), c.values.get(e.getKey()))) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int h = 0;
        for (var e : values.entrySet()) h += e.getKey().hashCode() ^ Arrays.deepHashCode(new Object[] {e.getValue()});
        return h;
    }

    @Override
    public String toString() {
        // Prints values without SNBT type suffixes or string quotes, int arrays as [1, 2] and byte
        // arrays by length only; the game prints SNBT such as {a:1b,s:"x",i:[I;1,2]}.
        StringJoiner j = new StringJoiner(",", "{", "}");
        values.forEach((k, v) -> j.add(k + ":" + (v instanceof int[] a ? Arrays.toString(a) : v instanceof byte[] b ? "[B;" + b.length + "]" : v)));
        return j.toString();
    }
}
