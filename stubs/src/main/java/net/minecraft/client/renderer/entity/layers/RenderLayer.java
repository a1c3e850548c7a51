// Stand-in for Minecraft 1.21.1's RenderLayer: something a living entity renderer draws over its model, such as armour or held items.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.Entity;

public abstract class RenderLayer<T extends Entity, M extends EntityModel<T>> {
    private final RenderLayerParent<T, M> parent;

    protected RenderLayer(RenderLayerParent<T, M> parent) { this.parent = parent; }

    public M getParentModel() { return parent.getModel(); }

    /** Called after the model is drawn, with the pose stack still in model space. */
    public abstract void render(PoseStack poses, MultiBufferSource buffers, int light, T entity, float partialTick);
}
