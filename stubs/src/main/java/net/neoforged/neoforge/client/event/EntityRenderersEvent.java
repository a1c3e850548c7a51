// Stand-in for NeoForge 21.1's EntityRenderersEvent: posted on the mod bus so mods register their entity and block entity renderers.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;

public abstract class EntityRenderersEvent extends Event {
    /** Renderers are made at once from the running client's render context. */
    public static class RegisterRenderers extends EntityRenderersEvent {
        /**
         * NeoForge only stores the provider here and builds the renderer on the next resource
         * reload. This stub builds it at once.
         */
        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
            EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
            dispatcher.register(type, provider.create(dispatcher.context()));
        }

        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider) {
            Minecraft mc = Minecraft.getInstance();
            mc.getBlockEntityRenderDispatcher().register(type, provider.create(new BlockEntityRendererProvider.Context(mc.getBlockEntityRenderDispatcher(),
                    mc.getBlockRenderer(), mc.getItemRenderer(), mc.getEntityRenderDispatcher(), mc.getEntityModels(), mc.font)));
        }
    }
}
