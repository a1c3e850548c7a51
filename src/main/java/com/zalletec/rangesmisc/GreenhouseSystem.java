/*
 * Decides whether a crop counts as inside a greenhouse. There must be sky-lit greenhouse glass
 * straight above it, and a flood fill from the crop must stay enclosed by glass, doors and wall
 * blocks, within 64 blocks on each axis and 65536 positions. isValid answers from a per-level
 * cache of recent results, otherwise running scan, which judges the boundary blocks it meets with
 * findDirectRoof, roofHasOpenSky and isGroundedWall. A successful scan caches its result for every
 * filled position, so other crops in the same enclosure reuse it.
 */
package com.zalletec.rangesmisc;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.piston.PistonHeadBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Checks that a crop sits in a closed greenhouse whose glass roof sees the sky; results are cached briefly. */
public final class GreenhouseSystem {
    private static final ResourceLocation GREENHOUSE_GLASS_ID = ResourceLocation.fromNamespaceAndPath(
            "rangesmisc", "greenhouse_glass");
    public static final TagKey<Block> WALL_BLOCKS = TagKey.create(Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("rangesmisc", "greenhouse_wall_blocks"));

    private static final int MAX_DISTANCE = 64;
    private static final int MAX_INTERIOR_BLOCKS = 65536;
    private static final int MAX_DIRECT_ROOF_HEIGHT = 48;
    private static final int CACHE_TICKS = 20;
    private static final int MAX_CACHE_ENTRIES = 131_072;
    /**
     * One cache per level, keyed weakly so a level no longer referenced can be dropped; all
     * access, including to the inner maps, happens while holding this map's lock.
     */
    private static final Map<Level, LevelCache> CACHE = Collections.synchronizedMap(new WeakHashMap<>());

    private GreenhouseSystem() {
    }

    public static boolean isValid(Level level, BlockPos cropPos) {
        if (level == null || cropPos == null || !isBuildHeight(level, cropPos.getY())) {
            return false;
        }

        long now = level.getGameTime();
        long key = cropPos.asLong();
        LevelCache levelCache;
        synchronized (CACHE) {
            levelCache = CACHE.computeIfAbsent(level, ignored -> new LevelCache());
            CacheEntry cached = levelCache.entries.get(key);
            // An entry stays usable through expiresAt inclusive, so a result computed at tick 100
            // is reused through tick 120.
            // A valid entry may come from a neighbour's scan, so the crop's own roof is still checked.
            if (cached != null && cached.expiresAt >= now && (!cached.valid || findDirectRoof(level, cropPos) != null)) {
                return cached.valid;
            }
        }

        // The scan runs outside the lock, so two callers may scan the same crop at once; the later
        // write replaces the earlier entry.
        ScanResult result = scan(level, cropPos);
        CacheEntry entry = new CacheEntry(result.valid, now + CACHE_TICKS);
        synchronized (CACHE) {
            // Past 131072 entries the whole level cache is emptied, rather than old entries being
            // evicted one by one.
            if (levelCache.entries.size() > MAX_CACHE_ENTRIES) {
                levelCache.entries.clear();
            }
            if (result.valid) {
                // A valid result is stored for every filled position, since they share one
                // enclosure; an invalid one is stored only for the crop, because the fill may have
                // stopped early.
                for (long visited : result.visited) {
                    levelCache.entries.put(visited, entry);
                }
            } else {
                levelCache.entries.put(key, entry);
            }
        }
        return result.valid;
    }

    private static ScanResult scan(Level level, BlockPos cropPos) {
        BlockPos directRoof = findDirectRoof(level, cropPos);
        if (directRoof == null) {
            return ScanResult.invalid();
        }

        int floorY = cropPos.getY();
        Queue<BlockPos> queue = new ArrayDeque<>();
        Set<Long> visited = new HashSet<>();
        queue.add(cropPos.immutable());
        while (!queue.isEmpty()) {
            BlockPos current = queue.remove();
            long packed = current.asLong();
            if (!visited.add(packed)) {
                continue;
            }
            // The count is checked after adding, so the 65537th distinct position ends the scan as
            // invalid, as does any position more than 64 blocks from the crop on some axis.
            if (visited.size() > MAX_INTERIOR_BLOCKS || outsideScanBounds(cropPos, current)) {
                return new ScanResult(false, visited);
            }

            for (Direction direction : Direction.values()) {
                if (direction == Direction.DOWN && current.getY() == floorY) {
                    /* The scan never goes below the crop's floor layer. */
                    continue;
                }
                BlockPos next = current.relative(direction);
                // Reaching the build limit or the edge of the box means the space is not closed.
                if (!isBuildHeight(level, next.getY()) || outsideScanBounds(cropPos, next)) {
                    return new ScanResult(false, visited);
                }
                BlockState state = level.getBlockState(next);
                if (isGreenhouseGlass(state)) {
                    /* Roof glass must have open sky above it. */
                    if (direction == Direction.UP && !roofHasOpenSky(level, next)) {
                        return new ScanResult(false, visited);
                    }
                    /* Side glass on the floor layer must stand on a sturdy foundation. */
                    if (direction.getAxis().isHorizontal() && next.getY() == floorY
                            && !isGroundedWall(level, next)) {
                        return new ScanResult(false, visited);
                    }
                    continue;
                }
                if (state.getBlock() instanceof DoorBlock) {
                    /* Doors only count as side walls, and must be grounded on the floor layer. */
                    if (!direction.getAxis().isHorizontal()) {
                        return new ScanResult(false, visited);
                    }
                    if (next.getY() == floorY && !isGroundedWall(level, next)) {
                        return new ScanResult(false, visited);
                    }
                    continue;
                }
                // A wall block met from above or below is not a boundary; it falls through and is
                // filled like open space.
                if (isWallBlock(state) && direction.getAxis().isHorizontal()) {
                    /* Other wall blocks close the sides when grounded on the floor layer. */
                    if (next.getY() == floorY && !isGroundedWall(level, next)) {
                        return new ScanResult(false, visited);
                    }
                    continue;
                }
                // Any other block, solid or not, is treated as interior and joins the fill.
                long nextPacked = next.asLong();
                if (!visited.contains(nextPacked)) {
                    queue.add(next.immutable());
                }
            }
        }
        return new ScanResult(true, visited);
    }

