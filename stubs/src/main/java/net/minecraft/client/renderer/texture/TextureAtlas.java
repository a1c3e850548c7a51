// Stand-in for Minecraft 1.21.1's TextureAtlas: a plain 1024x1024 atlas handing each texture name the next 16x16 cell.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas {
    private static final int CELLS = 64;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new LinkedHashMap<>();

    public TextureAtlasSprite getSprite(ResourceLocation name) {
        return sprites.computeIfAbsent(name, n -> {
            int i = sprites.size(), col = i % CELLS, row = i / CELLS % CELLS;
            float size = 1.0F / CELLS;
            return new TextureAtlasSprite(n, col * size, (col + 1) * size, row * size, (row + 1) * size);
        });
    }
}
