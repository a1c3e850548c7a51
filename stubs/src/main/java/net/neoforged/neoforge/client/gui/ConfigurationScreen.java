// Stand-in for NeoForge 21.1's ConfigurationScreen: lists every value of a mod's configs, page by page, and saves the edits.
package net.neoforged.neoforge.client.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * NeoForge's screen opens a section screen per config file, with typed widgets and a list editor.
 * This stub shows every value of every file on flat pages of toggle buttons and text boxes.
 */
public class ConfigurationScreen extends Screen {
    private static final int ROW = 24;
    private final Screen parent;
    /** Each value with the config (and so the file) it belongs to. */
    private final Map<ModConfigSpec.ConfigValue<?>, ModConfig> values = new LinkedHashMap<>();
    /** Edited text (or boolean) per value, not yet applied. */
    private final Map<ModConfigSpec.ConfigValue<?>, Object> edits = new LinkedHashMap<>();
    private final Set<ModConfigSpec.ConfigValue<?>> invalid = new HashSet<>();
    private final List<ModConfigSpec.ConfigValue<?>> shown = new ArrayList<>();
    private int page;

    public ConfigurationScreen(ModContainer mod, Screen parent) {
        super(Component.literal(mod.getModId() + " configuration"));
        this.parent = parent;
        for (ModConfig config : mod.getConfigs()) for (ModConfigSpec.ConfigValue<?> v : config.getSpec().getValues()) values.put(v, config);
    }

    private int rowsPerPage() { return Math.max(1, (height - 70) / ROW); }

    private Object current(ModConfigSpec.ConfigValue<?> v) { return edits.containsKey(v) ? edits.get(v) : v.get(); }

    @Override
    protected void init() {
        List<ModConfigSpec.ConfigValue<?>> all = new ArrayList<>(values.keySet());
        int pages = Math.max(1, (all.size() + rowsPerPage() - 1) / rowsPerPage());
        page = Math.max(0, Math.min(page, pages - 1));
        shown.clear();
        shown.addAll(all.subList(page * rowsPerPage(), Math.min(all.size(), (page + 1) * rowsPerPage())));
        int x = width / 2 + 10, y = 30;
        for (ModConfigSpec.ConfigValue<?> v : shown) {
            if (v.get() instanceof Boolean) {
                addRenderableWidget(Button.builder(Component.literal(String.valueOf(current(v))), b -> {
                    edits.put(v, !(Boolean) current(v));
                    b.setMessage(Component.literal(String.valueOf(current(v))));
                }).bounds(x, y, 190, 20).build());
            } else {
                EditBox box = new EditBox(font, x, y, 190, 20, Component.literal(String.join(".", v.getPath())));
                box.setMaxLength(1024);
                box.setValue(text(current(v)));
                box.setResponder(s -> edits.put(v, s));
                addRenderableWidget(box);
            }
            y += ROW;
        }
        int by = height - 30;
        addRenderableWidget(Button.builder(Component.literal("< Prev"), b -> { page--; rebuildWidgets(); }).bounds(width / 2 - 205, by, 100, 20).build()).active = page > 0;
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> save()).bounds(width / 2 - 100, by, 200, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Next >"), b -> { page++; rebuildWidgets(); }).bounds(width / 2 + 105, by, 100, 20).build()).active = page < pages - 1;
    }

    private static String text(Object value) {
        return value instanceof List<?> list ? String.join("; ", list.stream().map(String::valueOf).toList()) : String.valueOf(value);
    }

    /** Text edits are read as the value's own type; lists as entries separated by ";", since entries may hold commas. */
    private static Object parse(Object old, Object edit) {
        if (!(edit instanceof String s)) return edit;
        s = s.trim();
        if (old instanceof Integer) return Integer.parseInt(s);
        if (old instanceof Long) return Long.parseLong(s);
        if (old instanceof Double) return Double.parseDouble(s);
        if (old instanceof List<?>) return s.isEmpty() ? List.of() : Arrays.stream(s.split(";")).map(String::trim).toList();
        return s;
    }

    /** Applies every edit; if all are valid, saves the changed files and goes back, otherwise marks the bad ones. */
    @SuppressWarnings("unchecked")
    private void save() {
        invalid.clear();
        Set<ModConfig> changed = new HashSet<>();
        for (Map.Entry<ModConfigSpec.ConfigValue<?>, Object> e : edits.entrySet()) {
            ModConfigSpec.ConfigValue<Object> v = (ModConfigSpec.ConfigValue<Object>) e.getKey();
            try {
                Object next = parse(v.get(), e.getValue());
                if (!next.equals(v.get())) {
                    v.set(next);
                    changed.add(values.get(v));
                }
            } catch (IllegalArgumentException ex) {
                invalid.add(v);
            }
        }
        for (ModConfig config : changed) config.getSpec().save();
        edits.keySet().removeIf(v -> !invalid.contains(v));
        if (invalid.isEmpty()) onClose();
    }

    @Override
    public void onClose() { minecraft.setScreen(parent); }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 12, 0xFFFFFFFF);
        int y = 30;
        for (ModConfigSpec.ConfigValue<?> v : shown) {
            graphics.drawString(font, String.join(".", v.getPath()), width / 2 - 205, y + 6, invalid.contains(v) ? 0xFFFF5555 : 0xFFFFFFFF);
            y += ROW;
        }
    }
}
