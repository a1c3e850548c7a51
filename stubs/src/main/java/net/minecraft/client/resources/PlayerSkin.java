// Stand-in for Minecraft 1.21.1's PlayerSkin: a player's skin texture and the arm width it is drawn for.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

public record PlayerSkin(ResourceLocation texture, Model model) {
    public enum Model { SLIM, WIDE }
}
