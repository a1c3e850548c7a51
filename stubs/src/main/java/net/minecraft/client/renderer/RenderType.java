// Stand-in for Minecraft 1.21.1's RenderType: a named render layer, optionally bound to a texture; one instance per name and texture.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Holds only a name and an optional texture, with none of the vertex format, draw mode, buffer
 * size or GL state the game's render types carry.
 */
public class RenderType {
    private static final Map<String, RenderType> TYPES = new HashMap<>();
    private final String name;
    private final ResourceLocation texture;

    private RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    private static RenderType of(String name, ResourceLocation texture) {
        return TYPES.computeIfAbsent(texture == null ? name : name + "[" + texture + "]", k -> new RenderType(name, texture));
    }

    public static RenderType solid() { return of("solid", null); }

    public static RenderType cutout() { return of("cutout", null); }

    public static RenderType cutoutMipped() { return of("cutout_mipped", null); }

    public static RenderType translucent() { return of("translucent", null); }

    public static RenderType lines() { return of("lines", null); }

    public static RenderType glint() { return of("glint", null); }

    public static RenderType glintTranslucent() { return of("glint_translucent", null); }

    public static RenderType entityGlint() { return of("entity_glint", null); }

    public static RenderType entityGlintDirect() { return of("entity_glint_direct", null); }

    public static RenderType armorEntityGlint() { return of("armor_entity_glint", null); }

    public static RenderType entityTranslucent(ResourceLocation texture) { return of("entity_translucent", texture); }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) { return of("entity_cutout_no_cull", texture); }

    public String name() { return name; }

    /** The texture the layer samples, or null for the block atlas layers. */
    public ResourceLocation texture() { return texture; }

    /**
     * The game's render types print their name together with their state, not this shorter form.
     */
    @Override
    public String toString() { return texture == null ? name : name + "[" + texture + "]"; }
}
