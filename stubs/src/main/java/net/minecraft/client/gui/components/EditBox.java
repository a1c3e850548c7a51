// Stand-in for Minecraft 1.21.1's EditBox: a one-line text field with a cursor, a length limit, a hint and a change responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Edits a single line with no selection, clipboard or word jumps, and always shows the text from
 * its start, unlike Minecraft's box, which scrolls to keep the cursor in view.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32, cursor;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() { return value; }

    public void setValue(String text) {
        String next = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = next.length();
        changed(next);
    }

    /**
     * The responder runs only when the text really changes, whereas Minecraft's box calls it on
     * every setValue and edit even if the text is unchanged.
     */
    private void changed(String next) {
        boolean differs = !next.equals(value);
        value = next;
        if (differs && responder != null) responder.accept(next);
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) setValue(value);
    }

    public void setHint(Component hint) { this.hint = hint; }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }


    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (!isMouseOver(mx, my)) return false;
        cursor = Math.max(0, Math.min(value.length(), (int) ((mx - getX() - 4) / Font.CHAR_WIDTH)));
        return true;
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        // Control characters and the section sign are not typeable.
        if (!isFocused() || !active || c < ' ' || c == 127 || c == '\u00a7') return false;
        if (value.length() >= maxLength) return true;
        String next = value.substring(0, cursor) + c + value.substring(cursor);
        cursor++;
        changed(next);
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (!isFocused() || !active) return false;
        switch (key) {
            case GLFW.GLFW_KEY_BACKSPACE -> { if (cursor > 0) { cursor--; changed(value.substring(0, cursor) + value.substring(cursor + 1)); } }
            case GLFW.GLFW_KEY_DELETE -> { if (cursor < value.length()) changed(value.substring(0, cursor) + value.substring(cursor + 1)); }
            case GLFW.GLFW_KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case GLFW.GLFW_KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            case GLFW.GLFW_KEY_HOME -> cursor = 0;
            case GLFW.GLFW_KEY_END -> cursor = value.length();
            default -> { return false; }
        }
        return true;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        g.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        int ty = getY() + (height - 8) / 2;
        if (value.isEmpty() && hint != null && !isFocused()) g.drawString(font, hint, getX() + 4, ty, 0xFF707070, true);
        else g.drawString(font, font.plainSubstrByWidth(value, width - 8), getX() + 4, ty, 0xFFE0E0E0, true);
        if (isFocused()) {
            int cx = getX() + 4 + Math.min(cursor * Font.CHAR_WIDTH, width - 8);
            g.fill(cx, ty - 1, cx + 1, ty + 9, 0xFFD0D0D0);
        }
    }
}
