/*
 * Lets painting tools act on another mod's track selection block without a compile-time dependency
 * on it. A position qualifies only when its block's registry id matches. The bridge method is then
 * looked up by reflection on first use, cached in a static field and invoked statically, and any
 * lookup or call failure becomes a false result.
 */
package com.zalletec.rangesmisc;

import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public final class TrainPaintCompatibility {
    private static Method paintMethod;
    /**
     * Set before the lookup, so a missing bridge class is searched for only once per class load
     * and paintMethod stays null afterwards.
     */
    private static boolean tried;

    private TrainPaintCompatibility() {}

    public static boolean isTrackSelection(Level level, BlockPos pos) {
        return "rangestrains:track_selection".equals(
                BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock()).toString());
    }

    public static boolean apply(ServerPlayer player, BlockPos pos, boolean erase) {
        if (!isTrackSelection(player.serverLevel(), pos)) return false;
        if (!tried) {
            tried = true;
            try {
                Class<?> bridge = Class.forName("com.zalletec.rangestrains.track.TrackPaintBridge");
                paintMethod = bridge.getMethod("paintFromMisc", ServerPlayer.class, BlockPos.class, boolean.class);
            } catch (ReflectiveOperationException ignored) {}
        }
        if (paintMethod == null) return false;
        try {
            // A null or non-Boolean return counts as false.
            return Boolean.TRUE.equals(paintMethod.invoke(null, player, pos, erase));
        } catch (ReflectiveOperationException | RuntimeException exception) {
            RangesMisc.LOGGER.warn("Track paint bridge failed at {}", pos, exception);
            return false;
        }
    }
}
