// Stand-in for Minecraft 1.21.1's Mob: a living entity with a target, navigation, equipment and persistence flags.
package net.minecraft.world.entity;

import java.util.Arrays;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

public abstract class Mob extends LivingEntity {
    private final ItemStack[] hands = {ItemStack.EMPTY, ItemStack.EMPTY};
    private final ItemStack[] armor = {ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY};
    protected final PathNavigation navigation = new PathNavigation();
    private LivingEntity target;
    private boolean noAi, persistenceRequired, canPickUpLoot;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() { return createLivingAttributes(); }

    protected void registerGoals() {}

    public PathNavigation getNavigation() { return navigation; }
    public LivingEntity getTarget() { return target; }

    /** Posts LivingChangeTargetEvent; a handler may replace the new target. */
    public void setTarget(LivingEntity newTarget) {
        // Cancellation is not checked here, so the event's target is always set, whereas NeoForge
        // keeps the old target when the event is cancelled.
        target = NeoForge.EVENT_BUS.post(new LivingChangeTargetEvent(this, newTarget)).getNewAboutToBeSetTarget();
    }

    public boolean isNoAi() { return noAi; }
    public void setNoAi(boolean noAi) { this.noAi = noAi; }
    public void setPersistenceRequired() { persistenceRequired = true; }
    public void setCanPickUpLoot(boolean can) { canPickUpLoot = can; }
    public boolean removeWhenFarAway(double distanceToClosestPlayer) { return true; }
    public boolean requiresCustomPersistence() { return false; }

    @Override public InteractionResult interact(Player player, InteractionHand hand) { return mobInteract(player, hand); }
    protected InteractionResult mobInteract(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    @Override public Iterable<ItemStack> getHandSlots() { return Arrays.asList(hands); }
    @Override public Iterable<ItemStack> getArmorSlots() { return Arrays.asList(armor); }

    @Override public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> hands[0];
            case OFFHAND -> hands[1];
            default -> armor[slot.ordinal() - 2];
        };
    }

    @Override public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> hands[0] = stack;
            case OFFHAND -> hands[1] = stack;
            default -> armor[slot.ordinal() - 2] = stack;
        }
    }

    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("NoAI", noAi);
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        // Hand and armour stacks are not saved here, unlike Minecraft's HandItems and ArmorItems
        // lists.
        tag.putBoolean("CanPickUpLoot", canPickUpLoot);
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        noAi = tag.getBoolean("NoAI");
        persistenceRequired = tag.getBoolean("PersistenceRequired");
        canPickUpLoot = tag.getBoolean("CanPickUpLoot");
    }
}
