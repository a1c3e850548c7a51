// Stand-in for Minecraft 1.21.1's MutableComponent: text with formatting and appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    /** Translations by key; the host loads assets/<ns>/lang/en_us.json into it. */
    public static final Map<String, String> LANGUAGE = new HashMap<>();
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private final List<ChatFormatting> style = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(Component sibling) { siblings.add(sibling); return this; }
    public MutableComponent append(String literal) { return append(Component.literal(literal)); }
    public MutableComponent withStyle(ChatFormatting format) { style.add(format); return this; }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder();
        if (text != null) out.append(text);
        else {
            Object[] shown = new Object[args.length];
            for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
            String pattern = LANGUAGE.getOrDefault(key, key);
            // Patterns go through String.format here, so forms such as %d work, while Minecraft's
            // translations accept only %s forms.
            try { out.append(String.format(pattern, shown)); } catch (RuntimeException e) { out.append(pattern); }
        }
        for (Component c : siblings) out.append(c.getString());
        return out.toString();
    }

    @Override
    public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text, key, args);
        c.siblings.addAll(siblings);
        c.style.addAll(style);
        return c;
    }

    @Override public String toString() { return getString(); }
    /**
     * Components are equal here when their plain text matches, whatever the style, while
     * Minecraft's also compares contents, style and siblings.
     */
    @Override public boolean equals(Object o) { return o instanceof Component c && c.getString().equals(getString()); }
    @Override public int hashCode() { return getString().hashCode(); }
}
