/*
 * Draws block entities whose blocks take their look from another block state. The render entry
 * point publishes lighting context, then draw picks a path by the current block: door boxes from
 * its live shape, a frame via FrameShapes, one-way glass with one textured face, or generic
 * material shapes. drawNativeShape handles the generic case. It builds walls, fences and gates
 * from hand-placed cuboids in sixteenths of a block and draws any other block from its outline
 * boxes. All geometry goes through RenderGeometry, whose static lightLevel and lightPos are set by
 * render before drawing and reset afterwards.
 */
package com.zalletec.rangesmisc;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.WallSide;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class MaterialRenderer implements BlockEntityRenderer<MaterialBlocks.MaterialEntity> {
    /**
     * Keeps nothing from the provider context; every call works only from the entity and its block
     * state.
     */
    public MaterialRenderer(BlockEntityRendererProvider.Context ctx) {}

    /** Publishes the entity's level and position to RenderGeometry for lighting while drawing,
     * and clears them afterwards. */
    @Override
    public void render(MaterialBlocks.MaterialEntity be, float partial, PoseStack poses, MultiBufferSource buffers, int light, int overlay) {
        // Without a level there is nothing to light or shape against, so the method returns before
        // the static fields are touched.
        if (be.getLevel() == null) return;
        RenderGeometry.lightLevel = be.getLevel();
        RenderGeometry.lightPos   = be.getBlockPos();
        try {
            draw(be, partial, poses, buffers, light, overlay);
        } finally {
            // Cleared in finally so that an exception inside draw cannot leave a stale level and
            // position behind for later RenderGeometry calls.
            RenderGeometry.lightLevel = null;
            RenderGeometry.lightPos   = null;
        }
    }

    private void draw(MaterialBlocks.MaterialEntity be, float partial, PoseStack poses, MultiBufferSource buffers, int light, int overlay) {
        BlockState current = be.getBlockState();
        BlockState material = be.sourceState();
        // The door, frame and generic paths share one buffer chosen from the material's chunk
        // render type, so the copied block's layer decides how they blend; the glass path asks for
        // its own translucent buffer.
        VertexConsumer vc = buffers.getBuffer(ItemBlockRenderTypes.getChunkRenderType(material));
        if (current.getBlock() instanceof MaterialBlocks.MaterialDoor) {
            // Boxes come from the door's live shape and are already in block units, so the drawn
            // panel follows whatever shape the door reports for its current state.
            VoxelShape doorShape = current.getShape(be.getLevel(), be.getBlockPos());
            for (AABB box : doorShape.toAabbs()) {
                RenderGeometry.box(poses, vc, material, (float) box.minX, (float) box.minY, (float) box.minZ, (float) box.maxX, (float) box.maxY, (float) box.maxZ, be.paint, 0xFF);
            }
            return;
        }
        if (current.getBlock() == RangesMisc.UNIVERSAL_FRAME.get()) {
            // When the first slot of frameMaterial is empty, only the scaffold is drawn, without
            // material, paint or paintFaces; otherwise the shape is textured from material.
            if (be.frameMaterial.getItem(0).isEmpty()) FrameShapes.renderScaffold(be.shapeId, be.orient, poses, vc);
            else FrameShapes.render(be.shapeId, be.orient, material, be.paint, be.paintFaces, poses, vc);
            return;
        }
        if (current.getBlock() == RangesMisc.ONE_WAY_GLASS.get()) {
            // FACING picks the single face that shows the material with paint and 0xFF. The other
            // five use the plain glass sprite, paint -1 and 0xA0. All six are drawn on the full
            // unit cube 0..1 into the translucent buffer.
            Direction textured = current.getValue(MaterialBlocks.MaterialBlock.FACING);
            VertexConsumer glassVc = buffers.getBuffer(RenderType.translucent());
            for (Direction face : Direction.values()) {
                RenderGeometry.face(poses, glassVc, RenderGeometry.sprite(face == textured ? material : Blocks.GLASS.defaultBlockState(), face), face, 0, 0, 0, 1, 1, 1, face == textured ? be.paint : -1, face == textured ? 0xFF : 0xA0);
            }
            return;
        }
        // Blocks outside the material shape set get nothing drawn.
        if (!MaterialBlocks.isMaterialShape(current.getBlock())) return;
        drawNativeShape(current, current.getShape(be.getLevel(), be.getBlockPos()), material, be.paint, poses, vc);
    }

    /**
     * Walls, fences and gates are built from fixed cuboids chosen by their connection properties,
     * and the outline is ignored for them. Any other block is drawn as the boxes of the given
     * outline.
     */
    public static void drawNativeShape(BlockState state, VoxelShape outline, BlockState material, int paint, PoseStack poses, VertexConsumer vertices) {
        if (state.getBlock() instanceof MaterialBlocks.Wall) { wall(state, material, paint, poses, vertices); return; }
        if (state.getBlock() instanceof MaterialBlocks.Fence) { fence(state, material, paint, poses, vertices); return; }
        if (state.getBlock() instanceof MaterialBlocks.Gate) { gate(state, material, paint, poses, vertices); return; }
        for (AABB box : outline.toAabbs()) {
            RenderGeometry.box(poses, vertices, material, (float) box.minX, (float) box.minY, (float) box.minZ, (float) box.maxX, (float) box.maxY, (float) box.maxZ, paint, 0xFF);
        }
    }

    /**
     * Takes coordinates in sixteenths of a block and divides by 16, so 4..12 becomes 0.25..0.75 in
     * block space.
     */
    private static void cuboid(PoseStack pose, VertexConsumer buffer, BlockState material, int paint,
                               float x0, float y0, float z0, float x1, float y1, float z1) {
        RenderGeometry.box(pose, buffer, material, x0 / 16, y0 / 16, z0 / 16, x1 / 16, y1 / 16, z1 / 16, paint, 0xFF);
    }

    /**
     * Draws one arm from the block centre to one edge, spanning 5..11 across. northSouth picks the
     * z axis, and negative picks the 0..8 half. Tall sides reach height 16, low ones 14, and NONE
     * draws nothing.
     */
    private static void wallSide(WallSide side, boolean northSouth, boolean negative, BlockState material, int paint, PoseStack pose, VertexConsumer buffer) {
        if (side == WallSide.NONE) return;
        int y = side == WallSide.TALL ? 16 : 14;
        if (northSouth) {
            if (negative) cuboid(pose, buffer, material, paint, 5, 0, 0, 11, y, 8);
            else cuboid(pose, buffer, material, paint, 5, 0, 8, 11, y, 16);
        } else {
            if (negative) cuboid(pose, buffer, material, paint, 0, 0, 5, 8, y, 11);
            else cuboid(pose, buffer, material, paint, 8, 0, 5, 16, y, 11);
        }
    }

    private static void wall(BlockState state, BlockState material, int paint, PoseStack pose, VertexConsumer buffer) {
        // The 8-wide centre post appears only when UP is true; otherwise the arms alone make the
        // wall.
        if (state.getValue(BlockStateProperties.UP)) cuboid(pose, buffer, material, paint, 4, 0, 4, 12, 16, 12);
        wallSide(state.getValue(BlockStateProperties.NORTH_WALL), true, true, material, paint, pose, buffer);
        wallSide(state.getValue(BlockStateProperties.SOUTH_WALL), true, false, material, paint, pose, buffer);
        wallSide(state.getValue(BlockStateProperties.WEST_WALL), false, true, material, paint, pose, buffer);
        wallSide(state.getValue(BlockStateProperties.EAST_WALL), false, false, material, paint, pose, buffer);
    }

    /**
     * Each connection adds two 2-wide rails, at heights 6..9 and 12..15, across the half of the
     * block toward that side.
     */
    private static void fenceRails(boolean exists, boolean northSouth, boolean negative, BlockState material, int paint, PoseStack pose, VertexConsumer buffer) {
        if (!exists) return;
        if (northSouth) {
            float z0 = negative ? 0 : 8, z1 = negative ? 8 : 16;
            cuboid(pose, buffer, material, paint, 7, 6, z0, 9, 9, z1);
            cuboid(pose, buffer, material, paint, 7, 12, z0, 9, 15, z1);
        } else {
            float x0 = negative ? 0 : 8, x1 = negative ? 8 : 16;
            cuboid(pose, buffer, material, paint, x0, 6, 7, x1, 9, 9);
            cuboid(pose, buffer, material, paint, x0, 12, 7, x1, 15, 9);
        }
    }

    private static void fence(BlockState state, BlockState material, int paint, PoseStack pose, VertexConsumer buffer) {
        // The 4-wide post is drawn whatever the connections are.
        cuboid(pose, buffer, material, paint, 6, 0, 6, 10, 16, 10);
        fenceRails(state.getValue(BlockStateProperties.NORTH), true, true, material, paint, pose, buffer);
        fenceRails(state.getValue(BlockStateProperties.SOUTH), true, false, material, paint, pose, buffer);
        fenceRails(state.getValue(BlockStateProperties.WEST), false, true, material, paint, pose, buffer);
        fenceRails(state.getValue(BlockStateProperties.EAST), false, false, material, paint, pose, buffer);
    }

    private static void gate(BlockState state, BlockState material, int paint, PoseStack pose, VertexConsumer buffer) {
        Direction facing = state.getValue(HorizontalDirectionalBlock.FACING);
        boolean open = state.getValue(BlockStateProperties.OPEN);
        boolean inWall = state.getValue(BlockStateProperties.IN_WALL);
        // In a wall every box drops by 3 sixteenths; for example, the post's 5..16 becomes 2..13.
        float dy = inWall ? -3 : 0;
        // Boxes are given for a south-facing gate and rotated by gateBox.
        if (!open) {
            // Closed: posts at both edges, two middle uprights and two rails on each side, all in
            // the z band 7..9.
            gateBox(pose, buffer, material, paint, facing, 0, 5 + dy, 7, 2, 16 + dy, 9);
            gateBox(pose, buffer, material, paint, facing, 14, 5 + dy, 7, 16, 16 + dy, 9);
            gateBox(pose, buffer, material, paint, facing, 6, 6 + dy, 7, 8, 15 + dy, 9);
            gateBox(pose, buffer, material, paint, facing, 8, 6 + dy, 7, 10, 15 + dy, 9);
            gateBox(pose, buffer, material, paint, facing, 2, 6 + dy, 7, 6, 9 + dy, 9);
            gateBox(pose, buffer, material, paint, facing, 2, 12 + dy, 7, 6, 15 + dy, 9);
            gateBox(pose, buffer, material, paint, facing, 10, 6 + dy, 7, 14, 9 + dy, 9);
            gateBox(pose, buffer, material, paint, facing, 10, 12 + dy, 7, 14, 15 + dy, 9);
        } else {
            // Open: the posts stay, and the boards turn to run along z from 9 to 15 beside each
            // post.
            gateBox(pose, buffer, material, paint, facing, 0, 5 + dy, 7, 2, 16 + dy, 9);
            gateBox(pose, buffer, material, paint, facing, 14, 5 + dy, 7, 16, 16 + dy, 9);
            gateBox(pose, buffer, material, paint, facing, 0, 6 + dy, 13, 2, 15 + dy, 15);
            gateBox(pose, buffer, material, paint, facing, 14, 6 + dy, 13, 16, 15 + dy, 15);
            gateBox(pose, buffer, material, paint, facing, 0, 6 + dy, 9, 2, 9 + dy, 13);
            gateBox(pose, buffer, material, paint, facing, 0, 12 + dy, 9, 2, 15 + dy, 13);
            gateBox(pose, buffer, material, paint, facing, 14, 6 + dy, 9, 16, 9 + dy, 13);
            gateBox(pose, buffer, material, paint, facing, 14, 12 + dy, 9, 16, 15 + dy, 13);
        }
    }

    private static void gateBox(PoseStack pose, VertexConsumer buffer, BlockState material, int paint,
                                Direction facing, float x0, float y0, float z0, float x1, float y1, float z1) {
        // Rotation swaps min and max through 16 - value, so each result stays ordered. For
        // example, the post at x 0..2, z 7..9 becomes x 7..9, z 14..16 for WEST and x 7..9, z 0..2
        // for EAST. Y never changes, and facings outside the three cases keep the box as given.
        float rx0 = x0, rz0 = z0, rx1 = x1, rz1 = z1;
        switch (facing) {
            // SOUTH is identity; the other facings rotate the box around the block centre.
            case WEST -> { rx0 = z0; rx1 = z1; rz0 = 16 - x1; rz1 = 16 - x0; }
            case NORTH -> { rx0 = 16 - x1; rx1 = 16 - x0; rz0 = 16 - z1; rz1 = 16 - z0; }
            case EAST -> { rx0 = 16 - z1; rx1 = 16 - z0; rz0 = x0; rz1 = x1; }
        }
        cuboid(pose, buffer, material, paint, rx0, y0, rz0, rx1, y1, rz1);
    }
}
