/*
 * Defines a family of item-display blocks, their shared block entity and the menu that fills them.
 * Each block carries a Kind. The entity sizes its item list and rotation array from that kind, and
 * the menu lays out its slots from the same kind. On the server, use opens the menu and writes the
 * block position into the buffer. The client rebuilds the menu from that position and the block
 * state it sees there. Every change made through the entity calls setChanged, which also sends a
 * block update, so clients redraw the shown items and their turns. The wooden kinds keep their
 * wood twice, in the block state and in the item's custom data, and each side is rebuilt from the
 * other on placement and on drop.
 */
package com.zalletec.rangesmisc;

import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;

/** Display shelves, racks, stand and plate: blocks, their block entity and the menu that fills their slots. */
public final class DisplayStorage {
    private DisplayStorage() {}

    /** Slot count and menu columns of each display; the columns follow the renderer's layout. */
    public enum Kind {
        /**
         * Slot count first, then columns. The menu's rows come from both: BOOKSHELF, with 12 slots
         * in 4 columns, gives 3 rows, and SHELF, with 4 in 2, gives 2.
         */
        SHELF(4, 2), BOOKSHELF(12, 4), POTION_SHELF(12, 4), PLATE(3, 3), FLAT_DISPLAY(3, 3),
        ITEM_STAND(1, 1), WEAPON_RACK(3, 3), TOOL_RACK(4, 4), ITEM_RACK(4, 4);

        /**
         * The entity sizes its items and rotations from this count, and the menu uses it as the
         * border between display slots and player slots.
         */
        final int slots;
        final int columns;

        Kind(int slots, int columns) {
            this.slots = slots;
            this.columns = columns;
        }
    }

    public enum Wood implements StringRepresentable {
        OAK("Oak"), SPRUCE("Spruce"), BIRCH("Birch"), DARK_OAK("Dark Oak");

        /**
         * Shown words only: WoodItem puts this before the item name, while the serialized name is
         * what the state and the item data store.
         */
        final String label;

        Wood(String label) { this.label = label; }

        /**
         * The lower-case enum name, so DARK_OAK becomes "dark_oak". Locale.ROOT keeps the result
         * the same under any default locale.
         */
        @Override public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
    }

    /** The wooden displays keep their wood in the block state, so the model can pick its planks. */
    public static final EnumProperty<Wood> WOOD = EnumProperty.create("wood", Wood.class);

    /** A stack of the block whose data names its wood, so stacks of different woods differ. */
    public static ItemStack stackFor(Block block, Wood wood) {
        // The item keeps its wood as a custom data tag such as {wood: "spruce"}, and woodOf reads
        // that key back.
        ItemStack stack = new ItemStack(block);
        CompoundTag tag = new CompoundTag();
        tag.putString("wood", wood.getSerializedName());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    /** The wood a stack's data names; oak when it names none. */
    static Wood woodOf(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // A stack with no custom data, or whose tag names no known wood, matches nothing in the
        // loop and falls through to oak.
        String name = data == null ? "" : data.copyTag().getString("wood");
        for (Wood wood : Wood.values()) {
            if (wood.getSerializedName().equals(name)) return wood;
        }
        return Wood.OAK;
    }

    static Kind kindOf(BlockState state) {
        // Any block that is not a display counts as a shelf. Both the entity constructor and the
        // client menu constructor read the kind this way from the state at the position.
        return state.getBlock() instanceof Base base ? base.kind : Kind.SHELF;
    }

    /** What every display shares: FACING out of its open front, use opens the menu, removal spills the contents. */
    abstract static class Base extends BaseEntityBlock {
        public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
        final Kind kind;

        Base(Kind kind, Properties p) {
            super(p);
            this.kind = kind;
            // North is only the default. getStateForPlacement sets the real facing when the block
            // is placed.
            registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
        }

        @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) { b.add(FACING); }

        // The open front looks back at the placer.
        @Override public BlockState getStateForPlacement(BlockPlaceContext c) {
            // A player facing north places a display whose front faces south, towards them.
            return defaultBlockState().setValue(FACING, c.getHorizontalDirection().getOpposite());
        }

        @Override public BlockEntity newBlockEntity(BlockPos p, BlockState s) { return new Entity(p, s); }

        @Override protected RenderShape getRenderShape(BlockState s) { return RenderShape.MODEL; }

        /** On the server: opens the menu, and names the first measured fish shown here. */
        @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
            // Only the server opens menus. The client only returns success below, and so does the
            // server when the position holds no display entity.
            if (player instanceof ServerPlayer sp && level.getBlockEntity(pos) instanceof Entity display) {
                // The position goes into the open packet so the client's Menu(id, inv, buf)
                // constructor can find the block and its kind.
                sp.openMenu(display, buf -> buf.writeBlockPos(pos));
                // Of all shown stacks, only the first one with fish stats is inspected; the break
                // stops the search after it.
                if (Config.FISHING_ENABLED.get()) {
                    for (ItemStack shown : display.items) {
                        if (FishingSystem.stats(shown) != null) {
                            FishingSystem.showInspection(sp, shown);
                            break;
                        }
                    }
                }
            }
            // SUCCESS on the client and CONSUME on the server.
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        @Override protected void onRemove(BlockState old, Level level, BlockPos pos, BlockState now, boolean moved) {
            // Contents spill only when the block becomes a different block, not when only its
            // state changes, for example its facing. They also spill only on the server.
            if (!old.is(now.getBlock()) && !level.isClientSide && level.getBlockEntity(pos) instanceof Entity display) {
                Containers.dropContents(level, pos, display);
            }
            // super runs after the spill because the entity has to be readable at the position
            // while its contents are dropped.
            super.onRemove(old, level, pos, now, moved);
        }
    }

