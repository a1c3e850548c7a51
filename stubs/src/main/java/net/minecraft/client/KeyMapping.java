// Stand-in for Minecraft 1.21.1's KeyMapping: a named key binding that counts presses until the game consumes them.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final String name, category;
    private final InputConstants.Type type;
    private final int key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.name = name;
        this.type = type;
        this.key = key;
        this.category = category;
        ALL.add(this);
    }

    /** A press of the given key (GLFW key code, or mouse button for mouse mappings) reaches every mapping bound to it. */
    public static void click(InputConstants.Type type, int key) {
        for (KeyMapping m : ALL) if (m.type == type && m.key == key) m.clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean matches(int keysym, int scancode) {
        return type == InputConstants.Type.KEYSYM ? key == keysym : type == InputConstants.Type.SCANCODE && key == scancode;
    }

    public String getName() { return name; }

    public String getCategory() { return category; }
}
