// Stand-in for Minecraft 1.21.1's DefaultPlayerSkin: the skin a player gets when no profile texture is known, chosen by the UUID.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    /** The stand-in has two default skins: wide Steve for even UUID hashes, slim Alex for odd ones. */
    public static PlayerSkin get(UUID id) {
        boolean slim = (id.hashCode() & 1) != 0;
        return new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/" + (slim ? "slim/alex" : "wide/steve") + ".png"),
                slim ? PlayerSkin.Model.SLIM : PlayerSkin.Model.WIDE);
    }
}
