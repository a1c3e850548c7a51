// Stand-in for Minecraft 1.21.1's FishingHook: a cast bobber that lands ahead of its angler; reeling in catches from the fishing loot table.
package net.minecraft.world.entity.projectile;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;

public class FishingHook extends Entity {
    public static final ResourceLocation FISHING = ResourceLocation.withDefaultNamespace("gameplay/fishing");
    private Player owner;

    public FishingHook(EntityType<? extends FishingHook> type, Level level) { super(type, level); }

    /** Cast by the player: without flight physics the bobber lands 4 blocks along the look. */
    public FishingHook(Player owner, Level level) {
        this(EntityType.FISHING_BOBBER, level);
        this.owner = owner;
        Vec3 at = owner.getEyePosition().add(owner.getLookAngle().scale(4));
        setPos(at.x, at.y, at.z);
        owner.fishing = this;
    }

    /**
     * Reels in: rolls the catch (the stand-in has no bite timing, so every reel catches), posts
     * ItemFishedEvent, then spawns the drops at the hook.
     */
    public void retrieve() {
        if (owner != null && level() instanceof ServerLevel server) {
            List<ItemStack> drops = LootTable.TABLES.getOrDefault(FISHING, LootTable.EMPTY).getRandomItems(new LootParams.Builder(server));
            NeoForge.EVENT_BUS.post(new ItemFishedEvent(owner, this, drops));
            for (ItemStack stack : drops) if (!stack.isEmpty()) server.addFreshEntity(new ItemEntity(server, getX(), getY(), getZ(), stack));
        }
        if (owner != null) owner.fishing = null;
        discard();
    }

    @Override protected void addAdditionalSaveData(CompoundTag tag) {}
    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
}
