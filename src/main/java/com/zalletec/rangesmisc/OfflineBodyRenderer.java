package com.zalletec.rangesmisc;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.UUID;

import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws an offline body as the player it stands for: a player model in the owner's skin with the
 * armour and hand items the body holds. The humanoid base draws the held items and the
 * "<name> (Offline)" tag.
 */
public class OfflineBodyRenderer extends HumanoidMobRenderer<OfflinePlayerSystem.OfflineBody, PlayerModel<OfflinePlayerSystem.OfflineBody>> {
    private final PlayerModel<OfflinePlayerSystem.OfflineBody> wide, slim;

    public OfflineBodyRenderer(EntityRendererProvider.Context context) {
        super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.5F);
        wide = model;
        slim = new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER_SLIM), true);
        addLayer(new HumanoidArmorLayer<>(this, new HumanoidArmorModel<>(context.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
                new HumanoidArmorModel<>(context.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)), context.getModelManager()));
    }

    /** The owner is offline, so no profile texture is at hand: the skin comes from the synced owner UUID. */
    private static PlayerSkin skin(OfflinePlayerSystem.OfflineBody body) {
        UUID owner = body.ownerId();
        return DefaultPlayerSkin.get(owner != null ? owner : body.getUUID());
    }

    @Override
    public void render(OfflinePlayerSystem.OfflineBody body, float yaw, float partialTick, PoseStack poses, MultiBufferSource buffers, int light) {
        // Slim skins are drawn on the slim arms; the layers follow the model in use.
        model = skin(body).model() == PlayerSkin.Model.SLIM ? slim : wide;
        super.render(body, yaw, partialTick, poses, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(OfflinePlayerSystem.OfflineBody body) {
        return skin(body).texture();
    }
}
