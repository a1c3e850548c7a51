// Stand-in for Minecraft 1.21.1's EntityRenderDispatcher: the renderer of each entity type; players get a player model, others without one a box.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.AABB;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final EntityRendererProvider.Context context;
    private final EntityRenderer<Player> players;
    private final EntityRenderer<Entity> boxes;

    public EntityRenderDispatcher(ItemRenderer itemRenderer, BlockRenderDispatcher blockRenderer, EntityModelSet models, Font font) {
        context = new EntityRendererProvider.Context(this, itemRenderer, blockRenderer, models, font);
        players = new LivingEntityRenderer<Player, PlayerModel<Player>>(context, new PlayerModel<>(false), 0.5F) {
            @Override
            public ResourceLocation getTextureLocation(Player entity) { return ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png"); }
        };
        boxes = new BoxRenderer(context);
    }

    public EntityRendererProvider.Context context() { return context; }

    public <T extends Entity> void register(EntityType<? extends T> type, EntityRenderer<T> renderer) { renderers.put(type, renderer); }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        EntityRenderer<?> r = renderers.get(entity.getType());
        // A registered renderer wins even for players; otherwise players get a fixed wide Steve
        // model and other types a box, whereas Minecraft picks player renderers by skin model and
        // returns null for unregistered types.
        if (r != null) return (EntityRenderer<? super T>) r;
        return entity instanceof Player ? (EntityRenderer<? super T>) (EntityRenderer<?>) players : (EntityRenderer<? super T>) (EntityRenderer<?>) boxes;
    }

    /**
     * Minecraft asks the entity's renderer, which samples at the light probe position and gives
     * burning entities full block light; this reads both layers at the block position and ignores
     * partialTick.
     */
    public <E extends Entity> int getPackedLightCoords(E entity, float partialTick) {
        BlockPos pos = entity.blockPosition();
        return LightTexture.pack(entity.level().getBrightness(LightLayer.BLOCK, pos), entity.level().getBrightness(LightLayer.SKY, pos));
    }

    /** Entities without a renderer of their own are drawn as their bounding box, turned by their yaw. */
    private static final class BoxRenderer extends EntityRenderer<Entity> {
        BoxRenderer(EntityRendererProvider.Context context) { super(context); }

        @Override
        public ResourceLocation getTextureLocation(Entity entity) {
            ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
            return ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "textures/entity/" + id.getPath() + ".png");
        }

        @Override
        public void render(Entity entity, float yaw, float partialTick, PoseStack poses, MultiBufferSource buffers, int light) {
            float w = entity.getBbWidth() / 2;
            AABB box = new AABB(-w, 0, -w, w, entity.getBbHeight(), w);
            VertexConsumer out = buffers.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(entity)));
            poses.pushPose();
            poses.mulPose(Axis.YP.rotationDegrees(-yaw));
            for (Direction face : Direction.values()) BlockRenderDispatcher.renderFace(poses, out, box, face, null, -1, light, OverlayTexture.NO_OVERLAY);
            poses.popPose();
        }
    }
}
