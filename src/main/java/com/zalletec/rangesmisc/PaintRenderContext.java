/*
 * Keeps per-thread color gains for a paint render bracket and applies them to float shader color
 * components and to int vertex color channels. The expected order is begin, then finishBegin, then
 * prepareEnd, then end. begin stores the gains and marks the bracket active with shader
 * passthrough on. finishBegin enables shader tinting, prepareEnd disables it again, and end
 * restores neutral gains. Two counters suppress tinting while they are above zero: the
 * neutral-render depth blocks both paths, and the existing-consumer depth blocks only the int
 * path.
 */
package com.zalletec.rangesmisc;

/**
 * Thread-local paint color gains applied to shader colors and vertex colors
 * while a paint render bracket is active.
 */
public final class PaintRenderContext {

    private PaintRenderContext() {}

    /**
     * Each thread gets its own State, so a bracket opened on one thread never changes colors on
     * another; fresh states start with gains of 1.0.
     */
    private static final ThreadLocal<State> STATE =
            ThreadLocal.withInitial(State::new);

    /**
     * Until finishBegin runs, the shader getters still pass values through, so only the int vertex
     * tint can apply.
     */
    public static void begin(float r, float g, float b, float a) {
        State s = STATE.get();
        s.active = true;
        s.shaderPassthrough = true;
        s.red = clampGain(r);
        s.green = clampGain(g);
        s.blue = clampGain(b);
        s.alpha = clampGain(a);
    }

    /** Shader colors are tinted from here until prepareEnd. */
    public static void finishBegin() {
        STATE.get().shaderPassthrough = false;
    }

    /** Shader colors pass through untinted again. */
    public static void prepareEnd() {
        STATE.get().shaderPassthrough = true;
    }

    /**
     * Gains return to 1.0 and the consumer depth is cleared, but neutralDepth is left to its own
     * begin and end calls.
     */
    public static void end() {
        State s = STATE.get();
        s.active = false;
        s.shaderPassthrough = false;
        s.existingConsumerDepth = 0;
        s.red = 1.0F;
        s.green = 1.0F;
        s.blue = 1.0F;
        s.alpha = 1.0F;
    }

    /** Neutral-render fences may nest. */
    public static void beginNeutralRender() {
        STATE.get().neutralDepth++;
    }

    public static void endNeutralRender() {
        State s = STATE.get();
        // Without this guard an unmatched end would make the depth negative, and any nonzero depth
        // blocks all tinting.
        if (s.neutralDepth > 0) s.neutralDepth--;
    }

    /**
     * Scales a shader color component by the active gain, unless inside a
     * neutral render or while shader passthrough is on.
     */
    public static float shaderRed(float value) {
        State s = STATE.get();
        // The float path has no clamp: with a red gain of 0.5, 0.8 becomes 0.4, and with a gain of
        // 2.0 it becomes 1.6.
        return s.neutralDepth == 0 && s.active && !s.shaderPassthrough ? value * s.red : value;
    }

    public static float shaderGreen(float value) {
        State s = STATE.get();
        return s.neutralDepth == 0 && s.active && !s.shaderPassthrough ? value * s.green : value;
    }

    public static float shaderBlue(float value) {
        State s = STATE.get();
        return s.neutralDepth == 0 && s.active && !s.shaderPassthrough ? value * s.blue : value;
    }

    public static float shaderAlpha(float value) {
        State s = STATE.get();
        return s.neutralDepth == 0 && s.active && !s.shaderPassthrough ? value * s.alpha : value;
    }

    public static void beginExistingPaintConsumer() {
        STATE.get().existingConsumerDepth++;
    }

    public static void endExistingPaintConsumer() {
        State s = STATE.get();
        if (s.existingConsumerDepth > 0) s.existingConsumerDepth--;
    }

    /**
     * Returns true only while a bracket is active, no neutral render is open and no existing paint
     * consumer is open.
     */
    private static boolean tintBypassBuffer() {
        State s = STATE.get();
        return s.neutralDepth == 0 && s.active && s.existingConsumerDepth == 0;
    }

    public static int tintRed(int value) {
        State s = STATE.get();
        // The result is rounded and then kept in 0..255: 200 with gain 1.5 gives 300, which is
        // clamped to 255, and 101 with gain 0.5 gives 50.5, which rounds to 51.
        return tintBypassBuffer() ? byteClamp(Math.round(value * s.red)) : value;
    }

    public static int tintGreen(int value) {
        State s = STATE.get();
        return tintBypassBuffer() ? byteClamp(Math.round(value * s.green)) : value;
    }

    public static int tintBlue(int value) {
        State s = STATE.get();
        return tintBypassBuffer() ? byteClamp(Math.round(value * s.blue)) : value;
    }

    public static int tintAlpha(int value) {
        State s = STATE.get();
        return tintBypassBuffer() ? byteClamp(Math.round(value * s.alpha)) : value;
    }

    public static int tintArgb(int argb) {
        // When tinting is off, the packed value is returned unchanged without being split into
        // channels.
        if (!tintBypassBuffer()) return argb;
        return net.minecraft.util.FastColor.ARGB32.color(
                tintAlpha(net.minecraft.util.FastColor.ARGB32.alpha(argb)),
                tintRed(net.minecraft.util.FastColor.ARGB32.red(argb)),
                tintGreen(net.minecraft.util.FastColor.ARGB32.green(argb)),
                tintBlue(net.minecraft.util.FastColor.ARGB32.blue(argb)));
    }

    /**
     * Gains are limited to 0..16, so a gain of -1 becomes 0 and a gain of 20 becomes 16.
     */
    private static float clampGain(float v) {
        return Math.max(0.0F, Math.min(16.0F, v));
    }

    private static int byteClamp(int v) {
        return Math.max(0, Math.min(255, v));
    }

    private static final class State {
        boolean active;
        boolean shaderPassthrough;
        int existingConsumerDepth;
        int neutralDepth;
        float red = 1.0F;
        float green = 1.0F;
        float blue = 1.0F;
        float alpha = 1.0F;
    }
}
