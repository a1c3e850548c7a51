// Stand-in for Minecraft 1.21.1's LivingEntity: health, attributes, equipment, and the damage and death flow.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private float health;
    protected boolean dead;
    public int hurtTime;
    private int airSupply = 300;
    public float yBodyRot;
    public float yHeadRot;
    private BlockPos sleepingPos;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
        (supplier != null ? supplier : createLivingAttributes().build()).values().forEach((a, v) -> attributes.put(a, new AttributeInstance(a, v)));
        health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.MOVEMENT_SPEED).add(Attributes.ARMOR).add(Attributes.KNOCKBACK_RESISTANCE);
    }

    public AttributeInstance getAttribute(Attribute attribute) { return attributes.get(attribute); }

    public double getAttributeValue(Attribute attribute) {
        AttributeInstance i = attributes.get(attribute);
        return i == null ? attribute.getDefaultValue() : i.getValue();
    }

    // --- health ---
    public float getHealth() { return health; }
    public void setHealth(float value) { health = Math.max(0.0F, Math.min(getMaxHealth(), value)); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public boolean isDeadOrDying() { return health <= 0.0F; }
    @Override public boolean isAlive() { return !isRemoved() && health > 0.0F; }
    @Override public boolean isPushable() { return isAlive(); }
    @Override public boolean blocksBuilding() { return isAlive(); }

    /** Entities the damage source cannot touch (creative players); a kill always reaches. */
    public boolean isInvulnerableTo(DamageSource source) { return false; }

    /**
     * Damage: LivingIncomingDamageEvent (cancellable) → health → at zero
     * die(). A recent hit (invulnerableTime above 10) blocks further hits except a kill.
     */
    @Override public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide() || isRemoved() || isDeadOrDying()) return false;
        boolean kill = source.is(DamageTypes.GENERIC_KILL);
        // Any hit during the cooldown is dropped here, whereas Minecraft lets a stronger hit
        // through for the amount above the last hit.
        if (!kill && (isInvulnerableTo(source) || invulnerableTime > 10)) return false;
        if (amount <= 0.0F || NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source)).isCanceled()) return false;
        invulnerableTime = 20;
        hurtTime = 10;
        // The raw amount comes off health here, whereas Minecraft first reduces damage by armour
        // and enchantments.
        setHealth(health - amount);
        if (isDeadOrDying()) die(source);
        return true;
    }

    @Override public void kill() { hurt(damageSources().genericKill(), Float.MAX_VALUE); }

    /** LivingDeathEvent (cancellable) → drops → removal; players stay for the host to respawn. */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
        if (level() instanceof ServerLevel serverLevel) dropAllDeathLoot(serverLevel, source);
        // Removal happens at once in this stub, whereas Minecraft keeps a dead mob for a
        // twenty-tick death animation and then removes it.
        if (!(this instanceof net.minecraft.world.entity.player.Player)) remove(RemovalReason.KILLED);
    }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) { dropEquipment(); }
    protected void dropEquipment() {}

    /** Pushes the entity away from (x, z), less with knockback resistance. */
    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        double len = Math.sqrt(x * x + z * z);
        if (strength <= 0 || len == 0) return;
        // Vertical speed is always set to 0.4 here, whereas Minecraft lifts only an entity on the
        // ground, capped at 0.4, and keeps an airborne one's vertical speed.
        setDeltaMovement(getDeltaMovement().x / 2 - x / len * strength, 0.4, getDeltaMovement().z / 2 - z / len * strength);
    }

    @Override public void tick() {
        super.tick();
        if (hurtTime > 0) hurtTime--;
        if (level().isClientSide() || isRemoved() || isDeadOrDying()) return;
        // Lava burns; eyes in water use up the air, and with none left drowning hurts once a second.
        if (isInLava()) hurt(damageSources().lava(), 4.0F);
        if (!level().getBlockState(BlockPos.containing(getX(), getEyeY(), getZ())).is(Blocks.WATER)) airSupply = Math.min(300, airSupply + 4);
        else if (--airSupply <= -20) {
            airSupply = 0;
            hurt(damageSources().drown(), 2.0F);
        }
    }

    // --- rotation ---
    @Override public float getYHeadRot() { return yHeadRot; }
    @Override public void setYHeadRot(float rot) { yHeadRot = rot; }
    @Override public void setYBodyRot(float rot) { yBodyRot = rot; }

    // --- equipment ---
    public abstract Iterable<ItemStack> getHandSlots();
    public abstract Iterable<ItemStack> getArmorSlots();
    public abstract ItemStack getItemBySlot(EquipmentSlot slot);
    public abstract void setItemSlot(EquipmentSlot slot, ItemStack stack);

    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }

    // --- sight and sleep ---
    /** Nothing solid between the two entities' eyes. */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        // There is no distance cap here, whereas Minecraft reports no sight beyond 128 blocks
        // between the eyes.
        return level().clip(new ClipContext(getEyePosition(), other.getEyePosition(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    public boolean isSleeping() { return sleepingPos != null; }

    public void stopSleeping() {
        sleepingPos = null;
        setPose(Pose.STANDING);
        refreshDimensions();
    }

    // --- saving ---
    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", health);
        CompoundTag bases = new CompoundTag();
        // Only base values are saved here, keyed by description id, whereas Minecraft saves each
        // attribute by registry id together with its permanent modifiers.
        attributes.forEach((a, i) -> bases.putDouble(a.getDescriptionId(), i.getBaseValue()));
        tag.put("AttributeBases", bases);
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        CompoundTag bases = tag.getCompound("AttributeBases");
        attributes.forEach((a, i) -> { if (bases.contains(a.getDescriptionId())) i.setBaseValue(bases.getDouble(a.getDescriptionId())); });
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
    }
}