    /** A wooden display: placed in the wood its item names, and dropped in that wood. */
    public abstract static class DisplayBlock extends Base {
        DisplayBlock(Kind kind, Properties p) { super(kind, p); }

        /**
         * Replaces the base definition instead of extending it, so FACING must be listed here
         * again.
         */
        @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) { b.add(FACING, WOOD); }

        @Override public BlockState getStateForPlacement(BlockPlaceContext c) {
            // The placed state takes the facing from Base and the wood from the item being placed.
            return super.getStateForPlacement(c).setValue(WOOD, woodOf(c.getItemInHand()));
        }

        @Override protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
            // Each break gives exactly one stack, in the block's wood. The shown items are spilled
            // separately by onRemove.
            return List.of(stackFor(this, state.getValue(WOOD)));
        }
    }

    public static final class ShelfBlock extends DisplayBlock {
        private static final MapCodec<ShelfBlock> CODEC = simpleCodec(ShelfBlock::new);
        public ShelfBlock(Properties p) { super(Kind.SHELF, p); }
        @Override protected MapCodec<ShelfBlock> codec() { return CODEC; }
    }

    public static final class BookshelfBlock extends DisplayBlock {
        private static final MapCodec<BookshelfBlock> CODEC = simpleCodec(BookshelfBlock::new);
        public BookshelfBlock(Properties p) { super(Kind.BOOKSHELF, p); }
        @Override protected MapCodec<BookshelfBlock> codec() { return CODEC; }
    }

    public static final class PotionShelfBlock extends DisplayBlock {
        private static final MapCodec<PotionShelfBlock> CODEC = simpleCodec(PotionShelfBlock::new);
        public PotionShelfBlock(Properties p) { super(Kind.POTION_SHELF, p); }
        @Override protected MapCodec<PotionShelfBlock> codec() { return CODEC; }
    }

    public static final class FlatDisplayBlock extends DisplayBlock {
        private static final MapCodec<FlatDisplayBlock> CODEC = simpleCodec(FlatDisplayBlock::new);
        public FlatDisplayBlock(Properties p) { super(Kind.FLAT_DISPLAY, p); }
        @Override protected MapCodec<FlatDisplayBlock> codec() { return CODEC; }
    }

    public static final class ItemStandBlock extends DisplayBlock {
        private static final MapCodec<ItemStandBlock> CODEC = simpleCodec(ItemStandBlock::new);
        public ItemStandBlock(Properties p) { super(Kind.ITEM_STAND, p); }
        @Override protected MapCodec<ItemStandBlock> codec() { return CODEC; }
    }

    public static final class WeaponRackBlock extends DisplayBlock {
        private static final MapCodec<WeaponRackBlock> CODEC = simpleCodec(WeaponRackBlock::new);
        public WeaponRackBlock(Properties p) { super(Kind.WEAPON_RACK, p); }
        @Override protected MapCodec<WeaponRackBlock> codec() { return CODEC; }
    }

    public static final class ToolRackBlock extends DisplayBlock {
        private static final MapCodec<ToolRackBlock> CODEC = simpleCodec(ToolRackBlock::new);
        public ToolRackBlock(Properties p) { super(Kind.TOOL_RACK, p); }
        @Override protected MapCodec<ToolRackBlock> codec() { return CODEC; }
    }

    public static final class ItemRackBlock extends DisplayBlock {
        private static final MapCodec<ItemRackBlock> CODEC = simpleCodec(ItemRackBlock::new);
        public ItemRackBlock(Properties p) { super(Kind.ITEM_RACK, p); }
        @Override protected MapCodec<ItemRackBlock> codec() { return CODEC; }
    }

    /** The stone plate has no wood; its plain block item and loot table give it back. */
    public static final class PlateBlock extends Base {
        private static final MapCodec<PlateBlock> CODEC = simpleCodec(PlateBlock::new);
        public PlateBlock(Properties p) { super(Kind.PLATE, p); }
        @Override protected MapCodec<PlateBlock> codec() { return CODEC; }
    }

    /** The block item of a wooden display; its name leads with the wood, e.g. "Dark Oak Display Shelf". */
    public static final class WoodItem extends BlockItem {
        public WoodItem(Block block, Item.Properties p) { super(block, p); }

        @Override public Component getName(ItemStack stack) {
            // For example, a stack whose data says dark_oak is named "Dark Oak " followed by the
            // block's own name.
            return Component.literal(woodOf(stack).label + " ").append(super.getName(stack));
        }
    }

    /** The shown items, each with its turn in 45 degree steps (0 to 7). */
    public static final class Entity extends BlockEntity implements Container, MenuProvider {
        private final Kind kind;
        /**
         * The items and the rotations run in parallel and have the same length, kind.slots; index
         * i of one belongs to index i of the other.
         */
        private final NonNullList<ItemStack> items;
        private final int[] rotations;

        public Entity(BlockPos p, BlockState s) {
            super(RangesMisc.DISPLAY_STORAGE_ENTITY.get(), p, s);
            // The kind is fixed at construction from the state the entity is created with, so the
            // state must already be the display block.
            kind = kindOf(s);
            items = NonNullList.withSize(kind.slots, ItemStack.EMPTY);
            rotations = new int[kind.slots];
        }

        public Kind kind() { return kind; }
        public int rotation(int slot) { return rotations[slot]; }

        void turn(int slot) {
            // Steps one eighth of a turn and wraps 7 back to 0. setChanged then saves the change
            // and sends it to clients.
            rotations[slot] = (rotations[slot] + 1) % 8;
            setChanged();
        }

        // Every change is also sent to the clients that draw the items.
        @Override public void setChanged() {
            super.setChanged();
            // No level is attached before the entity is placed in a world, for example while it
            // loads, so there is nothing to send then.
            if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }

        @Override public int getContainerSize() { return kind.slots; }
        @Override public boolean isEmpty() { return items.stream().allMatch(ItemStack::isEmpty); }
        @Override public ItemStack getItem(int i) { return items.get(i); }
        @Override public ItemStack removeItem(int i, int n) {
            ItemStack s = ContainerHelper.removeItem(items, i, n);
            // An empty result means nothing was taken, so there is no save or client update.
            if (!s.isEmpty()) setChanged();
            return s;
        }
        /**
         * Takes the whole stack without calling setChanged.
         */
        @Override public ItemStack removeItemNoUpdate(int i) { return ContainerHelper.takeItem(items, i); }
        @Override public void setItem(int i, ItemStack s) { items.set(i, s); setChanged(); }
        /**
         * The same entity must still stand at its position, and the player must be within 8 blocks
         * of its centre (64 is 8 squared).
         */
        @Override public boolean stillValid(Player p) { return level != null && level.getBlockEntity(worldPosition) == this && p.distanceToSqr(worldPosition.getCenter()) <= 64; }
        /**
         * The list keeps its size and every slot becomes empty; the rotations are left as they
         * were.
         */
        @Override public void clearContent() { items.clear(); setChanged(); }

        @Override public Component getDisplayName() { return getBlockState().getBlock().getName(); }
        /**
         * The server menu gets this entity as its container, so slot changes write straight into
         * items and go through setChanged.
         */
        @Override public AbstractContainerMenu createMenu(int id, Inventory inv, Player player) { return new Menu(id, inv, kind, worldPosition, this); }

        @Override protected void saveAdditional(CompoundTag t, HolderLookup.Provider r) {
            super.saveAdditional(t, r);
            ContainerHelper.saveAllItems(t, items, r);
            t.putIntArray("rotations", rotations);
        }

        // Slots are emptied first because loading sets only the slots stored in the tag.
        @Override protected void loadAdditional(CompoundTag t, HolderLookup.Provider r) {
            super.loadAdditional(t, r);
            items.clear();
            ContainerHelper.loadAllItems(t, items, r);
            int[] saved = t.getIntArray("rotations");
            // floorMod keeps stored turns in 0..7, so -1 becomes 7 and 9 becomes 1. Slots past the
            // end of the stored array, including all slots when the key is missing, get turn 0.
            for (int i = 0; i < rotations.length; i++) rotations[i] = i < saved.length ? Math.floorMod(saved[i], 8) : 0;
        }

        /**
         * Clients receive the full save without metadata, so they have both the items and the
         * rotations to draw.
         */
        @Override public CompoundTag getUpdateTag(HolderLookup.Provider r) { return saveWithoutMetadata(r); }
        @Override public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
    }

    /**
     * Display slots first, centred in rows of the kind's columns, then the player's inventory and
     * hotbar below them. The client's copy mirrors the server's slots in a plain container.
     */
    public static final class Menu extends AbstractContainerMenu {
        private final Container contents;
        private final Kind kind;
        public final BlockPos pos;

        /**
         * The client side of the open packet; it reads the position that useWithoutItem wrote.
         */
        public Menu(int id, Inventory inv, RegistryFriendlyByteBuf buf) { this(id, inv, buf.readBlockPos()); }

        /**
         * The client has no entity to bind, so it takes the kind from its own level's block state
         * and passes a null container.
         */
        private Menu(int id, Inventory inv, BlockPos pos) { this(id, inv, kindOf(inv.player.level().getBlockState(pos)), pos, null); }

        Menu(int id, Inventory inv, Kind kind, BlockPos pos, Container contents) {
            super(RangesMisc.DISPLAY_STORAGE_MENU.get(), id);
            this.kind = kind;
            this.pos = pos;
            // On the client, a blank container of the right size stands in for the entity; menu
            // sync fills it from the server.
            this.contents = contents != null ? contents : new SimpleContainer(kind.slots);
            int columns = kind.columns;
            // Each row is centred on x 88, which is half of columns * 18 to the left of it. With 3
            // columns the slots sit at x 61, 79 and 97; each row is 18 lower, starting at y 18.
            for (int i = 0; i < kind.slots; i++) addSlot(new Slot(this.contents, i, 88 - columns * 9 + i % columns * 18, 18 + i / columns * 18));
            int y = inventoryY();
            // Main inventory indices 9..35, three rows of nine below the display rows.
            for (int r = 0; r < 3; r++) for (int c = 0; c < 9; c++) addSlot(new Slot(inv, c + r * 9 + 9, 8 + c * 18, y + r * 18));
            // Hotbar indices 0..8, placed 58 below the inventory top: three rows of 18 plus a 4
            // pixel gap.
            for (int c = 0; c < 9; c++) addSlot(new Slot(inv, c, 8 + c * 18, y + 58));
        }

        public Kind displayKind() { return kind; }
        public int displaySlots() { return kind.slots; }
        public int displayColumns() { return kind.columns; }
        /**
         * Ceiling division: 4 slots in 2 columns give 2 rows, 3 in 3 give 1, and 12 in 4 give 3.
         */
        public int displayRows() { return (kind.slots + kind.columns - 1) / kind.columns; }
        // 18 pixels lower for each display row past the first.
        public int inventoryY() { return 84 + (displayRows() - 1) * 18; }

        /** A right click on a shown item with nothing held turns it 45 degrees instead of taking half, but not on the shelves, whose items are drawn unturned. */
        @Override public void clicked(int slotId, int button, ClickType type, Player player) {
            // Shelves draw their items unturned, so only the other kinds take the turn click.
            boolean turns = kind != Kind.SHELF && kind != Kind.BOOKSHELF && kind != Kind.POTION_SHELF;
            // Needs a right-button pickup click on a filled display slot with an empty cursor.
            // Negative ids, which are clicks outside any slot, and player slots go to the normal
            // handling.
            if (turns && type == ClickType.PICKUP && button == 1 && slotId >= 0 && slotId < kind.slots && getCarried().isEmpty() && slots.get(slotId).hasItem()) {
                // On the client the container is a plain SimpleContainer, so only the server turns
                // anything; the click is still used up on both sides so no half stack is picked
                // up.
                if (contents instanceof Entity display) display.turn(slotId);
                return;
            }
            super.clicked(slotId, button, type, player);
        }

        /**
         * On the client this asks the plain container, so the distance rule is enforced by the
         * server's entity.
         */
        @Override public boolean stillValid(Player p) { return contents.stillValid(p); }

        // Display slots shift into the player inventory from the hotbar end; player slots into the display.
        @Override public ItemStack quickMoveStack(Player p, int i) {
            Slot slot = slots.get(i);
            if (!slot.hasItem()) return ItemStack.EMPTY;
            ItemStack cur = slot.getItem();
            ItemStack copy = cur.copy();
            // reverse true fills the player slots from the highest index down, so items reach the
            // hotbar first. Player items go into the display slots from slot 0 up.
            boolean moved = i < kind.slots ? moveItemStackTo(cur, kind.slots, slots.size(), true) : moveItemStackTo(cur, 0, kind.slots, false);
            // Returning EMPTY tells the caller the move is finished. Returning the copy lets the
            // caller try the move again.
            if (!moved) return ItemStack.EMPTY;
            // moveItemStackTo shrinks cur in place, so an emptied slot is cleared and a part-moved
            // slot is only marked changed.
            if (cur.isEmpty()) slot.set(ItemStack.EMPTY);
            else slot.setChanged();
            return copy;
        }
    }
}
