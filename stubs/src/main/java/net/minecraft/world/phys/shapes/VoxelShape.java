// Stand-in for Minecraft 1.21.1's VoxelShape: a block-local shape kept as a list of non-overlapping boxes.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class VoxelShape {
    final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = boxes; }

    public boolean isEmpty() { return boxes.isEmpty(); }

    /** The boxes of the shape; they never overlap. */
    public List<AABB> toAabbs() { return new ArrayList<>(boxes); }

    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        double x0 = 1e9, y0 = 1e9, z0 = 1e9, x1 = -1e9, y1 = -1e9, z1 = -1e9;
        for (AABB b : boxes) {
            x0 = Math.min(x0, b.minX); y0 = Math.min(y0, b.minY); z0 = Math.min(z0, b.minZ);
            x1 = Math.max(x1, b.maxX); y1 = Math.max(y1, b.maxY); z1 = Math.max(z1, b.maxZ);
        }
        return new AABB(x0, y0, z0, x1, y1, z1);
    }

    public double min(Direction.Axis axis) { return boxes.isEmpty() ? Double.POSITIVE_INFINITY : bounds().min(axis); }
    public double max(Direction.Axis axis) { return boxes.isEmpty() ? Double.NEGATIVE_INFINITY : bounds().max(axis); }

    /**
     * Unlike Minecraft, which returns an inside hit at the start point (with the face opposite the
     * ray direction) when that point lies in the shape, this stub always reports where the segment
     * enters a box. It marks the hit inside only when the start lies in that box.
     */
    public VoxelShape move(double dx, double dy, double dz) {
        List<AABB> out = new ArrayList<>(boxes.size());
        for (AABB b : boxes) out.add(b.move(dx, dy, dz));
        return new VoxelShape(out);
    }

    /** Joins boxes that share a whole face, until none do. */
    public VoxelShape optimize() {
        List<AABB> list = new ArrayList<>(boxes);
        boolean merged = true;
        while (merged) {
            merged = false;
            outer:
            for (int i = 0; i < list.size(); i++) {
                for (int j = i + 1; j < list.size(); j++) {
                    AABB m = Shapes.mergeable(list.get(i), list.get(j));
                    if (m != null) {
                        list.set(i, m);
                        list.remove(j);
                        merged = true;
                        break outer;
                    }
                }
            }
        }
        return new VoxelShape(list);
    }

    /** The first hit of the segment from→to on this shape placed at pos, or null. */
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        double best = 2;
        AABB hitBox = null;
        for (AABB b : boxes) {
            AABB w = b.move(pos);
            var at = w.clip(from, to);
            if (at.isPresent()) {
                double t = at.get().distanceToSqr(from);
                if (t < best || hitBox == null) {
                    best = t;
                    hitBox = w;
                }
            }
        }
        if (hitBox == null) return null;
        Vec3 at = hitBox.clip(from, to).get();
        Vec3 dir = to.subtract(from);
        Direction face = Direction.getNearest((float) -dir.x, (float) -dir.y, (float) -dir.z);
        double gap = Double.MAX_VALUE;
        for (Direction f : Direction.values()) {
            double plane = f.getAxisDirection() == Direction.AxisDirection.POSITIVE ? hitBox.max(f.getAxis()) : hitBox.min(f.getAxis());
            double g = Math.abs(f.getAxis().choose(at.x, at.y, at.z) - plane);
            if (g < gap - 1e-9 && f.getStepX() * dir.x + f.getStepY() * dir.y + f.getStepZ() * dir.z <= 0) {
                gap = g;
                face = f;
            }
        }
        return new BlockHitResult(at, face, pos, hitBox.contains(from));
    }
}