    /**
     * Walks up at most 48 blocks; the first greenhouse glass decides the result, and a door or any
     * block with a collision shape before it ends the search. With a crop at y 64, air from 65 to
     * 69 and glass at 70, the glass is returned when the space at 71 sees the sky.
     */
    private static BlockPos findDirectRoof(Level level, BlockPos cropPos) {
        for (int dy = 1; dy <= MAX_DIRECT_ROOF_HEIGHT; dy++) {
            int y = cropPos.getY() + dy;
            if (!isBuildHeight(level, y)) {
                return null;
            }
            BlockPos pos = cropPos.above(dy);
            BlockState state = level.getBlockState(pos);
            if (isGreenhouseGlass(state)) {
                return roofHasOpenSky(level, pos) ? pos : null;
            }
            if (state.getBlock() instanceof DoorBlock || !state.getCollisionShape(level, pos).isEmpty()) {
                /* A door or solid block between the crop and the roof glass means no direct roof. */
                return null;
            }
        }
        return null;
    }

    /**
     * The space directly above the glass must be inside the build height and able to see the sky.
     */
    private static boolean roofHasOpenSky(Level level, BlockPos roofPos) {
        BlockPos above = roofPos.above();
        return isBuildHeight(level, above.getY()) && level.canSeeSky(above);
    }

    /**
     * Steps down through a column of glass, doors and wall blocks to the first other block, whose
     * top face must be sturdy; glass at 65 and 64 over stone at 63 tests the stone. Running below
     * the world counts as not grounded.
     */
    private static boolean isGroundedWall(Level level, BlockPos wallPos) {
        BlockPos cursor = wallPos;
        while (isBuildHeight(level, cursor.getY())) {
            BlockState here = level.getBlockState(cursor);
            if (isGreenhouseGlass(here) || here.getBlock() instanceof DoorBlock || isWallBlock(here)) {
                cursor = cursor.below();
                continue;
            }
            break;
        }
        if (!isBuildHeight(level, cursor.getY())) {
            return false;
        }
        BlockState foundation = level.getBlockState(cursor);
        return foundation.isFaceSturdy(level, cursor, Direction.UP);
    }

    /**
     * A block closes a side when it carries the wall tag or is a dispenser, piston base or piston
     * head.
     */
    private static boolean isWallBlock(BlockState state) {
        Block block = state.getBlock();
        return state.is(WALL_BLOCKS)
                || block instanceof DispenserBlock
                || block instanceof PistonBaseBlock
                || block instanceof PistonHeadBlock;
    }

    private static boolean isGreenhouseGlass(BlockState state) {
        // Glass is recognised by its registry id alone.
        return GREENHOUSE_GLASS_ID.equals(BuiltInRegistries.BLOCK.getKey(state.getBlock()));
    }

    /**
     * Each axis is tested separately, so the allowed region is a cube reaching 64 blocks from the
     * crop in every direction.
     */
    private static boolean outsideScanBounds(BlockPos origin, BlockPos pos) {
        return Math.abs(pos.getX() - origin.getX()) > MAX_DISTANCE
                || Math.abs(pos.getY() - origin.getY()) > MAX_DISTANCE
                || Math.abs(pos.getZ() - origin.getZ()) > MAX_DISTANCE;
    }

    /**
     * The minimum is inclusive and the maximum exclusive.
     */
    private static boolean isBuildHeight(Level level, int y) {
        return y >= level.getMinBuildHeight() && y < level.getMaxBuildHeight();
    }

    private static final class LevelCache {
        /**
         * Keys are positions packed with BlockPos.asLong.
         */
        private final Map<Long, CacheEntry> entries = new HashMap<>();
    }

    private record CacheEntry(boolean valid, long expiresAt) {
    }

    private record ScanResult(boolean valid, Set<Long> visited) {
        private static ScanResult invalid() {
            // The visited set is empty because no fill took place.
            return new ScanResult(false, Set.of());
        }
    }
}
