// Stand-in for Minecraft 1.21.1's LivingEntityRenderer: posts RenderLivingEvent.Pre, then turns, poses and draws the entity's model, its layers and its name tag.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.common.NeoForge;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        // shadowRadius is dropped here; Minecraft keeps it for the shadow.
        this.model = model;
    }

    public M getModel() { return model; }

    public final boolean addLayer(RenderLayer<T, M> layer) { return layers.add(layer); }

    @Override
    public void render(T entity, float yaw, float partialTick, PoseStack poses, MultiBufferSource buffers, int light) {
        if (NeoForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(entity, this, partialTick, poses, buffers, light)).isCanceled()) return;
        poses.pushPose();
        // Models are built upside down with y = 0 about 1.5 blocks up.
        poses.mulPose(Axis.YP.rotationDegrees(180.0F - yaw));
        poses.scale(-1, -1, 1);
        poses.translate(0, -1.501, 0);
        // Limb swing and head yaw go in as 0, so the model stands still facing the body; Minecraft
        // feeds in walk and head turn.
        model.setupAnim(entity, 0, 0, entity.tickCount + partialTick, 0, entity.getXRot());
        model.renderToBuffer(poses, buffers.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(entity))), light, OverlayTexture.NO_OVERLAY, -1);
        for (RenderLayer<T, M> layer : layers) layer.render(poses, buffers, light, entity, partialTick);
        poses.popPose();
        // No RenderLivingEvent.Post follows, unlike NeoForge.
        super.render(entity, yaw, partialTick, poses, buffers, light);
    }
}
