/*
 * Implements two operator-only trap blocks: an infinite dispenser that fires a configured item on
 * every dispense, and wireless redstone blocks that pulse every loaded block on the same channel.
 * Placement, breaking and configuration are all limited to operators, and edits must also pass a
 * reach check. Sneak-clicking a block sends its current settings to the player over Network. The
 * player's edits return through the static edit method, which passes them to the matching block
 * entity. Wireless blocks register their positions in a shared per-level channel table. A rising
 * input edge on one block triggers a 4-tick output pulse on the other blocks on its channel.
 */
package com.zalletec.rangesmisc;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.dispenser.BlockSource;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.DispenserBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.jetbrains.annotations.Nullable;

public final class AdminTraps {
    private AdminTraps() {
    }

    /**
     * Cancels any break of either trap block by a player who is not an operator, so those players
     * cannot remove it, and shows that player an action-bar message.
     */
    @SubscribeEvent
    public static void protectAdminBlocks(BlockEvent.BreakEvent event) {
        Block block = event.getState().getBlock();
        if ((block == RangesMisc.WIRELESS_REDSTONE.get() || block == RangesMisc.INFINITE_DISPENSER.get()) && !isOp(event.getPlayer())) {
            event.setCanceled(true);
            event.getPlayer().displayClientMessage(Component.literal("Only server operators can remove this trap block."), true);
        }
    }

    /**
     * Counts a player as an operator only if it is a server-side player with permission level 2 or
     * higher; a client-side player is never an operator here.
     */
    public static boolean isOp(Player player) {
        return player instanceof ServerPlayer sp && sp.hasPermissions(2);
    }

    /**
     * Compares the squared distance to the block centre with 64, which gives a reach of 8 blocks.
     * For example, an offset of 6, 0, 6 gives 72 and is refused. The level must also allow the
     * player to interact at that position.
     */
    private static boolean inReach(ServerPlayer player, BlockPos pos) {
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0D
                && player.level().mayInteract(player, pos);
    }

    /**
     * Runs only on the server and removes the block again unless the placer is an operator. A null
     * placer or a non-player placer also fails the check, so its block is removed too.
     */
    private static void denyUnauthorizedPlacement(Level level, BlockPos pos, LivingEntity placer) {
        if (level instanceof ServerLevel && !(placer instanceof ServerPlayer sp && isOp(sp))) {
            level.removeBlock(pos, false);
            if (placer instanceof Player p) {
                p.displayClientMessage(Component.literal("Only server operators can place admin trap devices."), true);
            }
        }
    }

    /**
     * Formats a position as x,y,z with no spaces, for example 1,64,-3. This is the leading part of
     * the payloads sent to the player.
     */
    private static String coords(BlockPos p) {
        return p.getX() + "," + p.getY() + "," + p.getZ();
    }

    /**
     * A dispenser that ignores its inventory and builds a fresh stack from its entity's stored IDs
     * on every dispense, so its supply never runs out.
     */
    public static final class InfiniteDispenser extends DispenserBlock {
        private static final MapCodec<InfiniteDispenser> CODEC = simpleCodec(InfiniteDispenser::new);

        @Override
        public MapCodec<? extends DispenserBlock> codec() {
            return CODEC;
        }

