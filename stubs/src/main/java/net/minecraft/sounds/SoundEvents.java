// Stand-in for Minecraft 1.21.1's SoundEvents: the sounds the mod plays.
package net.minecraft.sounds;

public final class SoundEvents {
    public static final SoundEvent ITEM_FRAME_ROTATE_ITEM = new SoundEvent("entity.item_frame.rotate_item");

    private SoundEvents() {}
}
