// Stand-in for Minecraft 1.21.1's FishingRodItem: use casts a hook, use again reels it in.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.level.Level;

public class FishingRodItem extends Item {
    public FishingRodItem(Properties properties) { super(properties); }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack rod = player.getItemInHand(hand);
        if (!level.isClientSide()) {
            if (player.fishing != null) player.fishing.retrieve();
            else level.addFreshEntity(new FishingHook(player, level));
        }
        // This stub always returns SUCCESS; Minecraft returns CONSUME on the server side.
        return InteractionResultHolder.success(rod);
    }
}
