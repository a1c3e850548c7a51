/*
 * Handles right-clicks with a held material block and the workshop's network requests, keeping the
 * chosen shape and orientation in the stack's custom data. The workshop opens on the selected
 * hotbar slot. Edits arrive through edit and rotate, which write "shape" and "orient" onto the
 * held stack. A later right-click on a block reads those keys, and placeShape puts down the
 * universal frame block carrying that shape. Every reader and writer goes through getTag, which
 * hands out a copy, so each change ends by setting the custom data again.
 */
package com.zalletec.rangesmisc;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/** Opens the shape workshop and places the selected shape, using one held material block per placement. */
public final class FrameInteraction {

    private FrameInteraction() {
    }

    /**
     * Takes over a main-hand right-click only when the held material has a non-zero shape and the
     * player is not sneaking; otherwise the event is left alone, so sneaking or shape 0 gives
     * normal block placement.
     */
    @SubscribeEvent
    public static void onBlockUse(PlayerInteractEvent.RightClickBlock event) {
        if (event.getHand() != InteractionHand.MAIN_HAND || !FrameMenu.validMaterial(event.getItemStack())) {
            return;
        }

        ItemStack held = event.getItemStack();
        int shape = FrameShapes.valid(getTag(held).getInt("shape"));
        if (event.getEntity().isShiftKeyDown()) {
            return;
        }

        if (shape == 0) {
            return;
        }

        // Cancelling on both sides with SUCCESS stops the held block from being placed the normal
        // way; only the server copy then builds the frame.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (event.getEntity() instanceof ServerPlayer sp) {
            placeShape(sp, event);
        }
    }

    /**
     * Only a server player holding a valid material or the frame item can open the workshop. The
     * selected slot is fixed at opening and written to the buffer, so the client's FrameMenu
     * factory builds its menu with the same locked slot.
     */
    public static void open(Player player) {
        if (!(player instanceof ServerPlayer sp) || !FrameMenu.validMaterial(sp.getMainHandItem()) && !sp.getMainHandItem().is(RangesMisc.FRAME_ITEM.get())) {
            return;
        }
        int slot = sp.getInventory().selected;
        sp.openMenu(new SimpleMenuProvider((id, inv, p) -> new FrameMenu(id, inv, slot),
                        Component.literal("Frame Shape Workshop")),
                buf -> buf.writeVarInt(slot));
    }

    /**
     * Applies an orientation from 0 to 23 to the held material, and only when the message names
     * the currently selected hotbar slot.
     */
    public static void rotate(ServerPlayer sp, Network.FrameRotate message) {
        if (message.slot() < 0 || message.slot() >= 9 || message.slot() != sp.getInventory().selected
                || message.orientation() < 0 || message.orientation() >= 24) {
            return;
        }
        ItemStack held = sp.getMainHandItem();
        if (!FrameMenu.validMaterial(held)) {
            return;
        }
        int shape = FrameShapes.valid(getTag(held).getInt("shape"));
        // Glyph shapes are skipped because placeShape takes their orientation from the clicked
        // face, not from the stored value.
        if (FrameShapes.isGlyph(shape)) {
            return;
        }
        CompoundTag tag = getTag(held);
        tag.putInt("orient", message.orientation());
        held.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        // Marking the inventory changed and broadcasting sends the rewritten stack to the client.
        sp.getInventory().setChanged();
        sp.containerMenu.broadcastChanges();
    }

    /**
     * Accepts a shape choice only from an open, still-valid workshop whose locked slot matches the
     * message, with command 0, a shape below FrameShapes.COUNT and a rotation from 0 to 23;
     * anything else is dropped silently.
     */
    public static void edit(ServerPlayer sp, Network.FrameEdit message) {
        if (!(sp.containerMenu instanceof FrameMenu menu) || !menu.stillValid(sp)
                || message.slot() != menu.hotbarSlot) {
            return;
        }
        ItemStack held = menu.editedStack(sp);
        if (!FrameMenu.validMaterial(held) && !held.is(RangesMisc.FRAME_ITEM.get())) {
            return;
        }

        if (message.command() != 0 || message.shape() < 0
                || message.shape() >= FrameShapes.COUNT || message.rotation() < 0
                || message.rotation() >= 24) {
            return;
        }

        int shape = message.shape();
        int orientation = message.rotation();
        setAppearance(held, shape, orientation);
        sp.getInventory().setChanged();
        menu.broadcastChanges();
        // Shape 0 means plain placement, so it gets its own wording instead of a shape name.
        message(sp, shape == 0
                ? "Standard block placement selected."
                : "Selected " + FrameShapes.name(shape) + "; each placement uses one "
                + held.getHoverName().getString() + ".");
    }

    /**
     * Returns a copy of the custom data, or a new empty tag when there is none. A missing key then
     * reads as 0 through getInt, which is why an untouched stack counts as shape 0. Edits to the
     * result reach the stack only after it is set back.
     */
    public static CompoundTag getTag(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data == null ? new CompoundTag() : data.copyTag();
    }

    /**
     * Rebuilds the item stored under "frame_material" and returns one of it while it is still a
     * valid material, otherwise an empty stack.
     */
    public static ItemStack embeddedMaterial(Player player, ItemStack frames) {
        CompoundTag tag = getTag(frames);
        if (!tag.contains("frame_material")) {
            return ItemStack.EMPTY;
        }
        ItemStack item = ItemStack.parseOptional(player.registryAccess(), tag.getCompound("frame_material"));
        return FrameMenu.validMaterial(item) ? item.copyWithCount(1) : ItemStack.EMPTY;
    }

    /**
     * Overwrites shape and orientation and drops "source" and "frame_material", so any material or
     * source stored by earlier use is cleared.
     */
    private static void setAppearance(ItemStack held, int shape, int orient) {
        CompoundTag tag = getTag(held);
        tag.putInt("shape", shape);
        tag.putInt("orient", orient);
        tag.remove("source");
        tag.remove("frame_material");
        held.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Builds the same placement context as a vanilla block item, so the target is the position the
     * held block would occupy. The frame state for that spot is checked against placement rules,
     * the world border, build permission and entity collision before the world is touched.
     */
    private static void placeShape(ServerPlayer player, PlayerInteractEvent.RightClickBlock event) {
        ItemStack held = player.getMainHandItem();
        if (!FrameMenu.validMaterial(held) || !(held.getItem() instanceof BlockItem item)) {
            return;
        }
        BlockHitResult hit = event.getHitVec();
        BlockPlaceContext context =
                new BlockPlaceContext(player, InteractionHand.MAIN_HAND, held, hit);
        BlockPos pos = context.getClickedPos();
        ServerLevel level = player.serverLevel();
        BlockState proposed =
                RangesMisc.UNIVERSAL_FRAME.get().getStateForPlacement(context);
        if (proposed == null || !context.canPlace() || !level.getWorldBorder().isWithinBounds(pos)
                || !level.mayInteract(player, pos)
                || !level.isUnobstructed(proposed, pos, CollisionContext.of(player))) {
            return;
        }

        CompoundTag tag = getTag(held);
        int shape = FrameShapes.valid(tag.getInt("shape"));
        // floorMod keeps a stored orientation within 0 to 23 even when it is out of range; for
        // example, -1 becomes 23.
        int orient = Math.floorMod(tag.getInt("orient"), 24);
        if (FrameShapes.isGlyph(shape)) {
            // Glyphs face the clicked side, so the hit direction is passed as both arguments.
            orient = FrameShapes.mountOrientation(hit.getDirection(), hit.getDirection());
        }
        // If the block cannot be set, nothing is stored and the held item is not used up.
        if (!level.setBlock(pos, proposed, Block.UPDATE_ALL)) {
            return;
        }
        if (level.getBlockEntity(pos) instanceof MaterialBlocks.MaterialEntity be) {
            be.source = BuiltInRegistries.BLOCK.getKey(item.getBlock()).toString();
            be.shapeId = shape;
            be.orient = orient;
            be.paint = tag.contains("paint") ? tag.getInt("paint") : -1;
            be.paintFaces = FrameFacePaint.read(tag);
            // The one-item copy is taken before the shrink below, so the entity keeps the material
            // even when the last item of the stack is spent.
            be.frameMaterial.setItem(0, held.copyWithCount(1));
            be.refresh();
        }
        // Creative-mode instant building places the frame without spending the material.
        if (!player.getAbilities().instabuild) {
            held.shrink(1);
        }
        player.getInventory().setChanged();
        level.gameEvent(GameEvent.BLOCK_PLACE, pos, GameEvent.Context.of(player, proposed));
    }

    private static void message(ServerPlayer player, String text) {
        player.displayClientMessage(Component.literal(text), true);
    }
}
