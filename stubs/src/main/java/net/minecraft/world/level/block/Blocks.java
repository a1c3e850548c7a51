// Stand-in for Minecraft 1.21.1's Blocks: the vanilla blocks the mod and its jobs use, registered under their game ids.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.MapColor;

public final class Blocks {
    /**
     * A plain Block here; the real air is an AirBlock with no shape and an invisible render shape.
     */
    public static final Block AIR = register("air", new Block(Properties.of().air().noCollission().replaceable()));
    // An entity inside lava burns, one with its eyes in water runs out of air.
    public static final Block WATER = register("water", new LiquidBlock("water", Properties.of().noCollission().replaceable()));
    /**
     * No light level is set, unlike the real lava, which gives light 15.
     */
    public static final Block LAVA = register("lava", new LiquidBlock("lava", Properties.of().noCollission().replaceable()));
    public static final Block STONE = register("stone", new Block(Properties.of().mapColor(MapColor.STONE).strength(1.5f, 6f)));
    public static final Block REDSTONE_BLOCK = register("redstone_block", new PoweredBlock(Properties.of().strength(5f, 6f)));
    public static final Block DIRT = register("dirt", new Block(Properties.of().strength(0.5f)));
    /**
     * A plain full Block; the real farmland is a FarmBlock, 15/16 high, that can turn back to
     * dirt.
     */
    public static final Block FARMLAND = register("farmland", new Block(Properties.of().strength(0.6f)));
    public static final Block GLASS = register("glass", new TransparentBlock(Properties.of().strength(0.3f).sound(SoundType.GLASS).noOcclusion()));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(Properties.of().mapColor(MapColor.WOOD).strength(2f, 3f).sound(SoundType.WOOD)));
    public static final Block STRIPPED_OAK_WOOD = register("stripped_oak_wood", new RotatedPillarBlock(Properties.of().mapColor(MapColor.WOOD).strength(2f).sound(SoundType.WOOD)));
    public static final Block OAK_LOG = register("oak_log", new RotatedPillarBlock(Properties.of().mapColor(MapColor.WOOD).strength(2f).sound(SoundType.WOOD)));
    public static final Block OAK_STAIRS = register("oak_stairs", new StairBlock(OAK_PLANKS.defaultBlockState(), Properties.of().mapColor(MapColor.WOOD).strength(2f, 3f).sound(SoundType.WOOD)));
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock(net.minecraft.world.level.block.state.properties.BlockSetType.OAK, Properties.of().mapColor(MapColor.WOOD).strength(3f).noOcclusion()));
    public static final Block RED_BED = register("red_bed", new BedBlock(Properties.of().strength(0.2f).noOcclusion()));
    public static final Block WHITE_CONCRETE = register("white_concrete", new Block(Properties.of().strength(1.8f)));
    // Workstations drawn with open models (VanillaWorkstationOcclusion); plain full blocks here.
    public static final Block BREWING_STAND = register("brewing_stand", new Block(Properties.of().strength(0.5f)));
    public static final Block CAULDRON = register("cauldron", new Block(Properties.of().strength(2f)));
    public static final Block WATER_CAULDRON = register("water_cauldron", new Block(Properties.of().strength(2f)));
    public static final Block LAVA_CAULDRON = register("lava_cauldron", new Block(Properties.of().strength(2f)));
    public static final Block POWDER_SNOW_CAULDRON = register("powder_snow_cauldron", new Block(Properties.of().strength(2f)));
    public static final Block COMPOSTER = register("composter", new Block(Properties.of().strength(0.6f).sound(SoundType.WOOD)));
    public static final Block GRINDSTONE = register("grindstone", new Block(Properties.of().strength(2f, 6f)));
    public static final Block LECTERN = register("lectern", new Block(Properties.of().strength(2.5f).sound(SoundType.WOOD)));
    public static final Block STONECUTTER = register("stonecutter", new Block(Properties.of().strength(3.5f)));

    private Blocks() {}

    private static Block register(String id, Block block) { return Registry.register(BuiltInRegistries.BLOCK, "minecraft:" + id, block); }
}
