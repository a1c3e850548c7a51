/*
 * Client side of the mod: server Sync packets fill static state (paint colours per block, per
 * block face and per vehicle, carried players, downed flag, wallet and mailbox text), and client
 * ticks clear the position and id maps whenever there is no player or the dimension changes. Key
 * presses and right clicks while downed go back to the server as Action packets. A nested mod-bus
 * class registers the key, menu screens, colour handlers and renderers, and three screens edit
 * brush options, loot and mail. Two render-stage handlers draw the paint by rendering each painted
 * block, face group or vehicle again through a tinting buffer source, with a shader colour and a
 * depth bias set and then reset around each draw.
 */
package com.zalletec.rangesmisc;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SequencedMap;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "rangesmisc", value = Dist.CLIENT)
public final class ClientLogic {
    /**
     * Defaults to the G key; it is registered in Registration.keys and drained in clientTick,
     * which sends action 1 for each press made while no screen is open.
     */
    public static final KeyMapping CARRY = new KeyMapping("key.rangesmisc.carry", InputConstants.Type.KEYSYM, org.lwjgl.glfw.GLFW.GLFW_KEY_G, "key.categories.rangesmisc");
    /**
     * COLOR is the chosen dye id, or -1 for removal; BRUSH_SIZE only takes the values 1, 3, 5 or 7
     * from ColorsScreen; WALLET is set by sync command 3.
     */
    public static int COLOR = 0, BRUSH_SIZE = 1, WALLET = 0;
    /**
     * FACE_ONLY is toggled by ColorsScreen; MAIL_VISITOR is set by sync command 7 and reset when
     * MailScreen closes.
     */
    public static boolean FACE_ONLY, MAIL_VISITOR;
    /**
     * LETTERS holds the mailbox messages separated by newlines, which MailScreen.messages splits
     * into pages.
     */
    public static String WALLET_MESSAGE = "Wallet: 0", LETTERS = "";
    /**
     * Set by sync command 1; while true clientTick keeps the player's forced pose at swimming, and
     * the right-click handler sends give-up actions.
     */
    public static boolean DOWN;
    /**
     * Block position to dye id; render code clamps the id to 0..15, and entries are dropped once
     * PaintSystem.allowed rejects the block.
     */
    public static final Map<BlockPos, Integer> COLORS = new HashMap<>();
    /**
     * Six entries per block, indexed by Direction ordinal; -1 falls back to the block's COLORS
     * value, and any other value outside 0..15 leaves that side unpainted.
     */
    public static final Map<BlockPos, int[]> FACE_COLORS = new HashMap<>();
    /**
     * Entity id to dye id, used by pigmentVehicles; entries go when the entity leaves the client
     * level or is missing or living at render time.
     */
    public static final Map<Integer, Integer> VEHICLE_COLORS = new HashMap<>();
    /**
     * Keyed by the packet's entity id; carryPose tilts any player whose id appears among the
     * values.
     */
    public static final Map<Integer, Integer> CARRIED = new HashMap<>();
    /**
     * Shared fallback buffer of 4 MiB for every render type that has no fixed buffer below.
     */
    private static final ByteBufferBuilder PAINT_BUFFER = new ByteBufferBuilder(4 * 1024 * 1024);
    /**
     * Glint render types get their own fixed buffers in this separate source.
     */
    private static final SequencedMap<RenderType, ByteBufferBuilder> PAINT_FIXED_BUFFERS =
            createPaintFixedBuffers();
    /**
     * A source apart from the world's main one, so each paint draw can end its own batch with
     * endBatch while its shader colour and depth bias are still set.
     */
    private static final MultiBufferSource.BufferSource PAINT_SOURCE =
            MultiBufferSource.immediateWithBuffers(PAINT_FIXED_BUFFERS, PAINT_BUFFER);

    /**
     * Dedicated fixed-size buffers for the glint render types used through the paint source.
     */
    private static SequencedMap<RenderType, ByteBufferBuilder> createPaintFixedBuffers() {
        // LinkedHashMap keeps the five glint types in the order they are put, as the SequencedMap
        // type expects; each buffer starts at 256 KiB.
        SequencedMap<RenderType, ByteBufferBuilder> m = new LinkedHashMap<>();
        m.put(RenderType.glint(), new ByteBufferBuilder(256 * 1024));
        m.put(RenderType.glintTranslucent(), new ByteBufferBuilder(256 * 1024));
        m.put(RenderType.entityGlint(), new ByteBufferBuilder(256 * 1024));
        m.put(RenderType.entityGlintDirect(), new ByteBufferBuilder(256 * 1024));
        m.put(RenderType.armorEntityGlint(), new ByteBufferBuilder(256 * 1024));
        return m;
    }

    /**
     * Dimension seen on the last tick with a player; null until then and after the player goes.
     */
    private static ResourceLocation dimension;
    /**
     * Shader colour multiplier for white paint, above 1 so white brightens the texture beneath
     * instead of only tinting it.
     */
    static final float WHITE_GAIN = 4.0F;
    /**
     * Alpha fraction for white on blocks: 255 × 0.62 = 158.1, rounded to 158.
     */
    static final float WHITE_COVER = 0.62F;

    /**
     * ColorsScreen.init sends the current face and brush options to the server as soon as it
     * opens.
     */
    public static void colors() { Minecraft.getInstance().setScreen(new ColorsScreen()); }