        public InfiniteDispenser(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new InfiniteDispenserEntity(pos, state);
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
            // Only server-side players are handled. A sneaking operator gets the settings payload,
            // another operator gets a hint, and a player who is not an operator is refused.
            if (level instanceof ServerLevel && player instanceof ServerPlayer sp) {
                if (isOp(sp) && sp.isShiftKeyDown() && level.getBlockEntity(pos) instanceof InfiniteDispenserEntity blockEntity) {
                    // Sends command 30 with the payload coords|item|potion, for example
                    // 1,64,-3|minecraft:arrow|minecraft:water.
                    Network.send(sp, 30, 0, 0, coords(pos) + "|" + blockEntity.itemId + "|" + blockEntity.potionId);
                } else if (!isOp(sp)) {
                    sp.displayClientMessage(Component.literal("This trap is configured by operators."), true);
                } else {
                    sp.displayClientMessage(Component.literal("Sneak-right-click to configure this infinite dispenser."), true);
                }
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        @Override
        protected void dispenseFrom(ServerLevel level, BlockState state, BlockPos pos) {
            if (!(level.getBlockEntity(pos) instanceof InfiniteDispenserEntity dispenser)) {
                return;
            }
            // Builds the stack fresh each time, so nothing is taken from the dispenser's
            // inventory.
            ItemStack stack = dispenser.createSelectedStack(level);
            // An unknown or air item ID gives an empty stack, which emits level event 1001 and
            // dispenses nothing.
            if (stack.isEmpty()) {
                level.levelEvent(1001, pos, 0);
                return;
            }
            // Uses the normal dispense behaviour for the item type, so arrows are shot, TNT is
            // primed, and so on.
            getDispenseMethod(level, stack).dispense(new BlockSource(level, pos, state, dispenser), stack);
        }

        @Override
        public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
            super.setPlacedBy(level, pos, state, placer, stack);
            // The super call runs first and the block is then removed if the placer is not
            // allowed, so a block placed by someone who is not an operator does not stay.
            denyUnauthorizedPlacement(level, pos, placer);
        }

        /**
         * Comparators always read 0 from this dispenser, whatever is in its inventory.
         */
        @Override
        protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
            return 0;
        }
    }

    /**
     * Holds the item and potion registry IDs as strings. These are saved to NBT and synced to
     * clients through the update tag.
     */
    public static final class InfiniteDispenserEntity extends DispenserBlockEntity {
        public String itemId = "minecraft:arrow";
        public String potionId = "minecraft:water";

        public InfiniteDispenserEntity(BlockPos pos, BlockState state) {
            super(RangesMisc.INFINITE_DISPENSER_ENTITY.get(), pos, state);
        }

        /**
         * Turns the stored IDs into a single-item stack, or an empty stack if the item ID cannot
         * be parsed, is not registered or names air.
         */
        public ItemStack createSelectedStack(ServerLevel level) {
            ResourceLocation id = ResourceLocation.tryParse(itemId);
            if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
                return ItemStack.EMPTY;
            }
            Item item = BuiltInRegistries.ITEM.get(id);
            if (item == Items.AIR) {
                return ItemStack.EMPTY;
            }
            // Only the three potion items and tipped arrows get potion contents. For any other
            // item the potion ID is ignored.
            if (item == Items.POTION || item == Items.SPLASH_POTION || item == Items.LINGERING_POTION || item == Items.TIPPED_ARROW) {
                ResourceLocation potion = ResourceLocation.tryParse(potionId);
                if (potion != null) {
                    Optional<Holder.Reference<Potion>> holder = level.registryAccess().registryOrThrow(Registries.POTION)
                            .getHolder(ResourceKey.create(Registries.POTION, potion));
                    if (holder.isPresent()) {
                        return PotionContents.createItemStack(item, holder.get());
                    }
                }
            }
            // Also reached when a potion item has an unknown potion ID, which gives a plain stack
            // with no potion contents.
            return new ItemStack(item);
        }

        /**
         * Checks operator status and reach again on the entity itself, then validates both IDs
         * before changing anything. If either ID is rejected, the stored values stay as they were.
         */
        public void edit(ServerPlayer p, String item, String potion) {
            if (!isOp(p) || !inReach(p, worldPosition)) {
                return;
            }
            ResourceLocation key = ResourceLocation.tryParse(item.trim());
            if (key == null || !BuiltInRegistries.ITEM.containsKey(key) || BuiltInRegistries.ITEM.get(key) == Items.AIR) {
                p.displayClientMessage(Component.literal("Unknown item ID: " + item), false);
                return;
            }
            ResourceLocation pkey = ResourceLocation.tryParse(potion.trim());
            // The potion ID is checked against the level's potion registry even when the chosen
            // item does not use it.
            if (pkey == null || !p.serverLevel().registryAccess().registryOrThrow(Registries.POTION).containsKey(pkey)) {
                p.displayClientMessage(Component.literal("Unknown potion ID: " + potion), false);
                return;
            }
            // Stores the parsed, normalised form of each ID rather than the raw input text.
            itemId = key.toString();
            potionId = pkey.toString();
            setChanged();
            p.displayClientMessage(Component.literal("Infinite dispenser now fires " + itemId + " (" + potionId + ")"), true);
        }

