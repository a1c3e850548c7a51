/*
 * Registers the mod's blocks, items, block entity types, menus, one entity type, a recipe
 * serializer, a biome modifier codec and a creative tab through deferred registers, then wires
 * those registers and the gameplay handlers to the event buses in the constructor. Field
 * initializers and the static block only queue suppliers; nothing is built until the game fires
 * the registry event for each type, which is why suppliers may read maps such as SHAPES that are
 * filled later during class initialization. Blocks are created before items and block entity
 * types, so item and block entity suppliers can call get() on block holders. None of the queued
 * entries exist unless the constructor's register(bus) calls run.
 */
package com.zalletec.rangesmisc;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemNameBlockItem;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.slf4j.Logger;

/**
 * The loader finds this class through the id in the annotation and calls the two-argument
 * constructor with the mod event bus and the mod container.
 */
@Mod(RangesMisc.MODID)
public final class RangesMisc {

    /**
     * Every register below is created with this namespace, and the entity type id string is built
     * from it, so changing it renames every registered id.
     */
    public static final String MODID = "rangesmisc";
    public static final Logger LOG = LogUtils.getLogger();
    /**
     * Same logger instance as LOG, so either name writes to the same output.
     */
    public static final Logger LOGGER = LOG;

    /**
     * A deferred register only records suppliers; each entry is constructed when that registry's
     * event fires, which happens only after the constructor attaches the register to the mod bus.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES
            = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);
    public static final DeferredRegister<MenuType<?>> MENUS
            = DeferredRegister.create(Registries.MENU, MODID);
    public static final DeferredRegister<EntityType<?>> ENTITIES
            = DeferredRegister.create(Registries.ENTITY_TYPE, MODID);
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS
            = DeferredRegister.create(Registries.RECIPE_SERIALIZER, MODID);
    public static final DeferredRegister<MapCodec<? extends BiomeModifier>> BIOME_MODIFIER_SERIALIZERS
            = DeferredRegister.create(NeoForgeRegistries.Keys.BIOME_MODIFIER_SERIALIZERS, MODID);

    /**
     * Data files select this codec by the id rangesmisc:flower_features; the supplier returns the
     * codec already held by FlowerBiomeModifier rather than making a new one.
     */
    public static final DeferredHolder<MapCodec<? extends BiomeModifier>, MapCodec<FlowerBiomeModifier>> FLOWER_BIOME_MODIFIER
            = BIOME_MODIFIER_SERIALIZERS.register("flower_features", () -> FlowerBiomeModifier.CODEC);

    /**
     * SimpleCraftingRecipeSerializer reads and writes only the crafting category, so the recipe's
     * matching and result logic must live in BlueprintCrafting.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<BlueprintCrafting>> BLUEPRINT_RECIPE
            = RECIPE_SERIALIZERS.register("blueprint_material",
                    () -> new SimpleCraftingRecipeSerializer<>(BlueprintCrafting::new));
    public static final DeferredRegister<CreativeModeTab> TABS
            = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    /**
     * Blank canvases stack to 16, while finished paintings and the palette stack to 1, so each of
     * those stacks can carry its own data.
     */
    public static final DeferredItem<Item> ART_CANVAS = ITEMS.register("artist_canvas",
            () -> new ArtStudio.BlankCanvas(new Item.Properties().stacksTo(16)));
    public static final DeferredItem<Item> ART_PAINTING = ITEMS.register("finished_canvas",
            () -> new WallPainting.CanvasItem(new Item.Properties().stacksTo(1)));
    /**
     * noCollission lets entities pass through the hung canvas, and the low strength of 0.25 makes
     * it break almost instantly.
     */
    public static final DeferredBlock<WallPainting.WallBlock> WALL_PAINTING = BLOCKS.register("wall_canvas",
            () -> new WallPainting.WallBlock(BlockBehaviour.Properties.of().strength(0.25f).noCollission().noOcclusion()));
    public static final DeferredItem<Item> ART_PALETTE = ITEMS.register("artist_palette",
            () -> new ArtStudio.Palette(new Item.Properties().stacksTo(1)));
    public static final DeferredBlock<ArtStudio.Easel> ART_EASEL = BLOCKS.register("artist_easel",
            () -> new ArtStudio.Easel(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(1.5f).noOcclusion()));
    /**
     * registerSimpleBlockItem reuses the block's id, so the block and its item share the name
     * artist_easel in their separate registries.
     */
    public static final DeferredItem<BlockItem> ART_EASEL_ITEM = ITEMS.registerSimpleBlockItem("artist_easel", ART_EASEL);
    public static final DeferredItem<Item> PAINTBRUSH = ITEMS.register("paintbrush",
            () -> new PaintSystem.Brush(new Item.Properties().stacksTo(1)));
    /**
     * A plain Item with no subclass, so whatever the wand does has to come from event listeners
     * rather than from the item itself.
     */
    public static final DeferredItem<Item> ROTATION_WAND = ITEMS.registerSimpleItem("rotation_wand",
            new Item.Properties().stacksTo(1));
    public static final DeferredItem<Item> ROPE = ITEMS.registerSimpleItem("rope",
            new Item.Properties().stacksTo(16));
    public static final DeferredItem<Item> BANDAGE = ITEMS.registerSimpleItem("bandage",
            new Item.Properties().stacksTo(16));

