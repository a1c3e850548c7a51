/*
 * Handles a held frame item on the client: attack clicks rotate the frame's orientation, one key
 * cycles the rotation mode, another key asks the server to open the workshop, and each frame draws
 * a translucent placement preview with an outline box. refresh() runs every client tick and before
 * each rotation, and drops the local orientation prediction when the selected slot or shape
 * changes. oriented() merges that prediction with the stack's "orient" tag. Rotations are
 * predicted locally and sent to the server as FrameRotate packets, and the nested Keys class
 * registers both key mappings.
 */
package com.zalletec.rangesmisc;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = "rangesmisc", value = Dist.CLIENT)
public final class FrameBuildClient {
    public static final KeyMapping ROTATION_MODE = new KeyMapping("key.rangesmisc.frame_rotation_mode", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_R, "key.categories.rangesmisc");
    public static final KeyMapping OPEN_WORKSHOP = new KeyMapping("key.rangesmisc.open_frame_workshop", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_B, "key.categories.rangesmisc");
    /**
     * Cycled modulo 3 by the rotation-mode key and passed to next() and modeName().
     */
    private static int mode = FramePlacementMath.SIMPLE;
    /**
     * -1 means no prediction; otherwise it holds the 0..23 orientation last sent to the server,
     * shown until the stack's tag matches it.
     */
    private static int predictedOrientation = -1;
    /**
     * Set to -1 while not holding frames, so the first tick with frames in hand always counts as a
     * change and clears any old prediction.
     */
    private static int lastShape = -1;
    private static int lastSlot = -1;
    /**
     * System.nanoTime() of the last accepted attack click, used for the 130 ms debounce.
     */
    private static long lastClick = 0L;

    private FrameBuildClient() {
    }

    /**
     * A shape that valid() turns into 0 counts as no usable frame, so attacks and the preview are
     * left alone.
     */
    private static boolean holdingFrames(Minecraft mc) {
        if (mc.player == null || mc.screen != null || !FrameMenu.validMaterial(mc.player.getMainHandItem())) return false;
        return FrameShapes.valid(FrameInteraction.getTag(mc.player.getMainHandItem()).getInt("shape")) != 0;
    }

    private static void refresh(Minecraft mc) {
        if (!holdingFrames(mc)) {
            predictedOrientation = -1;
            lastShape = -1;
            lastSlot = -1;
            return;
        }
        int slot = mc.player.getInventory().selected;
        int shape = FrameShapes.valid(FrameInteraction.getTag(mc.player.getMainHandItem()).getInt("shape"));
        // A prediction belongs to the stack it was made for, so switching slot or shape discards
        // it.
        if (slot != lastSlot || shape != lastShape) {
            predictedOrientation = -1;
            lastSlot = slot;
            lastShape = shape;
        }
    }

    // Prefer the locally predicted orientation until the server-side tag catches up.
    private static int oriented(Minecraft mc) {
        // floorMod keeps a negative or oversized tag in 0..23; for example -1 becomes 23 and 25
        // becomes 1.
        int server = Math.floorMod(FrameInteraction.getTag(mc.player.getMainHandItem()).getInt("orient"), 24);
        // Once the server's tag matches the prediction, the prediction is cleared so that later
        // server-side changes show through directly.
        if (predictedOrientation >= 0 && server == predictedOrientation) predictedOrientation = -1;
        return predictedOrientation >= 0 ? predictedOrientation : server;
    }

    @SubscribeEvent
    public static void attack(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.getInstance();
        // Sneaking, off-hand use and non-attack clicks reach vanilla handling unchanged.
        if (!event.isAttack() || event.getHand() != InteractionHand.MAIN_HAND || !holdingFrames(mc) || mc.player.isShiftKeyDown()) {
            return;
        }
        event.setSwingHand(false);
        // Canceling stops the attack from breaking or hitting anything while frames are held.
        event.setCanceled(true);
        long nanos = System.nanoTime();
        // Ignore clicks that arrive within 130 ms of the previous one.
        if (nanos - lastClick < 130_000_000L) return;
        lastClick = nanos;
        // Refresh first so a prediction left over from another slot or shape is not rotated
        // further.
        refresh(mc);
        ItemStack held = mc.player.getMainHandItem();
        int shape = FrameShapes.valid(FrameInteraction.getTag(held).getInt("shape"));
        // Glyph shapes take their orientation from the clicked face, so nothing is sent for them.
        if (FrameShapes.isGlyph(shape)) {
            mc.player.displayClientMessage(Component.literal("Wall letters stay upright on the surface"), true);
            return;
        }
        // With no block targeted, rotation is computed as if the top face were clicked.
        Direction face = mc.hitResult instanceof BlockHitResult hit ? hit.getDirection() : Direction.UP;
        // Starting from the prediction lets quick clicks chain rotations before the server
        // replies.
        int updated = FramePlacementMath.next(oriented(mc), mode, face);
        predictedOrientation = updated;
        PacketDistributor.sendToServer(new Network.FrameRotate(mc.player.getInventory().selected, updated));
        // Shows the orientation 1-based, so 0 appears as "1/24" and 23 as "24/24".
        mc.player.displayClientMessage(Component.literal("Frame: " + FramePlacementMath.modeName(mode) + " " + (updated + 1) + "/24"), true);
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        refresh(mc);
        while (OPEN_WORKSHOP.consumeClick()) if (mc.screen == null && mc.player != null && FrameMenu.validMaterial(mc.player.getMainHandItem())) PacketDistributor.sendToServer(new Network.Action(11, 0, BlockPos.ZERO, ""));
        // Presses are drained even when they are ignored, so they don't pile up and fire later.
        while (ROTATION_MODE.consumeClick()) {
            if (holdingFrames(mc) && !mc.player.isShiftKeyDown()) {
                mode = (mode + 1) % 3;
                mc.player.displayClientMessage(Component.literal("Frame rotation: " + FramePlacementMath.modeName(mode)), true);
            }
        }
    }

