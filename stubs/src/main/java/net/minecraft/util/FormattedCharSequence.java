// Stand-in for Minecraft 1.21.1's FormattedCharSequence: one laid-out line of text, as Font.split makes it.
package net.minecraft.util;

public interface FormattedCharSequence {
    String text();
}
