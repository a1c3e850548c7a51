// Stand-in for Minecraft 1.21.1's Component: chat text, literal or translated through the loaded language file.
package net.minecraft.network.chat;

public interface Component {
    /** The plain text, with translations resolved and siblings appended. */
    String getString();

    MutableComponent copy();

    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }

    static MutableComponent empty() { return literal(""); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }
}