    /**
     * One immediate buffer source with a 2 MiB (1 << 21 bytes) backing buffer, reused every frame.
     */
    private static final MultiBufferSource.BufferSource PREVIEW_SOURCE =
            MultiBufferSource.immediate(new ByteBufferBuilder(1 << 21));

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Drawing only at this stage renders the preview once per frame, over translucent blocks.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        Minecraft mc = Minecraft.getInstance();
        if (!holdingFrames(mc) || mc.hitResult == null || mc.hitResult.getType() != HitResult.Type.BLOCK) return;
        BlockHitResult hit = (BlockHitResult) mc.hitResult;
        ItemStack held = mc.player.getMainHandItem();
        BlockPlaceContext context = new BlockPlaceContext(mc.player, InteractionHand.MAIN_HAND, held, hit);
        // The place context gives the cell the block would occupy, which is the clicked block if
        // it can be replaced and otherwise its neighbour on the hit face.
        BlockPos target = context.getClickedPos();
        Block frameBlock = RangesMisc.UNIVERSAL_FRAME.get();
        BlockState proposed = frameBlock.getStateForPlacement(context);
        // All checks must pass: the context must allow placement, a state must exist, the position
        // must be inside the world border and interactable, and no entity may collide with it.
        boolean valid = context.canPlace() && proposed != null && mc.level.getWorldBorder().isWithinBounds(target)
                && mc.level.mayInteract(mc.player, target) && mc.level.isUnobstructed(proposed, target, CollisionContext.of(mc.player));
        CompoundTag tag = FrameInteraction.getTag(held);
        int shape = FrameShapes.valid(tag.getInt("shape"));
        int rotation = FrameShapes.isGlyph(shape)
                ? FrameShapes.mountOrientation(hit.getDirection(), hit.getDirection())
                : oriented(mc);
        // Items that are not block items are previewed with stripped oak wood.
        BlockState material = held.getItem() instanceof BlockItem blockItem ? blockItem.getBlock().defaultBlockState() : Blocks.STRIPPED_OAK_WOOD.defaultBlockState();
        // The shared light value is saved so the finally block can restore it even if rendering
        // throws.
        int previousLight = RenderGeometry.light;
        PoseStack poses = event.getPoseStack();
        Vec3 camera = event.getCamera().getPosition();
        poses.pushPose();
        try {
            // Coordinates are made relative to the camera because the pose stack is
            // camera-relative at this stage.
            poses.translate(target.getX() - camera.x, target.getY() - camera.y, target.getZ() - camera.z);
            RenderGeometry.light = LightTexture.FULL_BRIGHT;
            FrameShapes.render(shape, rotation, material, valid ? -1 : 14, poses,
                    PREVIEW_SOURCE.getBuffer(RenderType.translucent()), 106);
            // Flushing right away draws the translucent pass before the outline uses the same
            // buffer source.
            PREVIEW_SOURCE.endBatch(RenderType.translucent());
            VoxelShape body = FrameShapes.shape(shape, rotation);
            if (!body.isEmpty()) {
                AABB bounds = body.bounds();
                LevelRenderer.renderLineBox(poses, PREVIEW_SOURCE.getBuffer(RenderType.lines()),
                        bounds, valid ? 0.35f : 1f, valid ? 1f : 0.25f, valid ? 0.45f : 0.25f, 0.85f);
                PREVIEW_SOURCE.endBatch(RenderType.lines());
            }
        } finally {
            RenderGeometry.light = previousLight;
            poses.popPose();
        }
    }

    /**
     * Key mappings are registered on the mod event bus, so this listener sits in its own class
     * apart from the game-bus handlers above.
     */
    @EventBusSubscriber(modid = "rangesmisc", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Keys {
        @SubscribeEvent
        public static void register(RegisterKeyMappingsEvent event) {
            event.register(OPEN_WORKSHOP);
            event.register(ROTATION_MODE);
        }
    }
}
