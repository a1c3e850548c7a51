// Stand-in for the trains mod's TrackPaintBridge: paint the misc mod's brush puts on track selections.
package com.zalletec.rangestrains.track;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public final class TrackPaintBridge {
    /** Track colour (dye id) per level and block position. */
    private static final Map<ResourceKey<Level>, Map<BlockPos, Integer>> PAINT = new ConcurrentHashMap<>();

    private TrackPaintBridge() {}

    /** Paints the track at pos in the player's brush colour, or erases it; true when the track took the brush. */
    public static boolean paintFromMisc(ServerPlayer player, BlockPos pos, boolean erase) {
        Map<BlockPos, Integer> level = PAINT.computeIfAbsent(player.level().dimension(), k -> new ConcurrentHashMap<>());
        if (erase) {
            level.remove(pos.immutable());
            return true;
        }
        int color = player.getPersistentData().getInt("rm_paint_color");
        if (color < 0 || color > 15) return false;
        level.put(pos.immutable(), color);
        return true;
    }

    public static Integer paintAt(ResourceKey<Level> level, BlockPos pos) {
        Map<BlockPos, Integer> m = PAINT.get(level);
        return m == null ? null : m.get(pos);
    }
}
