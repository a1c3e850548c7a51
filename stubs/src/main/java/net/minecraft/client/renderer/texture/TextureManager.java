// Stand-in for Minecraft 1.21.1's TextureManager: dynamic textures by the names it hands out.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, DynamicTexture> textures = new HashMap<>();
    private final Map<String, Integer> counters = new HashMap<>();

    /** Registers under a fresh name "minecraft:dynamic/<prefix>_<n>" (n counts from 1 per prefix). */
    public ResourceLocation register(String prefix, DynamicTexture texture) {
        int n = counters.merge(prefix, 1, Integer::sum);
        ResourceLocation name = ResourceLocation.withDefaultNamespace("dynamic/" + prefix + "_" + n);
        textures.put(name, texture);
        return name;
    }

    public DynamicTexture getTexture(ResourceLocation name) { return textures.get(name); }

    public void release(ResourceLocation name) {
        DynamicTexture old = textures.remove(name);
        if (old != null) old.close();
    }
}
