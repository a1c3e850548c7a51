// Stand-in for NeoForge 21.1's ItemFishedEvent: a player reels in a catch; the drops are about to be spawned.
package net.neoforged.neoforge.event.entity.player;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ItemFishedEvent extends PlayerEvent {
    private final Entity hook;
    private final List<ItemStack> drops;

    public ItemFishedEvent(Player player, Entity hook, List<ItemStack> drops) {
        super(player);
        this.hook = hook;
        this.drops = drops;
    }

    public Entity getHookEntity() { return hook; }
    public List<ItemStack> getDrops() { return drops; }
}
