/*
 * Client-side drawing for display storage blocks: a block entity renderer that places each stored
 * stack inside the block by kind and facing, and a container screen that paints its slot grid with
 * flat filled rectangles. The renderer moves to the block centre and turns the pose by facing, so
 * every layout is written once in north-facing coordinates. It then hands off to a per-kind layout
 * method, and that method passes each non-empty slot to one of three helpers that push, translate,
 * rotate, scale, draw with the FIXED context and pop. The screen takes its size, slot counts and
 * inventory offset from the menu.
 */
package com.zalletec.rangesmisc;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class DisplayStorageClient {
    private DisplayStorageClient() {}

    public static final class Renderer implements BlockEntityRenderer<DisplayStorage.Entity> {
        /**
         * The context is ignored; items are drawn through the global item renderer instead.
         */
        public Renderer(BlockEntityRendererProvider.Context context) {
        }

        @Override
        public void render(DisplayStorage.Entity entity, float partialTick, PoseStack poses, MultiBufferSource buffers, int light, int overlay) {
            var state = entity.getBlockState();
            // getValue throws if the state lacks FACING, so this renderer may only be bound to
            // blocks that carry that property.
            Direction front = state.getValue(HorizontalDirectionalBlock.FACING);
            int displayLight = displayLight(entity, front, light);
            // Every transform below sits between this push and the pop at the end, so nothing
            // leaks into the next block entity drawn with the same stack.
            poses.pushPose();
            // Moving to the centre makes the turn pivot on the block middle; layout offsets are
            // then measured from the centre, within about -0.5 to 0.5.
            poses.translate(0.5D, 0.5D, 0.5D);
            // North is the authored direction, with the open side toward negative z. For EAST, -90
            // degrees about Y maps a point at (0, -0.40) to (0.40, 0), which is the east face. The
            // default only satisfies the enum, because FACING holds horizontal values.
            float turn = switch (front) {
                case NORTH -> 0.0F;
                case EAST -> -90.0F;
                case SOUTH -> 180.0F;
                case WEST -> 90.0F;
                default -> 0.0F;
            };
            poses.mulPose(Axis.YP.rotationDegrees(turn));
            // A kind without a case here draws nothing.
            switch (entity.kind()) {
                case SHELF -> renderShelf(entity, poses, buffers, displayLight, overlay);
                case BOOKSHELF -> renderBooks(entity, poses, buffers, displayLight, overlay);
                case POTION_SHELF -> renderPotions(entity, poses, buffers, displayLight, overlay);
                case PLATE -> renderPlate(entity, poses, buffers, displayLight, overlay);
                case FLAT_DISPLAY -> renderFlat(entity, poses, buffers, displayLight, overlay);
                case ITEM_STAND -> renderStand(entity, poses, buffers, displayLight, overlay);
                case WEAPON_RACK -> renderWeaponRack(entity, poses, buffers, displayLight, overlay);
                case TOOL_RACK -> renderToolRack(entity, poses, buffers, displayLight, overlay);
                case ITEM_RACK -> renderItemRack(entity, poses, buffers, displayLight, overlay);
            }
            poses.popPose();
        }

        // Uses the brightest block and sky light found around the open side, so items are not drawn dark inside the block.
        private static int displayLight(DisplayStorage.Entity entity, Direction front, int fallback) {
            Level level = entity.getLevel();
            // Without a level there is nothing to sample, so the packed light the dispatcher
            // passed in is used.
            if (level == null) {
                return fallback;
            }
            BlockPos origin = entity.getBlockPos();
            int block = 0;
            int sky = 0;
            ArrayList<BlockPos> samples = new ArrayList<>();
            switch (entity.kind()) {
                // Plates, flat displays and stands expose their top, so two blocks above plus the
                // front and the block above it are sampled.
                case PLATE, FLAT_DISPLAY, ITEM_STAND -> {
                    samples.add(origin.above());
                    samples.add(origin.above(2));
                    samples.add(origin.relative(front));
                    samples.add(origin.relative(front).above());
                }
                default -> {
                    // Wall-style kinds sample the cell in front of the open face, its four
                    // neighbours across that face, and the block directly above.
                    BlockPos faceOpen = origin.relative(front);
                    samples.add(faceOpen);
                    samples.add(faceOpen.above());
                    samples.add(faceOpen.below());
                    samples.add(faceOpen.relative(front.getClockWise()));
                    samples.add(faceOpen.relative(front.getCounterClockWise()));
                    samples.add(origin.above());
                }
            }
            // Block and sky light are maxed separately, so they may come from different positions;
            // block 12 from the front cell and sky 15 from above pack as 12 and 15.
            for (BlockPos sample : samples) {
                block = Math.max(block, level.getBrightness(LightLayer.BLOCK, sample));
                sky = Math.max(sky, level.getBrightness(LightLayer.SKY, sample));
            }
            return LightTexture.pack(block, sky);
        }

        private static void renderShelf(DisplayStorage.Entity entity, PoseStack poses, MultiBufferSource buffers, int light, int overlay) {
            // Slots 0 and 1 form the upper row and slots 2 and 3 the lower, all 0.40 toward the
            // open side.
            double[][] positions = {{0.24D, 0.24D, -0.40D}, {-0.24D, 0.24D, -0.40D}, {0.24D, -0.24D, -0.40D}, {-0.24D, -0.24D, -0.40D}};
            for (int i = 0; i < positions.length; i++) {
                ItemStack stack = entity.getItem(i);
                if (!stack.isEmpty()) {
                    renderFixed(stack, positions[i][0], positions[i][1], positions[i][2], 0.34F, 0.0F, poses, buffers, light, overlay, entity, i);
                }
            }
        }

        private static void renderBooks(DisplayStorage.Entity entity, PoseStack poses, MultiBufferSource buffers, int light, int overlay) {
            double[] xs = {0.31D, 0.105D, -0.105D, -0.31D};
            double[] ys = {0.285D, 0.0D, -0.285D};
            // Twelve slots fill a 4 by 3 grid row by row; slot 6 gives row 1 and column 2, so x =
            // -0.105 and y = 0.0.
            for (int i = 0; i < 12; i++) {
                ItemStack stack = entity.getItem(i);
                if (!stack.isEmpty()) {
                    int row = i / 4;
                    int col = i % 4;
                    renderFixed(stack, xs[col], ys[row], -0.40D, 0.25F, 0.0F, poses, buffers, light, overlay, entity, i);
                }
            }
        }

        /**
         * Same grid as the bookshelf, drawn slightly larger at 0.26.
         */
        private static void renderPotions(DisplayStorage.Entity entity, PoseStack poses, MultiBufferSource buffers, int light, int overlay) {
            double[] xs = {0.31D, 0.105D, -0.105D, -0.31D};
            double[] ys = {0.285D, 0.0D, -0.285D};
            for (int i = 0; i < 12; i++) {
                ItemStack stack = entity.getItem(i);
                if (!stack.isEmpty()) {
                    int row = i / 4;
                    int col = i % 4;
                    renderFixed(stack, xs[col], ys[row], -0.40D, 0.26F, 0.0F, poses, buffers, light, overlay, entity, i);
                }
            }
        }

        private static void renderPlate(DisplayStorage.Entity entity, PoseStack poses, MultiBufferSource buffers, int light, int overlay) {
            // Two items sit toward the front and one toward the back, all at one low height so
            // they rest on the plate.
            double[][] positions = {{-0.19D, -0.31D, -0.16D}, {0.19D, -0.31D, -0.16D}, {0.0D, -0.31D, 0.18D}};
            for (int i = 0; i < positions.length; i++) {
                ItemStack stack = entity.getItem(i);
                if (!stack.isEmpty()) {
                    // The rotation value counts 45-degree steps, so 3 spins the item 135 degrees
                    // about the vertical.
                    renderFlatItem(stack, positions[i][0], positions[i][1], positions[i][2], 0.27F, entity.rotation(i) * 45.0F, poses, buffers, light, overlay, entity, i);
                }
            }
        }

        private static void renderFlat(DisplayStorage.Entity entity, PoseStack poses, MultiBufferSource buffers, int light, int overlay) {
            double[] xs = {-0.28D, 0.0D, 0.28D};
            for (int i = 0; i < xs.length; i++) {
                ItemStack stack = entity.getItem(i);
                if (!stack.isEmpty()) {
                    // Three items in a row across the width, lying near the block floor at y
                    // -0.43.
                    renderFlatItem(stack, xs[i], -0.43D, 0.0D, 0.31F, entity.rotation(i) * 45.0F, poses, buffers, light, overlay, entity, i);
                }
            }
        }

        private static void renderStand(DisplayStorage.Entity entity, PoseStack poses, MultiBufferSource buffers, int light, int overlay) {
            ItemStack stack = entity.getItem(0);
            if (!stack.isEmpty()) {
                // The single stand slot is drawn upright and large, turned about the vertical in
                // 45-degree steps.
                renderFixed(stack, 0.0D, 0.05D, -0.02D, 0.48F, entity.rotation(0) * 45.0F, poses, buffers, light, overlay, entity, 0);
            }
        }

        private static void renderWeaponRack(DisplayStorage.Entity entity, PoseStack poses, MultiBufferSource buffers, int light, int overlay) {
            // Three upright items spaced 0.30 apart, placed 0.20 behind the centre, away from the
            // open side.
            double[] xs = {0.30D, 0.0D, -0.30D};
            for (int i = 0; i < xs.length; i++) {
                ItemStack stack = entity.getItem(i);
                if (!stack.isEmpty()) {
                    // Wall items turn about the z axis, so they rotate in the plane of the wall
                    // rather than about the vertical.
                    renderWallItem(stack, xs[i], 0.0D, 0.20D, 0.60F, entity.rotation(i) * 45.0F, poses, buffers, light, overlay, entity, i);
                }
            }
        }

        private static void renderToolRack(DisplayStorage.Entity entity, PoseStack poses, MultiBufferSource buffers, int light, int overlay) {
            double[] xs = {0.34D, 0.115D, -0.115D, -0.34D};
            for (int i = 0; i < xs.length; i++) {
                ItemStack stack = entity.getItem(i);
                if (!stack.isEmpty()) {
                    renderWallItem(stack, xs[i], -0.02D, 0.20D, 0.46F, entity.rotation(i) * 45.0F, poses, buffers, light, overlay, entity, i);
                }
            }
        }

        private static void renderItemRack(DisplayStorage.Entity entity, PoseStack poses, MultiBufferSource buffers, int light, int overlay) {
            // Same four positions and scale as the tool rack.
            double[] xs = {0.34D, 0.115D, -0.115D, -0.34D};
            for (int i = 0; i < xs.length; i++) {
                ItemStack stack = entity.getItem(i);
                if (!stack.isEmpty()) {
                    renderWallItem(stack, xs[i], -0.02D, 0.20D, 0.46F, entity.rotation(i) * 45.0F, poses, buffers, light, overlay, entity, i);
                }
            }
        }

        /**
         * Translating first and rotating after makes each item spin and scale about its own
         * position, not the block centre. The slot index is the seed handed to renderStatic, so
         * each slot keeps its own seed.
         */
        private static void renderWallItem(ItemStack stack, double x, double y, double z, float scale, float zRotation, PoseStack poses, MultiBufferSource buffers, int light, int overlay, DisplayStorage.Entity entity, int seed) {
            poses.pushPose();
            poses.translate(x, y, z);
            poses.mulPose(Axis.ZP.rotationDegrees(zRotation));
            poses.scale(scale, scale, scale);
            Minecraft.getInstance().getItemRenderer().renderStatic(stack, ItemDisplayContext.FIXED, light, overlay, poses, buffers, entity.getLevel(), seed);
            poses.popPose();
        }

        private static void renderFlatItem(ItemStack stack, double x, double y, double z, float scale, float yRotation, PoseStack poses, MultiBufferSource buffers, int light, int overlay, DisplayStorage.Entity entity, int seed) {
            poses.pushPose();
            poses.translate(x, y, z);
            poses.mulPose(Axis.YP.rotationDegrees(yRotation));
            // The pose applies the X turn to the item first, tipping it flat, and then the Y turn
            // spins the lying item about the vertical.
            poses.mulPose(Axis.XP.rotationDegrees(90.0F));
            poses.scale(scale, scale, scale);
            Minecraft.getInstance().getItemRenderer().renderStatic(stack, ItemDisplayContext.FIXED, light, overlay, poses, buffers, entity.getLevel(), seed);
            poses.popPose();
        }

        /**
         * Draws the item upright, with yaw as its only turn.
         */
        private static void renderFixed(ItemStack stack, double x, double y, double z, float scale, float yRotation, PoseStack poses, MultiBufferSource buffers, int light, int overlay, DisplayStorage.Entity entity, int seed) {
            poses.pushPose();
            poses.translate(x, y, z);
            poses.mulPose(Axis.YP.rotationDegrees(yRotation));
            poses.scale(scale, scale, scale);
            Minecraft.getInstance().getItemRenderer().renderStatic(stack, ItemDisplayContext.FIXED, light, overlay, poses, buffers, entity.getLevel(), seed);
            poses.popPose();
        }
    }

    public static final class Screen extends AbstractContainerScreen<DisplayStorage.Menu> {
        public Screen(DisplayStorage.Menu menu, Inventory inventory, Component title) {
            super(menu, inventory, title);
            int rows = menu.displayRows();
            this.imageWidth = 176;
            // Bookshelf and potion shelf use the tallest panel, 202; other kinds are 184 with two
            // or more rows and 166 otherwise.
            this.imageHeight = (menu.displayKind() == DisplayStorage.Kind.BOOKSHELF || menu.displayKind() == DisplayStorage.Kind.POTION_SHELF) ? 202 : rows >= 2 ? 184 : 166;
            // The label sits 10 pixels above the first row of player slots.
            this.inventoryLabelY = menu.inventoryY() - 10;
        }

        @Override
        protected void renderBg(GuiGraphics g, float partial, int mouseX, int mouseY) {
            int x = leftPos;
            int y = topPos;
            // A dark outer panel is painted first, then a lighter fill inset by 3 pixels on every
            // side, leaving a border.
            g.fill(x, y, x + imageWidth, y + imageHeight, 0xff20242b);
            g.fill(x + 3, y + 3, x + imageWidth - 3, y + imageHeight - 3, 0xff343a43);
            int displaySlots = menu.displaySlots();
            int columns = menu.displayColumns();
            int rows = menu.displayRows();
            int displayWidth = columns * 18;
            // 88 is half the 176 width, which centres the grid; 4 columns give width 72 and start
            // at x 52.
            int startX = 88 - displayWidth / 2;
            int startY = 18;
            for (int i = 0; i < displaySlots; i++) {
                // Slot i goes to column i % columns and row i / columns, so displayColumns must be
                // positive whenever there are display slots.
                slot(g, x + startX + (i % columns) * 18, y + startY + (i / columns) * 18);
            }
            int invY = menu.inventoryY();
            // The three main inventory rows start at invY, and the hotbar sits 58 below it, which
            // is the 54 of three rows plus a 4-pixel gap.
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 9; col++) {
                    slot(g, x + 8 + col * 18, y + invY + row * 18);
                }
            }
            for (int col = 0; col < 9; col++) {
                slot(g, x + 8 + col * 18, y + invY + 58);
            }
        }

        private static void slot(GuiGraphics g, int x, int y) {
            // An 18 by 18 dark frame goes behind a 16 by 16 face whose corner matches the item
            // position at x and y.
            g.fill(x - 1, y - 1, x + 17, y + 17, 0xff171a1f);
            g.fill(x, y, x + 16, y + 16, 0xff606975);
        }

        @Override
        protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
            // The title is drawn without a shadow in coordinates relative to the panel corner. The
            // inventory caption is a literal string, not a translated component.
            g.drawString(font, title, 8, 6, 0xffffffff, false);
            g.drawString(font, "Inventory", 8, inventoryLabelY, 0xffdddddd, false);
        }

        @Override
        public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
            // super.render draws the background first and the tooltip comes last, so the tooltip
            // stays above slots and items.
            super.render(g, mouseX, mouseY, partial);
            renderTooltip(g, mouseX, mouseY);
        }
    }
}
