// Stand-in for NeoForge 21.1's ModConfigSpec: typed config values with defaults, validation and a TOML file (NightConfig).
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
        for (ConfigValue<?> v : values) v.spec = this;
    }

    /**
     * NeoForge returns the values as an UnmodifiableConfig tree keyed by path. This stub gives a
     * flat list in definition order.
     */
    public List<ConfigValue<?>> getValues() { return values; }


    public boolean isLoaded() { return file != null; }

    /** Reads the file; missing or invalid entries take their default and the file is rewritten. */
    public synchronized void load(Path file) {
        this.file = file;
        CommentedConfig read = null;
        if (Files.exists(file)) {
            try (Reader r = Files.newBufferedReader(file)) {
                read = TomlFormat.instance().createParser().parse(r);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        boolean rewrite = read == null;
        for (ConfigValue<?> v : values) {
            Object raw = read == null ? null : read.get(v.path);
            if (raw != null && v.validator.test(raw)) {
                v.accept(raw);
            } else {
                v.reset();
                rewrite = true;
            }
        }
        if (rewrite) save();
    }

    /** Writes every value with its comment to the loaded file. */
    public synchronized void save() {
        if (file == null) throw new IllegalStateException("Config was never loaded");
        CommentedConfig out = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> v : values) {
            out.set(v.path, v.value);
            if (!v.comment.isEmpty()) out.setComment(v.path, String.join("\n", v.comment));
        }
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            TomlFormat.instance().createWriter().write(out, file, WritingMode.REPLACE);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Set<List<String>> paths = new HashSet<>();
        private List<String> comment = List.of();

        /** Comment lines for the next value defined. */
        public Builder comment(String... lines) {
            comment = List.of(lines);
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            if (!paths.add(value.path)) throw new IllegalArgumentException("Config path defined twice: " + value.path);
            values.add(value);
            comment = List.of();
            return value;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(split(path), comment, defaultValue));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return add(new ConfigValue<>(split(path), comment, defaultValue, validator));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(split(path), comment, defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(split(path), comment, defaultValue, min, max));
        }

        /** A list whose every element passes the validator; an empty list is valid. */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            // The element supplier is ignored here, whereas NeoForge's config screen uses it to
            // fill new list entries.
            Predicate<Object> valid = raw -> raw instanceof List<?> list && list.stream().allMatch(elementValidator);
            return add(new ConfigValue<List<? extends T>>(split(path), comment, List.copyOf(defaultValue), valid) {
                @Override
                @SuppressWarnings("unchecked")
                void accept(Object raw) { value = List.copyOf((List<? extends T>) raw); }
            });
        }

        public ModConfigSpec build() { return new ModConfigSpec(values); }

        private static List<String> split(String path) { return List.of(path.split("\\.")); }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        final List<String> comment;
        final T defaultValue;
        final Predicate<Object> validator;
        ModConfigSpec spec;
        T value;

        ConfigValue(List<String> path, List<String> comment, T defaultValue, Predicate<Object> validator) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.value = defaultValue;
        }

        /** Takes a value read from the file that passed the validator. */
        @SuppressWarnings("unchecked")
        void accept(Object raw) { value = (T) raw; }

        void reset() { value = defaultValue; }

        /**
         * NeoForge throws if the value is read before its config is loaded, but this stub returns
         * the default instead.
         */
        @Override
        public T get() { return value; }

        /** Changes the value in memory; save() writes it to the file. */
        public void set(T newValue) {
            if (newValue == null || !validator.test(newValue)) throw new IllegalArgumentException("Invalid value for " + String.join(".", path) + ": " + newValue);
            accept(newValue);
        }

        public void save() { spec.save(); }

        public List<String> getPath() { return path; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, List<String> comment, boolean defaultValue) {
            super(path, comment, defaultValue, raw -> raw instanceof Boolean);
        }
        public boolean getAsBoolean() { return get(); }
    }

    /**
     * NeoForge's IntValue also offers getAsInt, and its DoubleValue offers getAsDouble. Here both
     * give only get().
     */
    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, List<String> comment, int defaultValue, int min, int max) {
            super(path, comment, defaultValue, raw -> raw instanceof Number n && n.doubleValue() == Math.rint(n.doubleValue())
                    && n.doubleValue() >= min && n.doubleValue() <= max);
        }

        @Override void accept(Object raw) { value = ((Number) raw).intValue(); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, List<String> comment, double defaultValue, double min, double max) {
            super(path, comment, defaultValue, raw -> raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max);
        }

        @Override void accept(Object raw) { value = ((Number) raw).doubleValue(); }
    }
}
