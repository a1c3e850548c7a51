// Stand-in for Minecraft 1.21.1's Shapes: building shapes and their union and difference as disjoint boxes.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    private Shapes() {}

    public static VoxelShape empty() { return EMPTY; }
    public static VoxelShape block() { return BLOCK; }

    public static VoxelShape box(double x0, double y0, double z0, double x1, double y1, double z1) {
        return x0 >= x1 || y0 >= y1 || z0 >= z1 ? EMPTY : new VoxelShape(List.of(new AABB(x0, y0, z0, x1, y1, z1)));
    }

    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        VoxelShape out = first;
        for (VoxelShape s : others) out = join(out, s, BooleanOp.OR);
        return out;
    }

    public static VoxelShape join(VoxelShape a, VoxelShape b, BooleanOp op) {
        if (op == BooleanOp.ONLY_FIRST) return new VoxelShape(subtract(a.boxes, b.boxes));
        if (a.isEmpty()) return b;
        List<AABB> out = new ArrayList<>(a.boxes);
        out.addAll(subtract(b.boxes, a.boxes));
        return new VoxelShape(out);
    }

    /** The parts of the boxes in from that lie outside every box in cut, as disjoint boxes. */
    static List<AABB> subtract(List<AABB> from, List<AABB> cut) {
        List<AABB> pieces = new ArrayList<>(from);
        for (AABB c : cut) {
            List<AABB> next = new ArrayList<>(pieces.size());
            for (AABB p : pieces) {
                if (!p.intersects(c)) {
                    next.add(p);
                    continue;
                }
                // Slice off the parts of p beyond c on each axis; what is left lies inside c.
                double x0 = p.minX, x1 = p.maxX, y0 = p.minY, y1 = p.maxY;
                if (p.minX < c.minX) { next.add(new AABB(p.minX, p.minY, p.minZ, c.minX, p.maxY, p.maxZ)); x0 = c.minX; }
                if (p.maxX > c.maxX) { next.add(new AABB(c.maxX, p.minY, p.minZ, p.maxX, p.maxY, p.maxZ)); x1 = c.maxX; }
                if (p.minY < c.minY) { next.add(new AABB(x0, p.minY, p.minZ, x1, c.minY, p.maxZ)); y0 = c.minY; }
                if (p.maxY > c.maxY) { next.add(new AABB(x0, c.maxY, p.minZ, x1, p.maxY, p.maxZ)); y1 = c.maxY; }
                if (p.minZ < c.minZ) next.add(new AABB(x0, y0, p.minZ, x1, y1, c.minZ));
                if (p.maxZ > c.maxZ) next.add(new AABB(x0, y0, c.maxZ, x1, y1, p.maxZ));
            }
            pieces = next;
        }
        return pieces;
    }

    /** The single box covering a and b when they share a whole face, else null. */
    static AABB mergeable(AABB a, AABB b) {
        boolean sameX = a.minX == b.minX && a.maxX == b.maxX, sameY = a.minY == b.minY && a.maxY == b.maxY, sameZ = a.minZ == b.minZ && a.maxZ == b.maxZ;
        if (sameY && sameZ && (a.maxX == b.minX || b.maxX == a.minX)
                || sameX && sameZ && (a.maxY == b.minY || b.maxY == a.minY)
                || sameX && sameY && (a.maxZ == b.minZ || b.maxZ == a.minZ)) {
            return new AABB(Math.min(a.minX, b.minX), Math.min(a.minY, b.minY), Math.min(a.minZ, b.minZ),
                    Math.max(a.maxX, b.maxX), Math.max(a.maxY, b.maxY), Math.max(a.maxZ, b.maxZ));
        }
        return null;
    }
}
