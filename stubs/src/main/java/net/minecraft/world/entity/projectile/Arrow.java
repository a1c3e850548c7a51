// Stand-in for Minecraft 1.21.1's Arrow: a shot arrow that keeps the stack it was made from (a tipped arrow's potion) and the way it was shot.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Arrow extends Entity {
    private ItemStack pickup = ItemStack.EMPTY;

    public Arrow(EntityType<? extends Arrow> type, Level level) { super(type, level); }

    public Arrow(Level level, double x, double y, double z, ItemStack pickup, ItemStack weapon) {
        this(EntityType.ARROW, level);
        setPos(x, y, z);
        this.pickup = pickup.copyWithCount(1);
    }

    /** The stack a player picking the arrow up gets back. */
    public ItemStack getPickupItemStackOrigin() { return pickup.copy(); }

    /** Sets off along (x, y, z) at the given speed; the stand-in fires without spread. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        setDeltaMovement(new Vec3(x, y, z).normalize().scale(velocity));
    }

    @Override protected void addAdditionalSaveData(CompoundTag tag) { if (!pickup.isEmpty()) tag.put("item", pickup.save(registryAccess())); }
    @Override protected void readAdditionalSaveData(CompoundTag tag) { pickup = ItemStack.parseOptional(registryAccess(), tag.getCompound("item")); }
}