        @Override
        protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
            super.saveAdditional(tag, registries);
            tag.putString("item", itemId);
            tag.putString("potion", potionId);
        }

        @Override
        protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
            super.loadAdditional(tag, registries);
            // Missing tags fall back to the same defaults as the field initialisers, arrow and
            // water.
            itemId = tag.contains("item") ? tag.getString("item") : "minecraft:arrow";
            potionId = tag.contains("potion") ? tag.getString("potion") : "minecraft:water";
        }

        /**
         * The update tag is the full saved data without metadata, so clients receive the item and
         * potion IDs.
         */
        @Override
        public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
            return saveWithoutMetadata(registries);
        }

        @Override
        public ClientboundBlockEntityDataPacket getUpdatePacket() {
            return ClientboundBlockEntityDataPacket.create(this);
        }
    }

    /**
     * A redstone block whose POWERED state makes it emit strength 15. Its input is sent to the
     * other blocks on its entity's channel.
     */
    public static final class WirelessBlock extends BaseEntityBlock {
        public static final BooleanProperty POWERED = BooleanProperty.create("powered");
        private static final MapCodec<WirelessBlock> CODEC = simpleCodec(WirelessBlock::new);

        @Override protected MapCodec<WirelessBlock> codec() { return CODEC; }

        public WirelessBlock(BlockBehaviour.Properties properties) {
            super(properties);
            registerDefaultState(stateDefinition.any().setValue(POWERED, false));
        }

        @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(POWERED);
        }

        @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new WirelessEntity(pos, state);
        }

        /**
         * The ticker exists only on the server, where it registers the entity's position in the
         * channel table.
         */
        @Nullable
        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
            return level.isClientSide ? null : createTickerHelper(blockEntityType, RangesMisc.WIRELESS_ENTITY.get(),
                    (blockLevel, blockPos, blockState, blockEntity) -> WirelessEntity.tick(blockLevel, blockPos, blockState, blockEntity));
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
            if (level instanceof ServerLevel && player instanceof ServerPlayer sp) {
                if (isOp(sp) && sp.isShiftKeyDown() && level.getBlockEntity(pos) instanceof WirelessEntity blockEntity) {
                    // Sends command 31 with the current channel in the numeric slot and the
                    // coordinates as the message.
                    Network.send(sp, 31, 0, blockEntity.channel, coords(pos));
                } else if (!isOp(sp)) {
                    sp.displayClientMessage(Component.literal("Only server operators may configure wireless channels."), true);
                } else {
                    sp.displayClientMessage(Component.literal("Sneak-right-click to configure the wireless channel."), true);
                }
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        @Override
        public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
            super.setPlacedBy(level, pos, state, placer, stack);
            denyUnauthorizedPlacement(level, pos, placer);
        }

        /**
         * Detects a rising edge of neighbour power: a broadcast fires only when the signal goes
         * from low to high. A steady high signal does not fire again until it drops.
         */
        @Override
        protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block from, BlockPos fromPos, boolean moved) {
            if (level instanceof ServerLevel serverLevel && level.getBlockEntity(pos) instanceof WirelessEntity blockEntity) {
                // While this block is showing a received pulse, neighbour changes are ignored, so
                // its own output period cannot start another broadcast on the channel.
                if (blockEntity.receiving) {
                    return;
                }

                boolean high = level.hasNeighborSignal(pos);
                if (high && !blockEntity.inputHigh) {
                    blockEntity.inputHigh = true;
                    Channels.broadcast(serverLevel, blockEntity.channel, pos);
                } else if (!high) {
                    blockEntity.inputHigh = false;
                }
            }
        }

        /**
         * Runs as the scheduled tick 4 ticks after a pulse is received. It ends the pulse by
         * clearing POWERED and the receiving flag.
         */
        @Override protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            if (level.getBlockEntity(pos) instanceof WirelessEntity blockEntity) {
                if (state.getValue(POWERED)) {
                    blockEntity.receiving = false;
                    level.setBlock(pos, state.setValue(POWERED, false), Block.UPDATE_ALL);
                }
            }
        }

        @Override protected boolean isSignalSource(BlockState state) { return true; }

        /**
         * Both weak and strong signals are 15 while powered and 0 otherwise, for every direction.
         */
        @Override protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
            return state.getValue(POWERED) ? 15 : 0;
        }

        @Override protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
            return state.getValue(POWERED) ? 15 : 0;
        }
        @Override public RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

        @Override
        protected void onRemove(BlockState oldState, Level level, BlockPos pos, BlockState newState, boolean moved) {
            // Unregisters only when the block changes to a different block, not when only POWERED
            // toggles. Each pulse changes POWERED through setBlock, so it must not trigger this.
            if (!oldState.is(newState.getBlock()) && level instanceof ServerLevel server) {
                Channels.unregister(server, pos);
            }
            super.onRemove(oldState, level, pos, newState, moved);
        }
    }

    /**
     * Stores the channel, which is saved. It also holds three transient flags that reset on load:
     * the input edge state, whether a pulse is being shown, and whether the position is in the
     * channel table.
     */
    public static final class WirelessEntity extends BlockEntity {
        public int channel = 1;
        transient boolean inputHigh = false;
        transient boolean receiving = false;
        transient boolean registered = false;

        public WirelessEntity(BlockPos pos, BlockState state) {
            super(RangesMisc.WIRELESS_ENTITY.get(), pos, state);
        }

        /**
         * Registers the position lazily on the first server tick after creation or load, because
         * registered starts out false.
         */
        static void tick(Level level, BlockPos pos, BlockState state, WirelessEntity entity) {
            if (level instanceof ServerLevel server && !entity.registered) {
                Channels.register(server, pos, entity.channel);
                entity.registered = true;
            }
        }

        public void setChannel(ServerLevel server, int value) {
            // Values outside 0 to 1000000 are silently ignored and the old channel is kept.
            if (value < 0 || value > 1000000) {
                return;
            }
            // Removes the old registration before adding the new one, so the position is never
            // listed on two channels.
            Channels.unregister(server, worldPosition);
            channel = value;
            Channels.register(server, worldPosition, channel);
            registered = true;
            // Resets the edge state so that an input already high can fire on the new channel once
            // it goes low and then high again.
            inputHigh = false;
            setChanged();
        }

        /**
         * Turns this block into a 4-tick pulse. A call while it is already powered, or after the
         * block has been replaced, does nothing, so overlapping broadcasts do not extend the
         * pulse.
         */
        void receive(ServerLevel server) {
            BlockState state = getBlockState();
            if (state.getBlock() != RangesMisc.WIRELESS_REDSTONE.get() || state.getValue(WirelessBlock.POWERED)) {
                return;
            }
            receiving = true;
            server.setBlock(worldPosition, state.setValue(WirelessBlock.POWERED, true), Block.UPDATE_ALL);
            server.scheduleTick(worldPosition, RangesMisc.WIRELESS_REDSTONE.get(), 4);
        }

        /**
         * Removes the position from the table when the entity is removed, and clears registered so
         * that a later tick would register it again.
         */
        @Override public void setRemoved() {
            if (level instanceof ServerLevel serverLevel) {
                Channels.unregister(serverLevel, worldPosition);
            }
            super.setRemoved();
            registered = false;
        }

        @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
            super.saveAdditional(tag, registries);
            tag.putInt("channel", channel);
        }

        @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
            super.loadAdditional(tag, registries);
            // Clamps the stored channel to 0 to 1000000, for example 2000000 becomes 1000000 and
            // -5 becomes 0. A missing tag gives channel 1.
            channel = Math.max(0, Math.min(1000000, tag.contains("channel") ? tag.getInt("channel") : 1));
            registered = false;
            inputHigh = false;
            receiving = false;
        }

        @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
            return saveWithoutMetadata(registries);
        }

        @Override public ClientboundBlockEntityDataPacket getUpdatePacket() {
            return ClientboundBlockEntityDataPacket.create(this);
        }
    }

    /**
     * A table of live wireless positions grouped by level, then by channel. It is filled by ticks
     * and channel changes and trimmed on removal and during broadcasts.
     */
    private static final class Channels {
        /**
         * Keyed weakly by level, so a level's entry can be dropped once nothing else holds that
         * level.
         */
        private static final Map<ServerLevel, Map<Integer, Set<BlockPos>>> ACTIVE = new WeakHashMap<>();

        static void register(ServerLevel level, BlockPos pos, int channel) {
            ACTIVE.computeIfAbsent(level, key -> new HashMap<>())
                    .computeIfAbsent(channel, channelKey -> new HashSet<>())
                    .add(pos.immutable());
        }

        /**
         * No channel is given, so the position is removed from every channel set. Empty sets
         * remain in the map.
         */
        static void unregister(ServerLevel level, BlockPos pos) {
            Map<Integer, Set<BlockPos>> map = ACTIVE.get(level);
            if (map == null) {
                return;
            }
            for (Set<BlockPos> set : map.values()) {
                set.remove(pos);
            }
        }

        /**
         * Pulses every registered position on the channel except the sender.
         */
        static void broadcast(ServerLevel level, int channel, BlockPos origin) {
            Map<Integer, Set<BlockPos>> map = ACTIVE.get(level);
            if (map == null) {
                return;
            }
            Set<BlockPos> targets = map.get(channel);
            if (targets == null || targets.isEmpty()) {
                return;
            }
            // Iterate a copy: stale entries are removed from the set inside the loop.
            for (BlockPos pos : new ArrayList<>(targets)) {
                // Positions in unloaded chunks are skipped but kept, so they can receive again
                // once their chunk is loaded.
                if (origin.equals(pos) || !level.hasChunkAt(pos)) {
                    continue;
                }
                // The receiver's current channel is checked again. Entries whose entity is gone or
                // whose channel has changed are removed from the set.
                if (level.getBlockEntity(pos) instanceof WirelessEntity receiver && receiver.channel == channel) {
                    receiver.receive(level);
                } else {
                    targets.remove(pos);
                }
            }
        }
    }

    /**
     * The server-side handler for edits from the player's screen. It does nothing unless the
     * player is an operator within reach, and it routes by command number and entity type.
     */
    public static void edit(ServerPlayer player, Network.Action action) {
        if (!isOp(player) || !inReach(player, action.pos())) {
            return;
        }
        BlockEntity entity = player.level().getBlockEntity(action.pos());
        if (action.command() == 30 && entity instanceof InfiniteDispenserEntity dispenser) {
            // Splits the message at the first | only, into the item part and the potion part. A
            // message without a | is dropped.
            String[] fields = action.message().split("\\|", 2);
            if (fields.length == 2) {
                dispenser.edit(player, fields[0], fields[1]);
            }
        } else if (action.command() == 31
                && entity instanceof WirelessEntity wireless
                && action.number() >= 0
                && action.number() <= 1000000) {
            // The range is checked here as well, so an out-of-range number produces no
            // confirmation message.
            wireless.setChannel(player.serverLevel(), action.number());
            player.displayClientMessage(Component.literal("Wireless channel set to " + wireless.channel), true);
        }
    }
}
