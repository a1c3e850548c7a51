// Stand-in for Minecraft 1.21.1's Minecraft: the client in the host's process - player, level, screen, options, renderers and the frame.
package net.minecraft.client;

import java.io.File;
import java.util.List;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public HitResult hitResult;
    /** The client's side of clicks; the host connects it to the server. */
    public MultiPlayerGameMode gameMode;
    public final Options options = new Options();
    public final Font font = new Font();
    public final File gameDirectory;
    private final Window window;
    private final RenderTarget mainRenderTarget;
    private final Camera camera = new Camera();
    private final TextureManager textureManager = new TextureManager();
    private final BlockColors blockColors = new BlockColors();
    private final ItemColors itemColors = new ItemColors();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher(new TextureAtlas(), blockColors);
    private final ItemRenderer itemRenderer = new ItemRenderer(blockRenderer);
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(itemRenderer, blockRenderer, entityModels, font);
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();

    /** The host makes the one client; the window size is in pixels, the GUI scale divides it. */
    public Minecraft(File gameDirectory, int width, int height, int guiScale) {
        this.gameDirectory = gameDirectory;
        this.window = new Window(width, height, guiScale);
        this.mainRenderTarget = new RenderTarget(width, height);
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    public Window getWindow() { return window; }

    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }

    public TextureManager getTextureManager() { return textureManager; }

    public BlockColors getBlockColors() { return blockColors; }

    public ItemColors getItemColors() { return itemColors; }

    public EntityModelSet getEntityModels() { return entityModels; }

    public BlockRenderDispatcher getBlockRenderer() { return blockRenderer; }

    public ItemRenderer getItemRenderer() { return itemRenderer; }

    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() { return blockEntityRenderDispatcher; }

    /** The old screen is told it was removed; the new one is sized to the GUI-scaled window. */
    public void setScreen(Screen next) {
        if (screen != null && screen != next) screen.removed();
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** One client tick: Pre, the crosshair target picked along the player's view, Post. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        pick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** The attack button: InteractionKeyMappingTriggered (cancellable), then a hit on the targeted entity or block. */
    public void startAttack() {
        if (NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(0, options.keyAttack, InteractionHand.MAIN_HAND)).isCanceled()) return;
        if (hitResult instanceof EntityHitResult e) gameMode.attack(player, e.getEntity());
        else if (hitResult instanceof BlockHitResult b && b.getType() == HitResult.Type.BLOCK) gameMode.startDestroyBlock(b.getBlockPos(), b.getDirection());
    }

    /** A mouse button pressed in the world: MouseButton.Pre (cancellable), then the attack (0) or use (1) button. */
    public void pressMouse(int button) {
        if (NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, 1, 0)).isCanceled() || screen != null) return;
        if (button == 0) startAttack();
        else if (button == 1) startUseItem();
    }

    /** The use button, per hand: InteractionKeyMappingTriggered (cancellable), the targeted entity or block, then the item itself. */
    public void startUseItem() {
        for (InteractionHand hand : InteractionHand.values()) {
            if (NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(1, options.keyUse, hand)).isCanceled()) return;
            if (hitResult instanceof EntityHitResult e && gameMode.interact(player, e.getEntity(), hand).consumesAction()) return;
            if (hitResult instanceof BlockHitResult b && b.getType() == HitResult.Type.BLOCK) {
                // A failed use on a block ends the click: no use in the air, no other hand.
                InteractionResult r = gameMode.useItemOn(player, hand, b);
                if (r.consumesAction() || r == InteractionResult.FAIL) return;
            }
            if (!player.getItemInHand(hand).isEmpty() && gameMode.useItem(player, hand).consumesAction()) return;
        }
    }

    private void pick() {
        if (player == null || level == null) {
            hitResult = null;
            return;
        }
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getViewVector(1.0F).scale(player.blockInteractionRange()));
        hitResult = level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        // An entity box the look crosses within the game's 3-block entity reach, before the block hit, wins.
        Vec3 stop = eye.add(player.getViewVector(1.0F).scale(3.0));
        if (hitResult.getType() == HitResult.Type.BLOCK && hitResult.getLocation().distanceToSqr(eye) < stop.distanceToSqr(eye)) stop = hitResult.getLocation();
        for (Entity e : level.getAllEntities()) {
            if (e.getUUID().equals(player.getUUID()) || e.isRemoved()) continue;
            Vec3 at = e.getBoundingBox().clip(eye, stop).orElse(null);
            if (at != null && !(hitResult instanceof EntityHitResult h && h.getLocation().distanceToSqr(eye) <= at.distanceToSqr(eye))) hitResult = new EntityHitResult(e, at);
        }
    }

    /**
     * One frame: entities (but the player himself) and block entities within 64 blocks through their
     * renderers, the level stages the mod draws in (camera-relative pose stack), then the HUD
     * (RenderGuiEvent.Post unless hideGui) and the open screen into a fresh GUI image. The frame's
     * draws collect in RenderSystem.DRAWS.
     */
    public GuiGraphics render(float partialTick, int mouseX, int mouseY) {
        RenderSystem.DRAWS.clear();
        DeltaTracker delta = DeltaTracker.of(partialTick);
        if (player != null && level != null) {
            camera.setup(player);
            Vec3 c = camera.getPosition();
            PoseStack poses = new PoseStack();
            MultiBufferSource.BufferSource buffers = MultiBufferSource.immediate(new ByteBufferBuilder(1 << 20));
            for (Entity e : level.getAllEntities()) {
                if (e.getUUID().equals(player.getUUID()) || e.distanceToSqr(c) > 64 * 64) continue;
                EntityRenderer<? super Entity> r = entityRenderDispatcher.getRenderer(e);
                Vec3 offset = r.getRenderOffset(e, partialTick);
                poses.pushPose();
                poses.translate(Mth.lerp(partialTick, e.xOld, e.getX()) - c.x + offset.x, Mth.lerp(partialTick, e.yOld, e.getY()) - c.y + offset.y,
                        Mth.lerp(partialTick, e.zOld, e.getZ()) - c.z + offset.z);
                r.render(e, Mth.lerp(partialTick, e.yRotO, e.getYRot()), partialTick, poses, buffers, entityRenderDispatcher.getPackedLightCoords(e, partialTick));
                poses.popPose();
            }
            for (BlockEntity be : List.copyOf(level.blockEntities())) {
                BlockPos p = be.getBlockPos();
                if (p.distToCenterSqr(c.x, c.y, c.z) > 64 * 64) continue;
                poses.pushPose();
                poses.translate(p.getX() - c.x, p.getY() - c.y, p.getZ() - c.z);
                blockEntityRenderDispatcher.render(be, partialTick, poses, buffers);
                poses.popPose();
            }
            buffers.endBatch();
            for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values())
                NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, poses, camera, delta));
        }
        GuiGraphics gui = new GuiGraphics(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        if (player != null && !options.hideGui) NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(gui, delta));
        if (screen != null) screen.render(gui, mouseX, mouseY, partialTick);
        return gui;
    }
}
