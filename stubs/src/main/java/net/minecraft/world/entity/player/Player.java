// Stand-in for Minecraft 1.21.1's Player: inventory, abilities, game mode, open menu and the messages the player receives.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import com.mojang.authlib.GameProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    /** One received message: chat, or the action bar above the hotbar. */
    public record Message(Component text, boolean actionBar) {
        @Override public String toString() { return (actionBar ? "[action bar] " : "") + text.getString(); }
    }

    /** Called for every message any player receives (the host's console prints them). */
    public static BiConsumer<Player, Message> messageHook;

    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final GameProfile gameProfile;
    protected GameType gameType = GameType.SURVIVAL;
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    /** The player's cast fishing hook, or null. */
    public net.minecraft.world.entity.projectile.FishingHook fishing;
    private Pose forcedPose;
    /** Messages received so far, oldest first. */
    public final List<Message> messages = new ArrayList<>();

    public Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        uuid = gameProfile.getId();
        inventoryMenu = new InventoryMenu(inventory);
        containerMenu = inventoryMenu;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Minecraft also adds attack damage, attack speed, luck and the interaction ranges; this
        // stub adds only the 0.1 movement speed.
        return LivingEntity.createLivingAttributes().add(Attributes.MOVEMENT_SPEED, 0.1);
    }

    public GameProfile getGameProfile() { return gameProfile; }
    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    @Override public Component getName() { return Component.literal(gameProfile.getName()); }
    public boolean isCreative() { return gameType == GameType.CREATIVE; }
    public boolean isSpectator() { return gameType == GameType.SPECTATOR; }
    /**
     * Minecraft reads this from the block interaction range attribute; this stub returns 4.5 in
     * every game mode.
     */
    public double blockInteractionRange() { return 4.5; }
    @Override public boolean blocksBuilding() { return isAlive() && !isSpectator(); }

    @Override public boolean isInvulnerableTo(DamageSource source) { return abilities.invulnerable && !source.is(DamageTypes.GENERIC_KILL); }

    // --- messages ---
    public void displayClientMessage(Component text, boolean actionBar) {
        Message m = new Message(text, actionBar);
        messages.add(m);
        if (messageHook != null) messageHook.accept(this, m);
    }

    public void sendSystemMessage(Component text) { displayClientMessage(text, false); }

    // --- pose and size ---
    public Pose getForcedPose() { return forcedPose; }

    public void setForcedPose(Pose pose) {
        forcedPose = pose;
        if (pose != null) setPose(pose);
    }

    @Override public EntityDimensions getDimensions(Pose pose) {
        // Minecraft gives fall-flying and spin-attack poses the swimming size too; here any pose
        // not listed gets the standing size.
        return switch (pose) {
            case SWIMMING -> new EntityDimensions(0.6F, 0.6F, 0.4F);
            case CROUCHING -> new EntityDimensions(0.6F, 1.5F, 1.27F);
            case SLEEPING -> new EntityDimensions(0.2F, 0.2F, 0.2F);
            default -> new EntityDimensions(0.6F, 1.8F, 1.62F);
        };
    }

    // --- equipment, backed by the inventory ---
    @Override public Iterable<ItemStack> getHandSlots() { return List.of(inventory.getSelected(), inventory.offhand.get(0)); }
    @Override public Iterable<ItemStack> getArmorSlots() { return inventory.armor; }

    @Override public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            default -> inventory.armor.get(slot.ordinal() - 2);
        };
    }

    @Override public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.setItem(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            default -> inventory.armor.set(slot.ordinal() - 2, stack);
        }
    }

    /** Throws the stack out from the player's eyes; it becomes an item entity in the level. */
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setDeltaMovement(throwRandomly ? getRandom().nextDouble() * 0.2 - 0.1 : getLookAngle().x * 0.3, 0.2, throwRandomly ? getRandom().nextDouble() * 0.2 - 0.1 : getLookAngle().z * 0.3);
        if (!level().isClientSide()) level().addFreshEntity(item);
        return item;
    }

    @Override protected void dropEquipment() { inventory.dropAll(); }

    /** Closes any open menu and falls back to the inventory. */
    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    /**
     * Both flags are ignored here, unlike Minecraft, where they set the sleep counter and whether
     * the level's sleeping list is refreshed.
     */
    public void stopSleepInBed(boolean wakeImmediately, boolean updateLevel) { stopSleeping(); }

    @Override public void tick() {
        super.tick();
        updatePlayerPose();
        if (containerMenu != inventoryMenu && !containerMenu.stillValid(this)) closeContainer();
    }

    /** The forced pose if any, else crouching while sneaking, else standing. */
    public void updatePlayerPose() {
        Pose pose = forcedPose != null ? forcedPose : isShiftKeyDown() ? Pose.CROUCHING : Pose.STANDING;
        if (getPose() != pose) setPose(pose);
    }

    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("Inventory", inventory.save(new ListTag(), registryAccess()));
        tag.putInt("SelectedItemSlot", inventory.selected);
        tag.putInt("playerGameType", gameType.ordinal());
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inventory.load(tag.getList("Inventory", Tag.TAG_COMPOUND), registryAccess());
        inventory.selected = tag.getInt("SelectedItemSlot");
        gameType = GameType.values()[tag.getInt("playerGameType")];
    }
}