    /**
     * Applies one server packet by its command number; numbers not listed do nothing because the
     * switch has no default.
     */
    public static void sync(Network.Sync p) {
        switch (p.command()) {
            // Passing null as the forced pose when no longer downed lets the player's normal pose
            // apply again.
            case 1 -> { DOWN = p.number() != 0; if (Minecraft.getInstance().player != null) Minecraft.getInstance().player.setForcedPose(DOWN ? Pose.SWIMMING : null); }
            // The downed message repeats once every 100 ticks: of the packets sent every 20 ticks, the
            // one that lands in the first 20 of each 100 shows it. A negative number shows the waiting
            // text instead of the seconds left.
            case 2 -> { if (DOWN && Minecraft.getInstance().player != null && Minecraft.getInstance().player.tickCount % 100 < 20) Minecraft.getInstance().player.displayClientMessage(Component.literal(p.number() < 0 ? "Downed • waiting for revival" : "Bleed out: " + p.number() + "s • right-click to give up"), true); }
            // Wallet number and display text arrive together, and the loot screen shows the text.
            case 3 -> { WALLET = p.number(); WALLET_MESSAGE = p.message(); }
            // A negative number removes the carry entry; otherwise the number is stored as the
            // carried entity's id.
            case 4 -> { if (p.number() < 0) CARRIED.remove(p.entity()); else CARRIED.put(p.entity(), p.number()); }
            // The message is "x,y,z", optionally followed by "|" and six comma-separated face
            // values. With "10, 64,-3|2,-1,-1,5,-1,-1" the position is (10,64,-3), COLORS is set
            // to the number or removed if it is negative, and faces become [2,-1,-1,5,-1,-1]; a
            // face value outside -2..15 becomes -1. Without the "|" part, or with other than six
            // face values, the face entry is removed. A coordinate count other than three skips
            // everything, and a bad number stops parsing where it occurs, so COLORS may already be
            // updated.
            case 5 -> { String[] parts = p.message().split("\\|", 2); String[] xyz = parts[0].split(","); if (xyz.length == 3) try { BlockPos pos = new BlockPos(Integer.parseInt(xyz[0].trim()), Integer.parseInt(xyz[1].trim()), Integer.parseInt(xyz[2].trim())); if (p.number() < 0) COLORS.remove(pos); else COLORS.put(pos, p.number()); if (parts.length == 2) { String[] faceValues = parts[1].split(","); int[] faces = PaintSystem.blankFaces(); if (faceValues.length == 6) { for (int i = 0; i < 6; i++) { int n = Integer.parseInt(faceValues[i]); faces[i] = n >= -2 && n < 16 ? n : -1; } FACE_COLORS.put(pos, faces); } else FACE_COLORS.remove(pos); } else FACE_COLORS.remove(pos); } catch (NumberFormatException ignored) { } }
            // Replaces the whole message list that the mail screen pages through.
            case 6 -> LETTERS = p.message();
            case 7 -> MAIL_VISITOR = p.number() != 0;
            // A negative number removes the vehicle's paint, as with the carry entries.
            case 8 -> { if (p.number() < 0) VEHICLE_COLORS.remove(p.entity()); else VEHICLE_COLORS.put(p.entity(), p.number()); }
            // Message is "x,y,z|first|second"; the catch covers bad numbers as well as missing
            // parts, and in both cases no screen opens.
            case 30 -> { try { String[] parts = p.message().split("\\|", 3); String[] xyz = parts[0].split(","); Minecraft.getInstance().setScreen(new AdminTrapsScreen(new BlockPos(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2])), false, parts[1], parts[2], 0)); } catch (RuntimeException ignored) { } }
            // Only coordinates come in the message here, and the packet number goes to the screen.
            case 31 -> { try { String[] xyz = p.message().split(","); Minecraft.getInstance().setScreen(new AdminTrapsScreen(new BlockPos(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2])), true, "", "", p.number())); } catch (RuntimeException ignored) { } }
            case 70 -> ArtStudioClient.begin(p.number(), p.entity());
            // The entity field packs two values: the bits above the low four and the low four
            // bits, so 53 (0x35) gives 3 and 5.
            case 71 -> ArtStudioClient.openEditor(null, "Untitled", p.entity() >> 4, p.entity() & 15);
            case 73 -> ArtStudioClient.openModePicker();
        }
    }

    /**
     * Each tick with no player wipes the downed flag, the paint maps, the carry map and the stored
     * dimension. The key loop after the dimension check drains every queued press, so presses made
     * while a screen is open are dropped and not sent later.
     */
    @SubscribeEvent public static void clientTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance(); if (mc.player == null) { DOWN = false; COLORS.clear(); FACE_COLORS.clear(); VEHICLE_COLORS.clear(); CARRIED.clear(); dimension = null; return; }
        // Reasserts the swimming pose every tick it differs, so the downed pose holds while DOWN
        // stays true.
        if (DOWN && mc.player.getForcedPose() != Pose.SWIMMING) mc.player.setForcedPose(Pose.SWIMMING);

        // Block positions and entity ids from one dimension do not apply to another, so a change
        // empties the four maps before the new dimension's packets arrive.
        ResourceLocation current = mc.player.level().dimension().location();
        if (dimension == null) {
            dimension = current;
        } else if (!current.equals(dimension)) {
            COLORS.clear();
            FACE_COLORS.clear();
            VEHICLE_COLORS.clear();
            CARRIED.clear();
            dimension = current;
        }

        while (CARRY.consumeClick()) if (mc.screen == null) PacketDistributor.sendToServer(new Network.Action(1, 0, BlockPos.ZERO, ""));
    }
    /**
     * Only client-level departures are handled; CARRIED and block paint are not touched here.
     */
    @SubscribeEvent public static void entityLeave(EntityLeaveLevelEvent e) { if (e.getLevel().isClientSide) VEHICLE_COLORS.remove(e.getEntity().getId()); }
    /**
     * While downed, a right-button press sends action 2 and the click goes no further.
     */
    @SubscribeEvent public static void click(InputEvent.MouseButton.Pre e) { if (e.getButton() == org.lwjgl.glfw.GLFW.GLFW_MOUSE_BUTTON_RIGHT && e.getAction() == org.lwjgl.glfw.GLFW.GLFW_PRESS && DOWN && Minecraft.getInstance().screen == null) { PacketDistributor.sendToServer(new Network.Action(2, 0, BlockPos.ZERO, "")); e.setCanceled(true); } }

    /**
     * Listens on the mod event bus, where the registration events fire.
     */
    @EventBusSubscriber(modid = "rangesmisc", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Registration {
        @SubscribeEvent public static void keys(RegisterKeyMappingsEvent e) { e.register(CARRY); }
        @SubscribeEvent public static void screens(RegisterMenuScreensEvent e) { e.register(RangesMisc.FRAME_MENU.get(), (m, i, t) -> new FrameEditorScreen(m, i, t)); e.register(RangesMisc.LOOT_MENU.get(), (m, i, t) -> new LootScreen(m, i, t)); e.register(RangesMisc.MAIL_MENU.get(), (m, i, t) -> new MailScreen(m, i, t)); e.register(RangesMisc.DISPLAY_STORAGE_MENU.get(), (m, i, t) -> new DisplayStorageClient.Screen(m, i, t)); }
        /**
         * Index i is used as the DyeColor id, so the order of PaintSystem.COLORS must match dye
         * ids, and each name must have entries in FLOWERS and CROPS. The alpha byte is forced to
         * 0xFF, and the tint index is ignored, so every tinted face gets the same colour.
         */
        @SubscribeEvent public static void flowerBlockColors(RegisterColorHandlersEvent.Block e) { for (int i = 0; i < PaintSystem.COLORS.length; i++) { final int rgb = 0xFF000000 | DyeColor.byId(i).getTextureDiffuseColor(); String color = PaintSystem.COLORS[i]; e.register((s, l, p, t) -> rgb, RangesMisc.FLOWERS.get(color).get(), RangesMisc.CROPS.get(color).get()); } }
        /**
         * Same colour mapping for the flower items.
         */
        @SubscribeEvent public static void flowerItemColors(RegisterColorHandlersEvent.Item e) { for (int i = 0; i < PaintSystem.COLORS.length; i++) { final int rgb = 0xFF000000 | DyeColor.byId(i).getTextureDiffuseColor(); String color = PaintSystem.COLORS[i]; e.register((s, l) -> rgb, RangesMisc.FLOWER_ITEMS.get(color).get()); } }
        /**
         * One shared extension serves all shape items and the frame item; its renderer is built on
         * the first getCustomRenderer call and reused after that.
         */
        @SubscribeEvent public static void itemRenderers(RegisterClientExtensionsEvent e) { IClientItemExtensions r = new IClientItemExtensions() { private MaterialItemRenderer renderer; @Override public BlockEntityWithoutLevelRenderer getCustomRenderer() { if (renderer == null) renderer = new MaterialItemRenderer(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels()); return renderer; } }; e.registerItem(r, RangesMisc.SHAPES.values().stream().map(b -> b.get().asItem()).toArray(Item[]::new)); e.registerItem(r, RangesMisc.FRAME_ITEM.get()); }
        @SubscribeEvent public static void renderers(EntityRenderersEvent.RegisterRenderers e) { e.registerBlockEntityRenderer(RangesMisc.MATERIAL_ENTITY.get(), MaterialRenderer::new); e.registerBlockEntityRenderer(RangesMisc.DISPLAY_STORAGE_ENTITY.get(), DisplayStorageClient.Renderer::new); e.registerBlockEntityRenderer(RangesMisc.WALL_PAINTING_ENTITY.get(), WallPaintingRenderer::new); e.registerEntityRenderer(RangesMisc.OFFLINE_BODY.get(), OfflineBodyRenderer::new); }
    }

    public static final class ColorsScreen extends Screen { public ColorsScreen() { super(Component.literal("Paintbrush | Color and Brush Settings")); }
        /**
         * Sends the face flag as action 7 and the brush size as action 8, one packet each.
         */
        private void sendOptions() { PacketDistributor.sendToServer(new Network.Action(7, FACE_ONLY ? 1 : 0, BlockPos.ZERO, "")); PacketDistributor.sendToServer(new Network.Action(8, BRUSH_SIZE, BlockPos.ZERO, "")); }
        /**
         * Sixteen colour buttons form a 4 × 4 grid 50 px apart across and 32 px apart down, so i =
         * 5 sits at (x + 50, y + 32). A colour or clear click sends the options and then action 3
         * with the id (-1 for clear) and closes. Mode and size buttons call rebuildWidgets, which
         * runs init again and so sends the options a second time; sizes are 1 + 2i, giving 1, 3, 5
         * and 7.
         */
        protected void init() { int x = width / 2 - 100, y = height / 2 - 102; sendOptions(); for (int i = 0; i < 16; i++) { final int id = i; int bx = x + (i % 4) * 50, by = y + (i / 4) * 32; addRenderableWidget(Button.builder(Component.literal(PaintSystem.COLORS[i].replace('_', ' ')), b -> { COLOR = id; sendOptions(); PacketDistributor.sendToServer(new Network.Action(3, id, BlockPos.ZERO, "")); onClose(); }).bounds(bx, by, 49, 29).build()); } addRenderableWidget(Button.builder(Component.literal("Clear / Remove Paint"), b -> { COLOR = -1; sendOptions(); PacketDistributor.sendToServer(new Network.Action(3, -1, BlockPos.ZERO, "")); onClose(); }).bounds(x, y + 132, 199, 23).build()); addRenderableWidget(Button.builder(Component.literal("Full Block"), b -> { FACE_ONLY = false; sendOptions(); rebuildWidgets(); }).bounds(x, y + 165, 97, 22).build()); addRenderableWidget(Button.builder(Component.literal("Face Only"), b -> { FACE_ONLY = true; sendOptions(); rebuildWidgets(); }).bounds(x + 102, y + 165, 97, 22).build()); for (int i = 0; i < 4; i++) { final int size = 1 + i * 2; addRenderableWidget(Button.builder(Component.literal(size + "x" + size), b -> { BRUSH_SIZE = size; sendOptions(); rebuildWidgets(); }).bounds(x + i * 50, y + 207, 49, 22).build()); } }
        /**
         * The count shown is the square of the size, so a 5x5 brush reads 25 blocks.
         */
        public void render(GuiGraphics g, int mx, int my, float pt) { super.render(g, mx, my, pt); int y = height / 2 - 102; g.drawCenteredString(font, "Choose a dye color, then left click to paint", width / 2, y - 21, 0xFFFFFF); g.drawCenteredString(font, "Paint mode: " + (FACE_ONLY ? "FACE ONLY" : "FULL BLOCK"), width / 2, y + 156, 0xA8E8AF); g.drawCenteredString(font, "Brush size: " + BRUSH_SIZE + "x" + BRUSH_SIZE + " (" + (BRUSH_SIZE * BRUSH_SIZE) + " blocks)", width / 2, y + 193, 0xA8E8AF); g.drawCenteredString(font, "Shift + right click removes paint from the chosen area", width / 2, y + 239, 0xBBBBBB); } }

    /**
     * Offline mode is chosen only by a title starting with "Offline Body:", and it hides the money
     * controls.
     */
    public static final class LootScreen extends AbstractContainerScreen<DownSystem.LootMenu> { private EditBox amount; private final boolean offline; public LootScreen(DownSystem.LootMenu m, Inventory i, Component t) { super(m, i, t); offline = t.getString().startsWith("Offline Body:"); imageWidth = 176; imageHeight = 252; inventoryLabelY = 141; }
        /**
         * The amount box holds up to 10 characters; text that does not parse as an int, including
         * numbers above the int range, and values of zero or less send nothing.
         */
        protected void init() { super.init(); if (!offline) { amount = new EditBox(font, leftPos + 10, topPos + 119, 80, 16, Component.literal("Amount")); amount.setMaxLength(10); amount.setValue("1"); addRenderableWidget(amount); addRenderableWidget(Button.builder(Component.literal("Take $"), b -> { try { int n = Integer.parseInt(amount.getValue()); if (n > 0) PacketDistributor.sendToServer(new Network.Action(5, n, BlockPos.ZERO, "")); } catch (NumberFormatException ignored) { } }).bounds(leftPos + 99, topPos + 118, 67, 18).build()); } }
        protected void renderBg(GuiGraphics g, float pt, int mx, int my) { g.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF25252A); g.fill(leftPos + 4, topPos + 16, leftPos + 173, topPos + 115, 0xFF484852); g.fill(leftPos + 4, topPos + 145, leftPos + 173, topPos + 247, 0xFF484852); }
        /**
         * The third line shows WALLET_MESSAGE from sync command 3 unless the body is offline.
         */
        protected void renderLabels(GuiGraphics g, int mx, int my) { g.drawString(font, title, 8, 5, 0xFFFFFF, false); g.drawString(font, "Armor + offhand", 8, 87, 0xFFFFFF, false); g.drawString(font, offline ? "Offline inventory - changes are permanent" : WALLET_MESSAGE, 8, 136, offline ? 0xFFD9DFE8 : 0xFFD9C67C, false); }
        public void render(GuiGraphics g, int mx, int my, float pt) { super.render(g, mx, my, pt); renderTooltip(g, mx, my); } }

    /**
     * page is the index of the message shown, and renderLabels clamps it to the list each frame
     * when there are messages.
     */
    public static final class MailScreen extends AbstractContainerScreen<Mailbox.Menu> { private EditBox note; private int page;
        public MailScreen(Mailbox.Menu m, Inventory i, Component t) { super(m, i, t); imageWidth = 230; imageHeight = 294; inventoryLabelY = 196; }
        /**
         * The blank check is needed because splitting an empty string yields one empty entry, not
         * none.
         */
        private String[] messages() { return LETTERS.isBlank() ? new String[0] : LETTERS.split("\n"); }
        /**
         * Send only fires for non-blank text and clears the box afterwards. Delete is for owners
         * with at least one message: it sends action 6 with the page index and the mailbox
         * position, then moves the page to min(page, count − 2), floored at 0, since the list will
         * shrink by one; with 3 messages on page 2 it moves to page 1.
         */
        protected void init() { super.init(); note = new EditBox(font, leftPos + 9, topPos + 65, 140, 17, Component.literal("Mail message")); note.setMaxLength(200); note.setHint(Component.literal("Write a message")); addRenderableWidget(note); addRenderableWidget(Button.builder(Component.literal("Send"), b -> { if (!note.getValue().isBlank()) { PacketDistributor.sendToServer(new Network.Action(4, 0, menu.pos, note.getValue())); note.setValue(""); } }).bounds(leftPos + 156, topPos + 65, 65, 17).build()); addRenderableWidget(Button.builder(Component.literal("< Prev"), b -> page = Math.max(0, page - 1)).bounds(leftPos + 9, topPos + 178, 57, 18).build()); addRenderableWidget(Button.builder(Component.literal("Next >"), b -> page = Math.min(messages().length - 1, page + 1)).bounds(leftPos + 71, topPos + 178, 57, 18).build()); addRenderableWidget(Button.builder(Component.literal("Delete"), b -> { int count = messages().length; if (!MAIL_VISITOR && count > 0) { PacketDistributor.sendToServer(new Network.Action(6, page, menu.pos, "")); page = Math.max(0, Math.min(page, count - 2)); } }).bounds(leftPos + 151, topPos + 178, 70, 18).build()); setInitialFocus(note); }
        /**
         * While the note box has focus, the inventory key is swallowed so typing its letter does
         * not close the screen.
         */
        public boolean keyPressed(int key, int scan, int modifiers) { if (note != null && note.isFocused() && minecraft != null && minecraft.options.keyInventory.matches(key, scan)) return true; return super.keyPressed(key, scan, modifiers); }
        /**
         * Twelve delivery slots in two rows of six; the player grid has three rows of nine from y
         * 209 and the hotbar at y 267, so i = 30 is hotbar column 3 at x + 63.
         */
        protected void renderBg(GuiGraphics g, float pt, int mx, int my) { g.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF262A35); g.fill(leftPos + 5, topPos + 14, leftPos + 225, topPos + 60, 0xFF454C5B); for (int i = 0; i < 12; i++) slotBackground(g, leftPos + 9 + (i % 6) * 18, topPos + 18 + (i / 6) * 18); g.fill(leftPos + 5, topPos + 85, leftPos + 225, topPos + 174, 0xFF383E4C); g.fill(leftPos + 5, topPos + 200, leftPos + 225, topPos + 290, 0xFF383E4C); for (int i = 0; i < 36; i++) slotBackground(g, leftPos + 9 + (i % 9) * 18, topPos + (i < 27 ? 209 + (i / 9) * 18 : 267)); }
        /**
         * An 18 × 18 dark border with a 16 × 16 inner square.
         */
        private static void slotBackground(GuiGraphics g, int x, int y) { g.fill(x - 1, y - 1, x + 17, y + 17, 0xFF171C27); g.fill(x, y, x + 16, y + 16, 0xFF626B7C); }
        /**
         * A message wraps at 204 px; at most seven lines are drawn 10 px apart from y 103, and
         * "..." marks that more lines exist.
         */
        protected void renderLabels(GuiGraphics g, int mx, int my) { g.drawString(font, MAIL_VISITOR ? "Mailbox - Visitor" : "Mailbox", 9, 4, 0xFFFFFF, false); g.drawString(font, MAIL_VISITOR ? "Visitor: deposit / send only" : "12 delivery slots - owner may withdraw", 9, 54, 0xFFD9DFE8, false); String[] entries = messages(); if (MAIL_VISITOR) g.drawString(font, "Visitor mode: owner messages are hidden.", 9, 91, 0xFFE3D6AD, false); else if (entries.length == 0) g.drawString(font, "No messages yet.", 9, 91, 0xFFD9DFE8, false); else { page = Math.max(0, Math.min(page, entries.length - 1)); g.drawString(font, "Message " + (page + 1) + " / " + entries.length, 9, 89, 0xFFE3D6AD, false); var lines = font.split(Component.literal(entries[page]), 204); for (int i = 0; i < Math.min(7, lines.size()); i++) g.drawString(font, lines.get(i), 9, 103 + i * 10, 0xFFE9DEC3, false); if (lines.size() > 7) g.drawString(font, "...", 9, 169, 0xFFE9DEC3, false); } g.drawString(font, "Inventory", 9, 196, 0xFFD9DFE8, false); }
        public void render(GuiGraphics g, int mx, int my, float pt) { super.render(g, mx, my, pt); renderTooltip(g, mx, my); }
        /**
         * Clearing these makes the next mailbox open without the last one's messages or visitor
         * flag until new packets set them.
         */
        public void onClose() { LETTERS = ""; MAIL_VISITOR = false; super.onClose(); } }

    /**
     * Turns a carried, non-swimming player 75° about X around a point at 55% of its box height:
     * translate up, rotate, translate back. With height 1.8 the pivot is 0.99 above the feet.
     */
    @SubscribeEvent public static void carryPose(RenderLivingEvent.Pre<?, ?> e) {
        if (CARRIED.containsValue(e.getEntity().getId()) && e.getEntity() instanceof Player p && p.getPose() !=
                Pose.SWIMMING) {
            e.getPoseStack().translate(0, e.getEntity().getBbHeight() * .55, 0);
            e.getPoseStack().mulPose(Axis.XP.rotationDegrees(75));
            e.getPoseStack().translate(0, -e.getEntity().getBbHeight() * .55, 0);
        }
    }

    /**
     * Draws block paint once per frame after translucent blocks by rendering each painted block's
     * model again with the tint.
     */
    @SubscribeEvent
    public static void pigment(RenderLevelStageEvent e) {
        // Does nothing at other stages, or when there is no block paint.
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS
                || COLORS.isEmpty() && FACE_COLORS.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        PoseStack poses = e.getPoseStack();
        Vec3 c = e.getCamera().getPosition();
        BlockRenderDispatcher dispatcher = mc.getBlockRenderer();
        MultiBufferSource.BufferSource source = PAINT_SOURCE;
        // The render distance in blocks plus one chunk, clamped to 56..256: 12 chunks gives 208, 2
        // gives 56, and 32 gives 256.
        double reach = Math.max(56, Math.min(256, mc.options.getEffectiveRenderDistance() * 16 + 16));
        double rangeSq = reach * reach;
        // Union of both key sets, because a block may have face colours without a full colour or
        // the reverse.
        Set<BlockPos> positions = new HashSet<>(COLORS.keySet());
        positions.addAll(FACE_COLORS.keySet());

        for (BlockPos p : new ArrayList<>(positions)) {
            // Out-of-range or unloaded blocks are skipped but keep their entries.
            if (p.distToCenterSqr(c.x, c.y, c.z) > rangeSq || !mc.level.hasChunkAt(p)) continue;
            BlockState state = mc.level.getBlockState(p);
            // A block PaintSystem no longer allows loses its paint on this client for good.
            if (!PaintSystem.allowed(mc.level, p, state)) {
                COLORS.remove(p);
                FACE_COLORS.remove(p);
                continue;
            }

            // Face colours win when the block is eligible for face paint; otherwise only the full
            // colour is drawn, and a block without one draws nothing.
            int[] fc = FACE_COLORS.get(p);
            if (fc != null && PaintSystem.faceEligible(mc.level, p, state)) {
                paintBlockFaces(
                        mc,
                        p,
                        state,
                        fc,
                        COLORS.getOrDefault(p, -1),
                        c,
                        poses,
                        source
                );
                continue;
            }

            Integer color = COLORS.get(p);
            if (color == null) continue;
            // Clamping keeps DyeColor.byId inside the 16 dye ids whatever number was stored.
            int rgb = DyeColor.byId(Math.max(0, Math.min(15, color))).getTextureDiffuseColor();

            // White on an all-solid plain block model is drawn with the flat white concrete texel.
            float[] flatUv = null;
            // The flat texel is used only for a plain model block with no block entity whose model
            // uses the solid layer alone.
            if (isWhite(rgb) && state.getRenderShape() == RenderShape.MODEL
                    && mc.level.getBlockEntity(p) == null) {
                BakedModel probe = dispatcher.getBlockModel(state);
                ModelData probeData = probe.getModelData(mc.level, p, state, mc.level.getModelData(p));
                boolean allSolid = true;
                for (RenderType t : probe.getRenderTypes(state, RandomSource.create(state.getSeed(p)), probeData)) {
                    if (t != RenderType.solid()) {
                        allSolid = false;
                        break;
                    }
                }
                if (allSolid) {
                    TextureAtlasSprite s = RenderGeometry.sprite(Blocks.WHITE_CONCRETE.defaultBlockState(), Direction.UP);
                    // The centre of the white concrete top sprite, which every paint vertex
                    // samples in place of the block's own texture.
                    flatUv = new float[]{(s.getU0() + s.getU1()) / 2, (s.getV0() + s.getV1()) / 2};
                }
            }
            // Paint alpha is 235, and white is marked so its solid and cutout layers go
            // translucent.
            PaintBufferSource paint = new PaintBufferSource(source, rgb, 235, flatUv, isWhite(rgb));
            poses.pushPose();
            poses.translate(p.getX() - c.x, p.getY() - c.y, p.getZ() - c.z);
            // Bias and shader colour stay set until the finally block, so they cover the flush
            // inside the try.
            beginPaintDepthBias();
            // A flat white texel is drawn at neutral shader colour; other colours get the
            // square-root shader tint.
            if (flatUv != null) RenderSystem.setShaderColor(1, 1, 1, 1);
            else {
                beginPaintShader(rgb, 235);
            }
            try {
                if (state.getRenderShape() == RenderShape.MODEL) {
                    BakedModel model = dispatcher.getBlockModel(state);
                    ModelData data = mc.level.getModelData(p);
                    data = model.getModelData(mc.level, p, state, data);
                    // The random source is reseeded before each layer, so seed-based model choices
                    // match those of the block as drawn in the world.
                    RandomSource random = RandomSource.create(state.getSeed(p));
                    for (RenderType layer : model.getRenderTypes(state, random, data)) {
                        random.setSeed(state.getSeed(p));
                        // The false argument turns off side checks, so faces hidden by neighbours
                        // are painted too.
                        dispatcher.renderBatched(state, p, mc.level, poses, paint.getBuffer(layer), false, random, data, layer);
                    }
                }
                BlockEntity be = mc.level.getBlockEntity(p);
                // Display storage block entities are left out of the painted pass; others render
                // through the tinting source.
                if (be != null && !(be instanceof DisplayStorage.Entity))
                    mc.getBlockEntityRenderDispatcher().render(be, e.getPartialTick().getGameTimeDeltaPartialTick(false), poses, paint);
                // Ending the batch here draws this block's vertices while its shader colour and
                // bias are still set, before the finally block resets them.
                paint.flush();
            } finally {
                // Runs even if rendering throws, so the shader colour, polygon offset and pose
                // stack never carry over to later draws.
                endPaintShader();
                endPaintDepthBias();
                poses.popPose();
            }
        }
    }

    /**
     * Draws one block's face paint. Sides are grouped by the colour they resolve to, and each
     * group gets its own flushed pass.
     */
    private static void paintBlockFaces(
            Minecraft mc,
            BlockPos pos,
            BlockState state,
            int[] faceColors,
            int fullColor,
            Vec3 camera,
            PoseStack poses,
            MultiBufferSource.BufferSource source
    ) {
        // Render one self-contained pass per colour, covering all sides that share it.
        Map<Integer, EnumSet<Direction>> groups = new LinkedHashMap<>();
        for (Direction side : Direction.values()) {
            // With faces [3,-1,-1,3,-2,-1] and full colour 7, DOWN and SOUTH go to group 3, UP,
            // NORTH and EAST take 7, and WEST's -2 is skipped. A -1 side with no full colour
            // resolves to -1 and is skipped.
            int color = faceColors[side.ordinal()] == -1 ? fullColor : faceColors[side.ordinal()];
            if (color < 0 || color >= 16) continue;
            groups.computeIfAbsent(color, key -> EnumSet.noneOf(Direction.class)).add(side);
        }
        // With no side to paint, the model is never looked up.
        if (groups.isEmpty()) return;

        BlockRenderDispatcher dispatcher = mc.getBlockRenderer();
        BakedModel model = dispatcher.getBlockModel(state);
        ModelData data = model.getModelData(mc.level, pos, state, mc.level.getModelData(pos));
        for (Map.Entry<Integer, EnumSet<Direction>> group : groups.entrySet()) {
            int rgb = DyeColor.byId(group.getKey()).getTextureDiffuseColor();
            float[] flatUv = null;
            // Here white always uses the flat texel, with no all-solid check as in the full-block
            // path.
            if (isWhite(rgb)) {
                TextureAtlasSprite white = RenderGeometry.sprite(Blocks.WHITE_CONCRETE.defaultBlockState(), Direction.UP);
                flatUv = new float[]{(white.getU0() + white.getU1()) / 2, (white.getV0() + white.getV1()) / 2};
            }
            PaintBufferSource buffers = new PaintBufferSource(source, rgb, 235, flatUv, isWhite(rgb));
            poses.pushPose();
            poses.translate(pos.getX() - camera.x, pos.getY() - camera.y, pos.getZ() - camera.z);
            beginPaintDepthBias();
            if (flatUv != null) RenderSystem.setShaderColor(1, 1, 1, 1);
            else {
                beginPaintShader(rgb, 235);
            }
            try {
                RandomSource random = RandomSource.create(state.getSeed(pos));
                for (RenderType layer : model.getRenderTypes(state, random, data)) {
                    random.setSeed(state.getSeed(pos));
                    // The filter passes on only vertices facing the sides in this group.
                    FaceNormalConsumer consumer = new FaceNormalConsumer(
                            buffers.getBuffer(layer),
                            group.getValue()
                    );
                    dispatcher.renderBatched(
                            state,
                            pos,
                            mc.level,
                            poses,
                            consumer,
                            false,
                            random,
                            data,
                            layer
                    );
                    // The last vertex is still held at this point, and finish sends it on.
                    consumer.finish();
                }
                // Flushed per colour group, since the shader colour changes between groups.
                buffers.flush();
            } finally {
                endPaintShader();
                endPaintDepthBias();
                poses.popPose();
            }
        }
    }

    /**
     * Buffers one vertex at a time and passes it on only when its normal points
     * almost exactly along one of the selected sides.
     */
    private static final class FaceNormalConsumer implements VertexConsumer {
        private final VertexConsumer target;
        private final EnumSet<Direction> sides;
        /**
         * Attributes of the vertex being held, kept until the next addVertex or finish.
         */
        private float x, y, z, nx, ny, nz, u, v;
        private int r = 255, g = 255, b = 255, a = 255, uv1u, uv1v, uv2u, uv2v;
        private boolean pending, hasNormal;

        private FaceNormalConsumer(VertexConsumer target, EnumSet<Direction> sides) {
            this.target = target;
            this.sides = sides;
        }

        /**
         * A vertex with no normal is dropped. Otherwise its nearest direction must be selected and
         * that axis component must exceed 0.98 (within about 11.5°): (0, 0.99, 0.1) passes for UP,
         * while (0.2, 0.97, 0) does not.
         */
        private void finish() {
            if (!pending) return;
            if (hasNormal) {
                Direction normal = Direction.getNearest(nx, ny, nz);
                float dominant = switch (normal.getAxis()) {
                    case X -> Math.abs(nx);
                    case Y -> Math.abs(ny);
                    case Z -> Math.abs(nz);
                };
                if (dominant > .98F && sides.contains(normal)) {
                    target.addVertex(x, y, z).setColor(r, g, b, a).setUv(u, v)
                            .setUv1(uv1u, uv1v).setUv2(uv2u, uv2v).setNormal(nx, ny, nz);
                }
            }
            pending = hasNormal = false;
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            // The held vertex is settled first; then colour, UV and light reset to defaults so a
            // vertex that sets no colour or UV does not inherit the last one's.
            finish();
            this.x = x;
            this.y = y;
            this.z = z;
            pending = true;
            r = g = b = a = 255;
            u = v = 0;
            uv1u = uv1v = uv2u = uv2v = 0;
            return this;
        }

        @Override
        public VertexConsumer setColor(int r, int g, int b, int a) {
            this.r = r;
            this.g = g;
            this.b = b;
            this.a = a;
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            this.u = u;
            this.v = v;
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            uv1u = u;
            uv1v = v;
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            uv2u = u;
            uv2v = v;
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            nx = x;
            ny = y;
            nz = z;
            hasNormal = true;
            return this;
        }
    }

    /**
     * Runs after entities; only non-living entities in VEHICLE_COLORS are painted.
     */
    @SubscribeEvent public static void pigmentVehicles(RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || VEHICLE_COLORS.isEmpty()) return; Minecraft mc = Minecraft.getInstance(); if (mc.level == null) return; float partial = e.getPartialTick().getGameTimeDeltaPartialTick(false); Vec3 c = e.getCamera().getPosition(); PoseStack poses = e.getPoseStack(); EntityRenderDispatcher dispatcher = mc.getEntityRenderDispatcher();
        // Entries for missing or living entities are removed. Position and yaw are interpolated by
        // the partial tick, while the 96-block cut uses the current position. The dye id is
        // clamped to 0..15.
        for (var paint : new ArrayList<>(VEHICLE_COLORS.entrySet())) { Entity entity = mc.level.getEntity(paint.getKey()); if (entity == null || entity instanceof LivingEntity) { VEHICLE_COLORS.remove(paint.getKey()); continue; } double x = Mth.lerp(partial, entity.xOld, entity.getX()), y = Mth.lerp(partial, entity.yOld, entity.getY()), z = Mth.lerp(partial, entity.zOld, entity.getZ()); if (entity.distanceToSqr(c.x, c.y, c.z) > 96 * 96) continue; float yaw = Mth.lerp(partial, entity.yRotO, entity.getYRot()); int rgb = DyeColor.byId(Math.max(0, Math.min(15, paint.getValue()))).getTextureDiffuseColor(); renderVehiclePaint(entity, x - c.x, y - c.y, z - c.z, yaw, partial, rgb, poses, PAINT_SOURCE, dispatcher); }
    }
    /**
     * Renders the entity with its own renderer into a tint source that has no flat texel and no
     * translucent swap, shifted by the renderer's offset and lit by the entity's packed light; the
     * finally block resets state as for blocks.
     */
    private static void renderVehiclePaint(Entity entity, double x, double y, double z, float yaw, float partial, int rgb, PoseStack poses, MultiBufferSource.BufferSource source, EntityRenderDispatcher dispatcher) { EntityRenderer<? super Entity> renderer = dispatcher.getRenderer(entity); Vec3 offset = renderer.getRenderOffset(entity, partial); PaintBufferSource paint = new PaintBufferSource(source, rgb, 235); poses.pushPose(); poses.translate(x + offset.x, y + offset.y, z + offset.z); beginPaintDepthBias(); beginPaintShader(rgb, 235); try { renderer.render(entity, yaw, partial, poses, paint, dispatcher.getPackedLightCoords(entity, partial)); paint.flush(); } finally { endPaintShader(); endPaintDepthBias(); poses.popPose(); } }
    // Nudge painted geometry nearer to the camera so coplanar host faces cannot z-fight.
    private static void beginPaintDepthBias() { RenderSystem.enablePolygonOffset(); RenderSystem.polygonOffset(-1.0F, -10.0F); }
    /**
     * Resets the offset factors before turning the offset off, so later draws get no bias.
     */
    private static void endPaintDepthBias() { RenderSystem.polygonOffset(0.0F, 0.0F); RenderSystem.disablePolygonOffset(); }
    /**
     * Only the low 24 bits are compared, so the alpha byte never affects the test.
     */
    static boolean isWhite(int rgb) { return (rgb & 0xFFFFFF) == (DyeColor.WHITE.getTextureDiffuseColor() & 0xFFFFFF); }

    /**
     * Sets the shader colour to the square root of each paint channel; white is
     * instead boosted by WHITE_GAIN.
     */
    private static void beginPaintShader(int rgb, int alpha) {
        // White gets a gain of 4 and full opacity, skipping the square roots.
        if (isWhite(rgb)) {
            RenderSystem.setShaderColor(WHITE_GAIN, WHITE_GAIN, WHITE_GAIN, 1.0f);
            return;
        }
        // A channel of 64 gives √(64/255) ≈ 0.501, and alpha 235 gives √(235/255) ≈ 0.96. Because
        // the vertex tint takes the same square roots and the two multiply, the product is about
        // 0.251 ≈ 64/255, the paint channel itself.
        float red = (float) Math.sqrt(((rgb >> 16) & 255) / 255.0);
        float green = (float) Math.sqrt(((rgb >> 8) & 255) / 255.0);
        float blue = (float) Math.sqrt((rgb & 255) / 255.0);
        float opacity = (float) Math.sqrt(Math.max(0, Math.min(255, alpha)) / 255.0);
        RenderSystem.setShaderColor(red, green, blue, opacity);
    }
    private static void endPaintShader() { RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f); }

    /**
     * Wraps the paint source so every buffer it hands out tints its vertices.
     */
    private static final class PaintBufferSource implements MultiBufferSource {
        private final MultiBufferSource.BufferSource delegate; private final int rgb, alpha;
        private final float[] flatUv; private final boolean blockWhite;
        private PaintBufferSource(MultiBufferSource.BufferSource delegate, int rgb, int alpha) { this(delegate, rgb, alpha, null, false); }
        private PaintBufferSource(MultiBufferSource.BufferSource delegate, int rgb, int alpha, float[] flatUv, boolean blockWhite) { this.delegate = delegate; this.rgb = rgb; this.alpha = alpha; this.flatUv = flatUv; this.blockWhite = blockWhite; }
        @Override public VertexConsumer getBuffer(RenderType type) {
            // For white on blocks, solid and cutout layers move to translucent so the reduced
            // alpha of 158 can blend.
            if (blockWhite && (type == RenderType.solid() || type == RenderType.cutout() || type == RenderType.cutoutMipped())) type = RenderType.translucent();
            // Each call wraps a new tint consumer around the delegate's buffer for that type.
            return new PaintTintConsumer(delegate.getBuffer(type), rgb, alpha, flatUv, blockWhite);
        }
        /**
         * Ends every open batch on the paint source, fixed glint buffers included.
         */
        private void flush() { delegate.endBatch(); }
    }

    /**
     * Multiplies each vertex colour by the paint tint, caps its alpha, and can swap in the flat
     * texel UV.
     */
    private static final class PaintTintConsumer implements VertexConsumer {
        private final VertexConsumer delegate; private final int r, g, b, a; private final float[] flatUv;
        private PaintTintConsumer(VertexConsumer delegate, int rgb, int alpha, float[] flatUv, boolean blockWhite) {
            this.delegate = delegate;
            this.flatUv = flatUv;
            if (isWhite(rgb)) {
                // White keeps full vertex colour; on blocks its coverage is reduced to WHITE_COVER.
                r = g = b = 255;
                a = blockWhite ? Math.round(255 * WHITE_COVER) : 255;
            } else {
                // Vertex tint is the square root of each paint channel.
                r = (int) Math.round(Math.sqrt((((rgb >> 16) & 255) / 255.0)) * 255);
                g = (int) Math.round(Math.sqrt((((rgb >> 8) & 255) / 255.0)) * 255);
                b = (int) Math.round(Math.sqrt(((rgb & 255) / 255.0)) * 255);
                a = (int) Math.round(Math.sqrt((Math.max(0, Math.min(255, alpha)) / 255.0)) * 255);
            }
        }
        @Override public VertexConsumer addVertex(float x, float y, float z) { delegate.addVertex(x, y, z); return this; }
        /**
         * Integer scaling: an incoming 200 with tint 128 gives 200 × 128 / 255 = 100. Alpha keeps
         * the lower of the vertex value and the cap.
         */
        @Override public VertexConsumer setColor(int red, int green, int blue, int alpha) { delegate.setColor(red * r / 255, green * g / 255, blue * b / 255, Math.min(alpha, a)); return this; }
        /**
         * With a flat texel, every vertex samples the same UV, so the texture reads as one flat
         * colour.
         */
        @Override public VertexConsumer setUv(float u, float v) { if (flatUv != null) delegate.setUv(flatUv[0], flatUv[1]); else delegate.setUv(u, v); return this; }
        /**
         * Overlay, light and normal pass through untouched.
         */
        @Override public VertexConsumer setUv1(int u, int v) { delegate.setUv1(u, v); return this; }
        @Override public VertexConsumer setUv2(int u, int v) { delegate.setUv2(u, v); return this; }
        @Override public VertexConsumer setNormal(float x, float y, float z) { delegate.setNormal(x, y, z); return this; }
    }
}