    /**
     * Filled in the static block; LinkedHashMap keeps insertion order, so the creative tab lists
     * blueprints in the same stairs-to-trapdoor order as the loop.
     */
    public static final Map<String, DeferredItem<Item>> BLUEPRINTS = new LinkedHashMap<>();
    public static final Map<String, DeferredBlock<? extends Block>> SHAPES = new LinkedHashMap<>();
    public static final DeferredBlock<AdminTraps.InfiniteDispenser> INFINITE_DISPENSER = BLOCKS.register("infinite_dispenser",
            () -> new AdminTraps.InfiniteDispenser(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(3.5f)));
    public static final DeferredBlock<AdminTraps.WirelessBlock> WIRELESS_REDSTONE = BLOCKS.register("wireless_redstone",
            () -> new AdminTraps.WirelessBlock(BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(3.0f).noOcclusion()));
    public static final DeferredItem<BlockItem> INFINITE_DISPENSER_ITEM = ITEMS.registerSimpleBlockItem("infinite_dispenser", INFINITE_DISPENSER);
    public static final DeferredItem<BlockItem> WIRELESS_REDSTONE_ITEM = ITEMS.registerSimpleBlockItem("wireless_redstone", WIRELESS_REDSTONE);
    public static final DeferredBlock<Mailbox.Block> MAILBOX = BLOCKS.register("mailbox",
            () -> new Mailbox.Block(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.5f)));
    public static final DeferredBlock<MaterialBlocks.MaterialBlock> UNIVERSAL_FRAME = BLOCKS.register("universal_frame",
            () -> new MaterialBlocks.MaterialBlock("frame", BlockBehaviour.Properties.of().strength(2.0f).noOcclusion().dynamicShape()));
    /**
     * UNIVERSAL_FRAME.get() is called inside the supplier on purpose: items are built after
     * blocks, whereas calling it during class initialization would fail because the block does not
     * exist yet.
     */
    public static final DeferredItem<MaterialBlocks.MaterialItem> FRAME_ITEM = ITEMS.register("universal_frame",
            () -> new MaterialBlocks.MaterialItem(UNIVERSAL_FRAME.get(), "frame", new Item.Properties()));
    public static final DeferredBlock<MaterialBlocks.MaterialBlock> ONE_WAY_GLASS = BLOCKS.register("one_way_glass",
            () -> new MaterialBlocks.MaterialBlock("glass", BlockBehaviour.Properties.of().strength(0.3f).noOcclusion()));
    /**
     * dynamicShape stops the game from caching the collision and outline shape per block state, so
     * it is recomputed each time it is asked for.
     */
    public static final DeferredBlock<MaterialBlocks.MaterialDoor> CUSTOM_DOOR = BLOCKS.register("custom_door",
            () -> new MaterialBlocks.MaterialDoor(BlockBehaviour.Properties.of().strength(2.0f).noOcclusion().dynamicShape()));
    /**
     * Vanilla TransparentBlock with the glass sound; unlike ONE_WAY_GLASS it has no block entity
     * of its own.
     */
    public static final DeferredBlock<TransparentBlock> GREENHOUSE_GLASS = BLOCKS.register("greenhouse_glass",
            () -> new TransparentBlock(BlockBehaviour.Properties.of().strength(0.3f).sound(SoundType.GLASS).noOcclusion()));
    public static final DeferredBlock<DisplayStorage.ShelfBlock> DISPLAY_SHELF = BLOCKS.register("display_shelf",
            () -> new DisplayStorage.ShelfBlock(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0f).sound(SoundType.WOOD).noOcclusion()));
    public static final DeferredBlock<DisplayStorage.BookshelfBlock> DISPLAY_BOOKSHELF = BLOCKS.register("display_bookshelf",
            () -> new DisplayStorage.BookshelfBlock(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0f).sound(SoundType.WOOD).noOcclusion()));
    public static final DeferredBlock<DisplayStorage.PotionShelfBlock> POTION_SHELF = BLOCKS.register("potion_shelf",
            () -> new DisplayStorage.PotionShelfBlock(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0f).sound(SoundType.WOOD).noOcclusion()));
    public static final DeferredBlock<DisplayStorage.PlateBlock> PLATE = BLOCKS.register("plate",
            () -> new DisplayStorage.PlateBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_LIGHT_GRAY).strength(0.8f).sound(SoundType.STONE).noOcclusion()));
    public static final DeferredBlock<DisplayStorage.FlatDisplayBlock> ITEM_DISPLAY = BLOCKS.register("item_display",
            () -> new DisplayStorage.FlatDisplayBlock(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(1.0f).sound(SoundType.WOOD).noOcclusion()));
    public static final DeferredBlock<DisplayStorage.ItemStandBlock> ITEM_STAND = BLOCKS.register("item_stand",
            () -> new DisplayStorage.ItemStandBlock(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(1.0f).sound(SoundType.WOOD).noOcclusion()));
    public static final DeferredBlock<DisplayStorage.WeaponRackBlock> WEAPON_RACK = BLOCKS.register("weapon_rack",
            () -> new DisplayStorage.WeaponRackBlock(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(1.5f).sound(SoundType.WOOD).noOcclusion()));
    public static final DeferredBlock<DisplayStorage.ToolRackBlock> TOOL_RACK = BLOCKS.register("tool_rack",
            () -> new DisplayStorage.ToolRackBlock(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(1.5f).sound(SoundType.WOOD).noOcclusion()));
    public static final DeferredBlock<DisplayStorage.ItemRackBlock> ITEM_RACK = BLOCKS.register("item_rack",
            () -> new DisplayStorage.ItemRackBlock(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(1.5f).sound(SoundType.WOOD).noOcclusion()));
    public static final DeferredItem<BlockItem> MAILBOX_ITEM = ITEMS.registerSimpleBlockItem("mailbox", MAILBOX);
    public static final DeferredItem<BlockItem> GLASS_ITEM = ITEMS.registerSimpleBlockItem("one_way_glass", ONE_WAY_GLASS);
    public static final DeferredItem<BlockItem> DOOR_ITEM = ITEMS.registerSimpleBlockItem("custom_door", CUSTOM_DOOR);
    public static final DeferredItem<BlockItem> GREENHOUSE_GLASS_ITEM = ITEMS.registerSimpleBlockItem("greenhouse_glass", GREENHOUSE_GLASS);
    /**
     * Display blocks use DisplayStorage.WoodItem rather than a simple block item; the creative tab
     * later adds one stack per wood variant for each of them.
     */
    public static final DeferredItem<BlockItem> DISPLAY_SHELF_ITEM = ITEMS.register("display_shelf",
            () -> new DisplayStorage.WoodItem(DISPLAY_SHELF.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> DISPLAY_BOOKSHELF_ITEM = ITEMS.register("display_bookshelf",
            () -> new DisplayStorage.WoodItem(DISPLAY_BOOKSHELF.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> POTION_SHELF_ITEM = ITEMS.register("potion_shelf",
            () -> new DisplayStorage.WoodItem(POTION_SHELF.get(), new Item.Properties()));
    /**
     * The plate uses a simple block item and is not in the wood loop, so the tab adds it once.
     */
    public static final DeferredItem<BlockItem> PLATE_ITEM = ITEMS.registerSimpleBlockItem("plate", PLATE);
    public static final DeferredItem<BlockItem> ITEM_DISPLAY_ITEM = ITEMS.register("item_display",
            () -> new DisplayStorage.WoodItem(ITEM_DISPLAY.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> ITEM_STAND_ITEM = ITEMS.register("item_stand",
            () -> new DisplayStorage.WoodItem(ITEM_STAND.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> WEAPON_RACK_ITEM = ITEMS.register("weapon_rack",
            () -> new DisplayStorage.WoodItem(WEAPON_RACK.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> TOOL_RACK_ITEM = ITEMS.register("tool_rack",
            () -> new DisplayStorage.WoodItem(TOOL_RACK.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> ITEM_RACK_ITEM = ITEMS.register("item_rack",
            () -> new DisplayStorage.WoodItem(ITEM_RACK.get(), new Item.Properties()));

    /**
     * All four maps are keyed by the colour strings of Flowers.COLORS and are filled together in
     * the static block, so each colour has a flower, a crop, a flower item and seeds.
     */
    public static final Map<String, DeferredBlock<Flowers.ColoredFlower>> FLOWERS = new LinkedHashMap<>();
    public static final Map<String, DeferredBlock<Flowers.FlowerCrop>> CROPS = new LinkedHashMap<>();
    public static final Map<String, DeferredItem<BlockItem>> FLOWER_ITEMS = new LinkedHashMap<>();
    public static final Map<String, DeferredItem<Item>> SEEDS = new LinkedHashMap<>();
    /**
     * build(null) passes no data-fixer type, and the type accepts only WALL_PAINTING as its block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WallPainting.CanvasEntity>> WALL_PAINTING_ENTITY
            = BLOCK_ENTITIES.register("wall_canvas",
            () -> BlockEntityType.Builder.of(WallPainting.CanvasEntity::new, WALL_PAINTING.get()).build(null));
    /**
     * One block entity type is shared by nine material blocks. The SHAPES lookups sit inside the
     * supplier so they run at registry time, after the static block has filled the map; evaluated
     * during class initialization, the map would still be empty, get would return null and the
     * chained get() would throw. The keys must match the shape names in the loop exactly for the
     * same reason.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MaterialBlocks.MaterialEntity>> MATERIAL_ENTITY
            = BLOCK_ENTITIES.register("material",
            () -> BlockEntityType.Builder.of(MaterialBlocks.MaterialEntity::new,
                    UNIVERSAL_FRAME.get(),
                    ONE_WAY_GLASS.get(),
                    CUSTOM_DOOR.get(),
                    SHAPES.get("stairs").get(), SHAPES.get("slab").get(), SHAPES.get("wall").get(),
                    SHAPES.get("fence").get(), SHAPES.get("gate").get(), SHAPES.get("trapdoor").get())
                    .build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AdminTraps.InfiniteDispenserEntity>> INFINITE_DISPENSER_ENTITY
            = BLOCK_ENTITIES.register("infinite_dispenser",
            () -> BlockEntityType.Builder.of(AdminTraps.InfiniteDispenserEntity::new, INFINITE_DISPENSER.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AdminTraps.WirelessEntity>> WIRELESS_ENTITY
            = BLOCK_ENTITIES.register("wireless_redstone",
            () -> BlockEntityType.Builder.of(AdminTraps.WirelessEntity::new, WIRELESS_REDSTONE.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<Mailbox.Entity>> MAIL_ENTITY
            = BLOCK_ENTITIES.register("mailbox",
            () -> BlockEntityType.Builder.of(Mailbox.Entity::new, MAILBOX.get()).build(null));
    /**
     * Nine display blocks share this type; a display block left out of this list is not a valid
     * block for it.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DisplayStorage.Entity>> DISPLAY_STORAGE_ENTITY
            = BLOCK_ENTITIES.register("display_storage",
            () -> BlockEntityType.Builder.of(DisplayStorage.Entity::new,
                    DISPLAY_SHELF.get(), DISPLAY_BOOKSHELF.get(), POTION_SHELF.get(),
                    PLATE.get(), ITEM_DISPLAY.get(), ITEM_STAND.get(),
                    WEAPON_RACK.get(), TOOL_RACK.get(), ITEM_RACK.get()).build(null));
    /**
     * IMenuTypeExtension.create builds menu types whose client-side constructor receives the extra
     * buffer that the server writes when it opens the menu.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<FrameMenu>> FRAME_MENU
            = MENUS.register("frame_editor",
            () -> IMenuTypeExtension.create(FrameMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<Mailbox.Menu>> MAIL_MENU
            = MENUS.register("mailbox", () -> IMenuTypeExtension.create(Mailbox.Menu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<DownSystem.LootMenu>> LOOT_MENU
            = MENUS.register("downed_loot", () -> IMenuTypeExtension.create(DownSystem.LootMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<DisplayStorage.Menu>> DISPLAY_STORAGE_MENU
            = MENUS.register("display_storage", () -> IMenuTypeExtension.create(DisplayStorage.Menu::new));
    /**
     * Sized 0.6 wide by 1.8 tall, tracked by clients within 10 chunks and synced every 2 ticks;
     * build takes the full namespaced id string.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OfflinePlayerSystem.OfflineBody>> OFFLINE_BODY
            = ENTITIES.register("offline_player_body",
            () -> EntityType.Builder.of(OfflinePlayerSystem.OfflineBody::new, MobCategory.MISC)
                    .sized(0.6f, 1.8f).clientTrackingRange(10).updateInterval(2)
                    .build(MODID + ":offline_player_body"));

    /**
     * Declared final without an initializer, so the static block must assign it exactly once.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB;

    static {
        // Each shape registers three entries, a block, a blueprint item and a material item,
        // giving 18 entries for the six names; the enhanced-for variable is new on each pass, so
        // every lambda captures its own shape.
        for (String shape : List.of("stairs", "slab", "wall", "fence", "gate", "trapdoor")) {
            SHAPES.put(shape, BLOCKS.register("material_" + shape, () -> switch (shape) {
                case "stairs" -> new MaterialBlocks.Stair(BlockBehaviour.Properties.of().strength(2.0f).noOcclusion().dynamicShape());
                case "slab" -> new MaterialBlocks.Slab(BlockBehaviour.Properties.of().strength(2.0f).noOcclusion().dynamicShape());
                case "wall" -> new MaterialBlocks.Wall(BlockBehaviour.Properties.of().strength(2.0f).noOcclusion().dynamicShape());
                case "fence" -> new MaterialBlocks.Fence(BlockBehaviour.Properties.of().strength(2.0f).noOcclusion().dynamicShape());
                case "gate" -> new MaterialBlocks.Gate(BlockBehaviour.Properties.of().strength(2.0f).noOcclusion().dynamicShape());
                // The default branch covers trapdoor, so a shape name added to the list without
                // its own case would quietly become a trapdoor.
                default -> new MaterialBlocks.Trapdoor(BlockBehaviour.Properties.of().strength(2.0f).noOcclusion().dynamicShape());
            }));
            BLUEPRINTS.put(shape, ITEMS.register("blueprint_" + shape,
                    () -> new Item(new Item.Properties().stacksTo(16))));
            // The holder for this item is not kept; its supplier finds the block through SHAPES
            // when items are built, after the block registry has run.
            ITEMS.register("material_" + shape, () -> new MaterialBlocks.MaterialItem(SHAPES.get(shape).get(), shape, new Item.Properties()));
        }
        for (String color : Flowers.COLORS) {
            FLOWERS.put(color, BLOCKS.register(color + "_flower",
                    () -> new Flowers.ColoredFlower(BlockBehaviour.Properties.of().noCollission().instabreak().noOcclusion())));
            // randomTicks lets the game tick the crop at random, and the colour string is passed
            // in so each crop knows which flower it belongs to.
            CROPS.put(color, BLOCKS.register(color + "_flower_crop",
                    () -> new Flowers.FlowerCrop(color,
                            BlockBehaviour.Properties.of().noCollission().randomTicks().instabreak().noOcclusion())));
            FLOWER_ITEMS.put(color, ITEMS.registerSimpleBlockItem(color + "_flower", FLOWERS.get(color)));
            // ItemNameBlockItem places the crop block but keeps the item's own seeds name instead
            // of taking the crop block's name.
            SEEDS.put(color, ITEMS.register(color + "_flower_seeds",
                    () -> new ItemNameBlockItem(CROPS.get(color).get(), new Item.Properties())));
        }
        // withTabsBefore puts this tab after the tools and utilities tab, and the icon supplier is
        // evaluated lazily, so the paintbrush holder is only read once items exist.
        TAB = TABS.register("misc", () -> CreativeModeTab.builder()
                .title(Component.literal("Range's Misc"))
                .withTabsBefore(CreativeModeTabs.TOOLS_AND_UTILITIES)
                .icon(() -> PAINTBRUSH.get().getDefaultInstance())
                .displayItems((p, out) -> {
                    out.accept(PAINTBRUSH);
                    out.accept(ART_CANVAS);
                    out.accept(ART_PAINTING);
                    out.accept(ART_PALETTE);
                    out.accept(ART_EASEL_ITEM);
                    out.accept(ROTATION_WAND);
                    out.accept(INFINITE_DISPENSER_ITEM);
                    out.accept(WIRELESS_REDSTONE_ITEM);
                    out.accept(ROPE);
                    out.accept(BANDAGE);
                    out.accept(MAILBOX_ITEM);
                    out.accept(GLASS_ITEM);
                    out.accept(DOOR_ITEM);
                    out.accept(GREENHOUSE_GLASS_ITEM);
                    out.accept(PLATE_ITEM);
                    // one stack per wood variant for each display block
                    for (DeferredBlock<? extends DisplayStorage.DisplayBlock> block : List.of(DISPLAY_SHELF, DISPLAY_BOOKSHELF, POTION_SHELF,
                            ITEM_DISPLAY, ITEM_STAND, WEAPON_RACK, TOOL_RACK, ITEM_RACK)) {
                        // Each Wood constant adds eight stacks, one per display block, each built
                        // by DisplayStorage.stackFor for that block and wood.
                        for (DisplayStorage.Wood wood : DisplayStorage.Wood.values()) out.accept(DisplayStorage.stackFor(block.get(), wood));
                    }
                    // These maps iterate in insertion order, so blueprints follow the shape loop
                    // and flowers and seeds follow Flowers.COLORS.
                    BLUEPRINTS.values().forEach(it -> out.accept(it.get()));
                    FLOWER_ITEMS.values().forEach(it -> out.accept(it.get()));
                    SEEDS.values().forEach(it -> out.accept(it.get()));
                })
                .build());
    }

    /**
     * Runs once at mod load with the mod event bus; registries and listeners attached here are
     * what turn the static declarations into game content.
     */
    public RangesMisc(IEventBus bus, ModContainer container) {
        // Attaching a register only subscribes it to its registry event; the game's own registry
        // order, not the order of these calls, decides that blocks exist before items and block
        // entity types.
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
        MENUS.register(bus);
        ENTITIES.register(bus);
        RECIPE_SERIALIZERS.register(bus);
        BIOME_MODIFIER_SERIALIZERS.register(bus);
        TABS.register(bus);
        // The listener's event type is taken from the parameter of Network::register.
        bus.addListener(Network::register);
        // The offline body entity type needs an attribute set; this listener supplies the one
        // built by OfflinePlayerSystem when the mod bus fires the attribute creation event.
        bus.addListener((EntityAttributeCreationEvent e) ->
                e.put(OFFLINE_BODY.get(), OfflinePlayerSystem.attributes().build()));
        // The COMMON config type is loaded on both client and server, described by Config.SPEC.
        container.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        // Registering a Class object on the game event bus subscribes only its static annotated
        // methods, and these go to the game bus rather than the mod bus used above.
        NeoForge.EVENT_BUS.register(DownSystem.class);
        NeoForge.EVENT_BUS.register(CarrySystem.class);
        NeoForge.EVENT_BUS.register(OfflinePlayerSystem.class);
        NeoForge.EVENT_BUS.register(PaintSystem.class);
        NeoForge.EVENT_BUS.register(MaterialBlocks.class);
        NeoForge.EVENT_BUS.register(RotationWand.class);
        NeoForge.EVENT_BUS.register(FrameInteraction.class);
        NeoForge.EVENT_BUS.register(ArtStudio.class);
        NeoForge.EVENT_BUS.register(AdminTraps.class);
        NeoForge.EVENT_BUS.register(RollCommand.class);
        NeoForge.EVENT_BUS.register(TestCommands.class);
        NeoForge.EVENT_BUS.register(PamsSeasonCompat.class);
        NeoForge.EVENT_BUS.register(FishingSystem.class);
    }

}
