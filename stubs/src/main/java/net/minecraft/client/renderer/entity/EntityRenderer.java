// Stand-in for Minecraft 1.21.1's EntityRenderer: draws one kind of entity at the pose stack's origin (its feet), with its name tag.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher entityRenderDispatcher;

    protected EntityRenderer(EntityRendererProvider.Context context) { this.entityRenderDispatcher = context.entityRenderDispatcher(); }

    public Vec3 getRenderOffset(T entity, float partialTick) { return Vec3.ZERO; }

    /** The name tags drawn since the host or a test last cleared it: the text, the pose it was drawn at and its light. */
    public static final List<NameTag> NAME_TAGS = new ArrayList<>();

    public record NameTag(Component text, Matrix4f pose, int light) { }

    public void render(T entity, float yaw, float partialTick, PoseStack poses, MultiBufferSource buffers, int light) {
        if (shouldShowName(entity)) renderNameTag(entity, entity.getName(), poses, buffers, light, partialTick);
    }

    /** An entity shows its custom name when it is set visible. */
    protected boolean shouldShowName(T entity) { return entity.isCustomNameVisible() && entity.getCustomName() != null; }

    /** The tag stands half a block above the entity's head. */
    protected void renderNameTag(T entity, Component name, PoseStack poses, MultiBufferSource buffers, int light, float partialTick) {
        poses.pushPose();
        poses.translate(0, entity.getBbHeight() + 0.5, 0);
        NAME_TAGS.add(new NameTag(name, new Matrix4f(poses.last().pose()), light));
        poses.popPose();
    }

    public abstract ResourceLocation getTextureLocation(T entity);
}
