/*
 * Keeps a logged-out survival player's inventory in the world as a stationary OfflineBody entity
 * and hands it back when they log in again. On logout the player's 41 inventory slots move into a
 * new body and a BodyRecord keyed by the player's UUID is saved in BodyData. On login a recovery
 * window of up to 200 ticks retries, every fourth tick, to find that body and restore position,
 * health and items from it. If the body died while the player was away, its death marks the record
 * dead, and the next login turns that into a pending-death flag that the player tick handler acts
 * on by killing the player.
 */
package com.zalletec.rangesmisc;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class OfflinePlayerSystem {
    private static final String DATA_NAME = "rangesmisc_offline_bodies";
    private static final String PENDING_DEATH = "rm_offline_body_death";
    /**
     * Ticks elapsed since login for each player still in the recovery window; an entry is removed
     * on logout, successful restore, a dead record, or timeout.
     */
    private static final Map<UUID, Integer> LOGIN_RECOVERY = new HashMap<>();
    /**
     * Recovery gives up after 200 player ticks, about ten seconds at the normal 20 ticks per
     * second.
     */
    private static final int LOGIN_RECOVERY_TICKS = 200;

    private OfflinePlayerSystem() {
    }

    /**
     * Zero movement speed and full knockback resistance keep the body in place; the 20 max health
     * is only a default, because capture replaces it with the player's own maximum.
     */
    public static AttributeSupplier.Builder attributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.0D)
                .add(Attributes.ARMOR, 0.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Drops any unfinished recovery counter so it cannot carry over into the next session.
        LOGIN_RECOVERY.remove(player.getUUID());
        // Dead, Creative and Spectator players leave no body, and neither does anyone when the
        // config option is off.
        if (!Config.OFFLINE_BODIES.get() || !player.isAlive() || player.isCreative() || player.isSpectator()) {
            return;
        }

        BodyData data = BodyData.get(player.server);
        BodyRecord existing = data.get(player.getUUID());
        if (existing != null) {
            // If the previous body is still around, do not duplicate inventories. If it was already recorded as
            // dead, keep that death record until the player logs in again.
            return;
        }

        // create can return null, in which case the player keeps their items and no record is
        // written.
        OfflineBody body = RangesMisc.OFFLINE_BODY.get().create(player.serverLevel());
        if (body == null) {
            return;
        }
        body.capture(player);
        // Places the body on the first solid surface below the player rather than in mid-air at
        // the logout height.
        double groundedY = findBodyY(player.serverLevel(), player.getX(), player.getY(), player.getZ());
        body.moveTo(player.getX(), groundedY, player.getZ(), player.getYRot(), player.getXRot());
        body.setYBodyRot(player.yBodyRot);
        body.setYHeadRot(player.getYHeadRot());

        // Add the body first, then transfer player items only if it is actually in the world. If placement fails,
        // the item stacks remain on the player and nothing is duplicated.
        if (!player.serverLevel().addFreshEntity(body)) {
            return;
        }
        // Slots 0 to 40 cover the player inventory as the body lays it out: 0 to 35 main, 36 to 39
        // armor, 40 offhand; removeItemNoUpdate empties each player slot as it is copied.
        for (int slot = 0; slot < 41; slot++) {
            body.setItem(slot, player.getInventory().removeItemNoUpdate(slot));
        }
        player.getInventory().setChanged();
        body.syncEquipmentState();
        // The record stores the body's block position and dimension so findBody can later load
        // that chunk and look the body up.
        data.putAlive(player.getUUID(), body.getUUID(), player.serverLevel().dimension().location().toString(), body.blockPosition());
        // Writes player data straight away, so the emptied inventory is saved together with the
        // new body.
        player.server.getPlayerList().saveAll();
    }

    /**
     * Scans down from the block just under the feet, at most 128 blocks and never below the build
     * limit, and returns the top of the first collision shape that is at most 0.25 above the
     * original Y. Example: a player at Y 70.0 over air with a full block at 64 gives 65.0; a fence
     * at 69, whose top is 70.5, is skipped because 70.5 exceeds 70.25. If nothing qualifies the
     * original Y is kept.
     */
    private static double findBodyY(ServerLevel level, double x, double originalY, double z) {
        // The 0.01 offset makes a player standing exactly on a block top at 64.0 start at block
        // 63, the one they stand on, instead of 64.
        int originalFloor = Mth.floor(originalY - 0.01D);
        int minimum = Math.max(level.getMinBuildHeight(), originalFloor - 128);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(Mth.floor(x), originalFloor, Mth.floor(z));
        for (int y = originalFloor; y >= minimum; y--) {
            cursor.setY(y);
            BlockState state = level.getBlockState(cursor);
            VoxelShape shape = state.getCollisionShape(level, cursor);
            if (shape.isEmpty()) {
                continue;
            }
            double top = y + shape.max(Direction.Axis.Y);
            if (top <= originalY + 0.25D) {
                return top;
            }
        }
        return originalY;
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Recovery also runs while the option is off, as long as a record exists for this player.
        if (Config.OFFLINE_BODIES.get() || BodyData.get(player.server).get(player.getUUID()) != null) {
            // Keep a short recovery window active even when the config is disabled later; recovery must not depend on
            // whether new bodies are currently being created.
            LOGIN_RECOVERY.put(player.getUUID(), 0);
            tryRecoverLogin(player);
        }
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // The flag is set by tryRecoverLogin and is acted on here, on a later tick, instead of
        // during login itself; Creative and Spectator players are spared, but the flag is still
        // cleared.
        if (player.getPersistentData().getBoolean(PENDING_DEATH)) {
            player.getPersistentData().remove(PENDING_DEATH);
            if (!player.isCreative() && !player.isSpectator()) {
                // This second flag is set before kill so that whatever reads it sees it during the
                // resulting death.
                player.getPersistentData().putBoolean("rm_final_death", true);
                player.kill();
            }
        }
        Integer age = LOGIN_RECOVERY.get(player.getUUID());
        if (age == null) {
            return;
        }
        // Once 200 ticks have passed the window closes; a body that is alive but still not found
        // produces only a warning and a message, and its record stays for the next login.
        if (age >= LOGIN_RECOVERY_TICKS) {
            // Never erase the persistent record merely because recovery timed out. A timeout is not proof that the
            // body was killed while the player was away.
            LOGIN_RECOVERY.remove(player.getUUID());
            BodyData data = BodyData.get(player.server);
            BodyRecord record = data.get(player.getUUID());
            if (record != null && !record.dead()) {
                RangesMisc.LOG.warn("Offline body for {} did not become available during login recovery; leaving the record intact for a later retry.", player.getGameProfile().getName());
                player.sendSystemMessage(Component.literal("Your offline body is still loading and was not treated as dead. Reconnect to retry recovery."));
            }
            return;
        }
        LOGIN_RECOVERY.put(player.getUUID(), age + 1);
        // Counts 0, 4, 8 and so on up to 196 trigger attempts, so there are 50 tries from the tick
        // handler in addition to the one made at login.
        if (age % 4 == 0) {
            tryRecoverLogin(player);
        }
    }

    /**
     * Returns true when the record is settled, either by a recorded death or by a restore; false
     * means keep trying. A dead record takes priority over searching for a body.
     */
    private static boolean tryRecoverLogin(ServerPlayer player) {
        BodyData data = BodyData.get(player.server);
        BodyRecord record = data.get(player.getUUID());
        if (record != null && record.dead()) {
            LOGIN_RECOVERY.remove(player.getUUID());
            // The dead record is removed as soon as the death is applied, so a later login will
            // not apply it a second time.
            data.remove(player.getUUID());
            if (!player.isCreative() && !player.isSpectator()) {
                player.getPersistentData().putBoolean(PENDING_DEATH, true);
                player.sendSystemMessage(Component.literal("Your offline body was killed while you were away."));
            } else {
                player.getPersistentData().remove(PENDING_DEATH);
                player.sendSystemMessage(Component.literal("Offline-body death ignored because you are in Creative/Spectator."));
            }
            return true;
        }

        // Looks first at the recorded location; if there is no record or nothing is found there,
        // it falls back to an owned body near the player.
        OfflineBody body = record == null ? null : findBody(player.server, record);
        if (body == null) {
            // Fall back to any body owned by this player near their login position.
            body = findNearbyOrphan(player);
        }
        // Restores only a body whose owner matches this player, even though findBody's search can
        // also match on body UUID alone.
        if (body != null && player.getUUID().equals(body.ownerId())) {
            restore(player, body);
            data.remove(player.getUUID());
            LOGIN_RECOVERY.remove(player.getUUID());
            return true;
        }
        return false;
    }

    /**
     * Looks for the nearest body owned by this player within 128 blocks horizontally and 96
     * vertically of their bounding box. It is only used when the login inventory is completely
     * empty, so a player who already holds items is never merged with a stray body.
     */
    private static OfflineBody findNearbyOrphan(ServerPlayer player) {
        if (!player.getInventory().isEmpty()) {
            // Only an empty login inventory is treated as a player whose items are still on a body.
            return null;
        }
        AABB area = player.getBoundingBox().inflate(128.0D, 96.0D, 128.0D);
        List<OfflineBody> matches = player.serverLevel().getEntitiesOfClass(OfflineBody.class, area, body -> player.getUUID().equals(body.ownerId()));
        if (matches.isEmpty()) {
            return null;
        }
        matches.sort(Comparator.comparingDouble(player::distanceToSqr));
        return matches.getFirst();
    }

    private static void restore(ServerPlayer player, OfflineBody body) {
        Inventory inventory = player.getInventory();
        player.teleportTo(body.getX(), body.getY(), body.getZ());
        player.setYRot(body.getYRot());
        player.setXRot(body.getXRot());
        // Health is taken from the body but kept between 0.5 and the player's current maximum, so
        // a badly damaged body cannot restore the player at zero health.
        player.setHealth(Math.min(player.getMaxHealth(), Math.max(0.5F, body.getHealth())));
        // Only hotbar indices 0 to 8 are valid selected slots, so the stored value is clamped.
        inventory.selected = Math.max(0, Math.min(8, body.selectedSlot()));
        // Each stored stack goes back to its original slot when that slot is free. If the slot is
        // taken, Inventory.add places as much as fits elsewhere and shrinks the stack, and any
        // remainder is dropped at the player.
        for (int slot = 0; slot < 41; slot++) {
            ItemStack stack = body.removeItemNoUpdate(slot);
            if (stack.isEmpty()) {
                continue;
            }
            // If the recipient already has an item in that slot, preserve both stacks.
            if (inventory.getItem(slot).isEmpty()) {
                inventory.setItem(slot, stack);
            } else {
                inventory.add(stack);
                if (!stack.isEmpty()) {
                    // Drop whatever did not fit instead of losing it.
                    player.drop(stack, false);
                }
            }
        }
        inventory.setChanged();
        // Once every slot has been taken, the body is emptied and removed from the world.
        body.clearContent();
        body.discard();
        player.sendSystemMessage(Component.literal("You returned to your offline body."));
    }

    /**
     * Resolves the recorded dimension string to a loaded ServerLevel; if the string does not parse
     * or the level is not loaded, the result is null. The body's chunk is then loaded and the
     * entity looked up by UUID, and failing that the code searches a 32 by 64 by 32 box around the
     * recorded position for the body UUID or owner, taking the candidate nearest the block centre.
     */
    private static OfflineBody findBody(MinecraftServer server, BodyRecord record) {
        ResourceLocation dimensionLocation = ResourceLocation.tryParse(record.dimension());
        if (dimensionLocation == null) {
            return null;
        }
        ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, dimensionLocation);
        ServerLevel level = server.getLevel(key);
        if (level == null) {
            return null;
        }
        BlockPos pos = record.pos();
        // Loads the chunk so that an entity stored there can be found by the lookups below.
        level.getChunkAt(pos);
        Entity direct = level.getEntity(record.bodyId());
        if (direct instanceof OfflineBody body) {
            return body;
        }
        AABB area = new AABB(pos).inflate(32.0D, 64.0D, 32.0D);
        List<OfflineBody> nearby = level.getEntitiesOfClass(OfflineBody.class, area,
                candidate -> record.bodyId().equals(candidate.getUUID()) || record.playerId().equals(candidate.ownerId()));
        if (nearby.isEmpty()) {
            return null;
        }
        nearby.sort(Comparator.comparingDouble(candidate -> candidate.distanceToSqr(Vec3.atCenterOf(pos))));
        return nearby.getFirst();
    }

    private static void removeExistingBody(MinecraftServer server, BodyRecord record, boolean dropInventory) {
        OfflineBody body = findBody(server, record);
        if (body == null) {
            return;
        }
        if (dropInventory) {
            body.dropStoredInventory();
        } else {
            body.clearContent();
        }
        body.discard();
        BodyData.get(server).remove(body.ownerId());
    }

    /**
     * pos is the body's block position while it lives, and its death position once dead is true.
     */
    private record BodyRecord(UUID playerId, UUID bodyId, String dimension, BlockPos pos, boolean dead) {
    }

    /**
     * A stationary, persistent mob that carries its owner's 41 inventory slots as a Container.
     * Equipment slots map onto the same stored list, so rendering and looting both see the
     * player's items.
     */
    public static final class OfflineBody extends PathfinderMob implements Container {
        /**
         * Owner UUID, display name and selected hotbar slot are synced entity data, so clients see
         * them as well as the server.
         */
        private static final EntityDataAccessor<Optional<UUID>> OWNER = SynchedEntityData.defineId(OfflineBody.class, EntityDataSerializers.OPTIONAL_UUID);
        private static final EntityDataAccessor<String> OWNER_NAME = SynchedEntityData.defineId(OfflineBody.class, EntityDataSerializers.STRING);
        private static final EntityDataAccessor<Integer> SELECTED = SynchedEntityData.defineId(OfflineBody.class, EntityDataSerializers.INT);

        private final NonNullList<ItemStack> inventory = NonNullList.withSize(41, ItemStack.EMPTY);
        /**
         * Ensures dropStoredInventory spills the items at most once for this entity instance.
         */
        private boolean dropped;

        public OfflineBody(EntityType<? extends OfflineBody> type, Level level) {
            super(type, level);
            // Persistence and disabled AI stop the body from despawning or moving on its own.
            this.setPersistenceRequired();
            this.setNoAi(true);
            this.setCanPickUpLoot(false);
        }

        @Override
        protected void registerGoals() {
        }

        @Override
        protected void defineSynchedData(SynchedEntityData.Builder builder) {
            super.defineSynchedData(builder);
            builder.define(OWNER, Optional.empty());
            builder.define(OWNER_NAME, "Offline Player");
            builder.define(SELECTED, 0);
        }

        /**
         * Must run before the body is added to the world and filled with items; it copies identity
         * and selected slot and sizes health to the player. The maximum is at least 1 and health
         * is clamped to 0.5 up to that maximum.
         */
        public void capture(ServerPlayer player) {
            this.getEntityData().set(OWNER, Optional.of(player.getUUID()));
            this.getEntityData().set(OWNER_NAME, player.getGameProfile().getName());
            this.getEntityData().set(SELECTED, player.getInventory().selected);
            this.setCustomName(Component.literal(player.getGameProfile().getName() + " (Offline)"));
            this.setCustomNameVisible(true);
            AttributeInstance max = this.getAttribute(Attributes.MAX_HEALTH);
            if (max != null) {
                max.setBaseValue(Math.max(1.0D, player.getMaxHealth()));
            }
            this.setHealth(Math.min(this.getMaxHealth(), Math.max(0.5F, player.getHealth())));
        }

        public UUID ownerId() {
            return this.getEntityData().get(OWNER).orElse(null);
        }

        public String ownerName() {
            return this.getEntityData().get(OWNER_NAME);
        }

        public int selectedSlot() {
            return this.getEntityData().get(SELECTED);
        }

        @Override
        public boolean removeWhenFarAway(double distanceToClosestPlayer) {
            // Offline bodies must remain persistent until the player returns.
            return false;
        }

        @Override
        public boolean requiresCustomPersistence() {
            return true;
        }

        @Override
        public boolean isPushable() {
            return false;
        }

        @Override
        public void knockback(double strength, double x, double z) {
            this.setDeltaMovement(Vec3.ZERO);
        }

        @Override
        public void tick() {
            super.tick();
            if (!this.level().isClientSide) {
                // Horizontal motion is cleared on every server tick but vertical motion is kept,
                // so the body can still fall.
                this.setDeltaMovement(0.0D, this.getDeltaMovement().y, 0.0D);
                if (this.tickCount % 20 == 0) {
                    syncEquipmentState();
                }
            }
        }

        @Override
        protected InteractionResult mobInteract(Player player, InteractionHand hand) {
            if (hand != InteractionHand.MAIN_HAND) {
                return InteractionResult.PASS;
            }
            if (Config.OFFLINE_BODY_LOOT.get()) {
                if (!this.level().isClientSide && player instanceof ServerPlayer serverPlayer) {
                    DownSystem.openOfflineLoot(serverPlayer, this);
                }
                return InteractionResult.sidedSuccess(this.level().isClientSide);
            }
            return InteractionResult.PASS;
        }

        @Override
        public Iterable<ItemStack> getHandSlots() {
            // The main hand is whatever hotbar slot was selected at logout, clamped to 0 to 8; the
            // offhand is slot 40.
            return List.of(getItem(Math.max(0, Math.min(8, selectedSlot()))), getItem(40));
        }

        @Override
        public Iterable<ItemStack> getArmorSlots() {
            // Slots 36 to 39 hold feet, legs, chest and head, in the same order as the player
            // inventory.
            return List.of(getItem(36), getItem(37), getItem(38), getItem(39));
        }

        @Override
        public ItemStack getItemBySlot(EquipmentSlot slot) {
            return switch (slot) {
                case MAINHAND -> getItem(Math.max(0, Math.min(8, selectedSlot())));
                case OFFHAND -> getItem(40);
                case FEET -> getItem(36);
                case LEGS -> getItem(37);
                case CHEST -> getItem(38);
                case HEAD -> getItem(39);
                default -> ItemStack.EMPTY;
            };
        }

        @Override
        public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
            switch (slot) {
                case MAINHAND -> setItem(Math.max(0, Math.min(8, selectedSlot())), stack);
                case OFFHAND -> setItem(40, stack);
                case FEET -> setItem(36, stack);
                case LEGS -> setItem(37, stack);
                case CHEST -> setItem(38, stack);
                case HEAD -> setItem(39, stack);
                default -> {
                }
            }
        }

        public void syncEquipmentState() {
            // Equipment is backed by the stored inventory.
            this.setChanged();
        }

        @Override
        protected void dropEquipment() {
            // Death drops stored inventory through dropAllDeathLoot().
        }

        @Override
        protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
            dropStoredInventory();
            UUID owner = ownerId();
            if (owner != null) {
                BodyData.get(level.getServer()).markDead(owner, this.blockPosition());
            }
        }

        public void dropStoredInventory() {
            // Does nothing on the client or after a first call; each stack is dropped as a copy
            // and its slot emptied.
            if (dropped || this.level().isClientSide) {
                return;
            }
            dropped = true;
            for (int slot = 0; slot < inventory.size(); slot++) {
                ItemStack stack = inventory.get(slot);
                if (!stack.isEmpty()) {
                    this.spawnAtLocation(stack.copy());
                    inventory.set(slot, ItemStack.EMPTY);
                }
            }
            this.setChanged();
        }

        @Override
        public void addAdditionalSaveData(CompoundTag tag) {
            super.addAdditionalSaveData(tag);
            UUID owner = ownerId();
            if (owner != null) {
                tag.putUUID("Owner", owner);
            }
            tag.putString("OwnerName", ownerName());
            tag.putInt("Selected", selectedSlot());
            // The whole 41-slot list is written with the entity, so the items survive chunk
            // unloads and restarts.
            ContainerHelper.saveAllItems(tag, inventory, this.registryAccess());
        }

        @Override
        public void readAdditionalSaveData(CompoundTag tag) {
            super.readAdditionalSaveData(tag);
            if (tag.hasUUID("Owner")) {
                this.getEntityData().set(OWNER, Optional.of(tag.getUUID("Owner")));
            }
            this.getEntityData().set(OWNER_NAME, tag.getString("OwnerName"));
            // The selected slot is clamped again on load, so a bad saved value cannot point
            // outside the hotbar.
            this.getEntityData().set(SELECTED, Math.max(0, Math.min(8, tag.getInt("Selected"))));
            ContainerHelper.loadAllItems(tag, inventory, this.registryAccess());
            String name = ownerName();
            // The "(Offline)" name is rebuilt only when a saved name exists, because the custom
            // name itself is not written by this method.
            if (!name.isBlank()) {
                this.setCustomName(Component.literal(name + " (Offline)"));
                this.setCustomNameVisible(true);
            }
        }

        @Override
        public int getContainerSize() {
            return inventory.size();
        }

        @Override
        public boolean isEmpty() {
            return inventory.stream().allMatch(ItemStack::isEmpty);
        }

        @Override
        public ItemStack getItem(int slot) {
            // Out-of-range indices read as empty instead of throwing, which the equipment and hand
            // mappings rely on.
            return slot >= 0 && slot < inventory.size() ? inventory.get(slot) : ItemStack.EMPTY;
        }

        @Override
        public ItemStack removeItem(int slot, int amount) {
            ItemStack out = ContainerHelper.removeItem(inventory, slot, amount);
            if (!out.isEmpty()) {
                this.setChanged();
            }
            return out;
        }

        @Override
        public ItemStack removeItemNoUpdate(int slot) {
            return ContainerHelper.takeItem(inventory, slot);
        }

        @Override
        public void setItem(int slot, ItemStack stack) {
            // Writes to out-of-range slots are silently ignored.
            if (slot >= 0 && slot < inventory.size()) {
                inventory.set(slot, stack);
                this.setChanged();
            }
        }

        @Override
        public void setChanged() {
            // Inventory storage is persisted through addAdditionalSaveData.
        }

        @Override
        public boolean stillValid(Player player) {
            // Menus stay open only while the body is alive and the player is within 4 blocks
            // (squared distance 16).
            return this.isAlive() && player.distanceToSqr(this) <= 16.0D;
        }

        @Override
        public void clearContent() {
            inventory.clear();
        }
    }

    /**
     * One world-wide table from player UUID to body record, kept in the overworld's data storage
     * whatever dimension the body is in. Every change calls setDirty so the table is written on
     * the next save.
     */
    private static final class BodyData extends SavedData {
        private static final Factory<BodyData> FACTORY = new Factory<>(BodyData::new, BodyData::load);
        private final Map<UUID, BodyRecord> records = new HashMap<>();

        static BodyData get(MinecraftServer server) {
            return server.overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
        }

        BodyRecord get(UUID player) {
            return records.get(player);
        }

        void putAlive(UUID player, UUID body, String dimension, BlockPos pos) {
            // A new record replaces any earlier one for the player and always starts out alive.
            records.put(player, new BodyRecord(player, body, dimension, pos.immutable(), false));
            setDirty();
        }

        /**
         * Keeps the recorded body UUID and dimension when a record exists, and moves its position
         * to where the body died.
         */
        void markDead(UUID player, BlockPos deathPos) {
            BodyRecord old = records.get(player);
            if (old != null) {
                records.put(player, new BodyRecord(player, old.bodyId(), old.dimension(), deathPos.immutable(), true));
            } else {
                records.put(player, new BodyRecord(player, new UUID(0L, 0L), Level.OVERWORLD.location().toString(), deathPos.immutable(), true));
            }
            setDirty();
        }

        void remove(UUID player) {
            // setDirty is called only when something was actually removed.
            if (records.remove(player) != null) {
                setDirty();
            }
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            ListTag list = new ListTag();
            for (BodyRecord record : records.values()) {
                CompoundTag entry = new CompoundTag();
                entry.putUUID("Player", record.playerId());
                entry.putUUID("Body", record.bodyId());
                entry.putString("Dimension", record.dimension());
                entry.putInt("X", record.pos().getX());
                entry.putInt("Y", record.pos().getY());
                entry.putInt("Z", record.pos().getZ());
                entry.putBoolean("Dead", record.dead());
                list.add(entry);
            }
            tag.put("Bodies", list);
            return tag;
        }

        private static BodyData load(CompoundTag tag, HolderLookup.Provider registries) {
            BodyData data = new BodyData();
            ListTag list = tag.getList("Bodies", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.getCompound(i);
                // Entries without both UUIDs are skipped; a missing dimension, coordinates or dead
                // flag comes back as an empty string, zero or false.
                if (!entry.hasUUID("Player") || !entry.hasUUID("Body")) {
                    continue;
                }
                UUID player = entry.getUUID("Player");
                data.records.put(player, new BodyRecord(
                        player,
                        entry.getUUID("Body"),
                        entry.getString("Dimension"),
                        new BlockPos(entry.getInt("X"), entry.getInt("Y"), entry.getInt("Z")),
                        entry.getBoolean("Dead")));
            }
            return data;
        }
    }
}
