/*
 * Checks fish sizes and their display, the flower crops and their world generation, the greenhouse
 * check, a seasons tooltip, brewing-stand fuels and the config screen, all against the running
 * test host. Every config change goes through with, which puts the old value back even when an
 * assertion throws, so no test leaves a changed setting behind. Mixin handlers are called straight
 * through reflection by handler, with callback objects made by hand whose cancelled flag and
 * return value show what each handler decided. The block-building tests place their blocks at
 * offsets of area 6 and wait 21 ticks before a greenhouse result is checked again.
 */
package com.zalletec.rangesmisc;

import static com.zalletec.rangesmisc.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.injection.callback.*;

import com.zalletec.rangesmisc.mixin.*;

import net.minecraft.client.gui.components.*;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.*;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.*;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.*;
import net.minecraft.server.level.*;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.*;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.phys.*;
import net.neoforged.fml.*;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.*;
import net.neoforged.neoforge.common.world.*;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;

/** Fishing, flowers, greenhouse, seasons tooltip, brewing fuels and the config screen (area 6). */
class FishingFlowersTest {
    private static final ServerLevel LEVEL = HOST.server.overworld();
    /**
     * Flower features are added to this generation step, so the biome checks look only at it.
     */
    private static final GenerationStep.Decoration FLOWERS = GenerationStep.Decoration.VEGETAL_DECORATION;

    /** Runs body with a config value changed, then restores it. */
    private static <T> void with(ModConfigSpec.ConfigValue<T> value, T changed, Runnable body) {
        T old = value.get();
        value.set(changed);
        // The finally puts the old value back even if the body fails. Nested calls restore their
        // values in reverse order.
        try { body.run(); } finally { value.set(old); }
    }

    private static ItemStack measuredCod(int mm, int g) {
        ItemStack cod = new ItemStack(Items.COD);
        // The two custom-data keys are where the fish's size is kept, so a stack built here reads
        // as a caught and measured fish.
        CustomData.update(DataComponents.CUSTOM_DATA, cod, t -> { t.putInt("rangesmisc_fish_length_mm", mm); t.putInt("rangesmisc_fish_weight_g", g); });
        return cod;
    }

    private static List<String> tooltip(ItemStack stack) { return stack.getTooltipLines(PLAYER).stream().map(Component::getString).toList(); }

    private static List<ItemEntity> itemsNear(double x, double y, double z, double r) {
        // The box is a cube of half-width r centred on the point.
        return LEVEL.getEntitiesOfClass(ItemEntity.class, new AABB(x - r, y - r, z - r, x + r, y + r, z + r));
    }

    private static void set(BlockPos pos, BlockState state) { LEVEL.setBlock(pos, state, 3); }

    private static Biome biome(String id) { return BuiltInRegistries.BIOME.get(ResourceLocation.parse(id)); }

    /** Fi1, Fi2: each catch gets a length and weight in its species' range, a chat line, and the data on the dropped item. */
    @Test
    void caughtFishGetsSizeChatLineAndItemData() {
        ServerPlayer p = fresh(PLAYER, area(6));
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.FISHING_ROD));
        // A single rule pins cod to 50-51 cm and 1-1.1 kg, which the r array below holds as
        // 500-510 mm and 1000-1100 g.
        with(Config.FISHING_SIZE_RULES, List.of("minecraft:cod,50,51,1,1.1"), () -> {
            boolean cod = false;
            // Up to 40 casts are made until one yields a cod; other catches are checked only
            // against broad bounds.
            for (int i = 0; i < 40 && !cod; i++) {
                p.gameMode.useItem(InteractionHand.MAIN_HAND);
                // The hook is read between the two uses because its position is where the catch's
                // drop is looked for after reeling in.
                FishingHook hook = p.fishing;
                p.gameMode.useItem(InteractionHand.MAIN_HAND);
                List<ItemEntity> drops = itemsNear(hook.getX(), hook.getY(), hook.getZ(), 0.5);
                // Each reel-in is expected to drop exactly one item at the hook.
                assertEquals(1, drops.size());
                ItemStack fish = drops.get(0).getItem();
                FishingSystem.Stats s = FishingSystem.stats(fish);
                cod = fish.is(Items.COD);
                int[] r = cod ? new int[] {500, 510, 1000, 1100} : new int[] {100, 1200, 50, 12000};
                assertTrue(s.lengthMm() >= r[0] && s.lengthMm() <= r[1] && s.weightG() >= r[2] && s.weightG() <= r[3], s.toString());
                assertEquals("Caught " + fish.getHoverName().getString() + " • " + FishingSystem.format(s.lengthMm(), s.weightG()), lastMessage(p));
                // The drop is removed so the next round's search finds only its own catch.
                drops.get(0).discard();
            }
            assertTrue(cod);
        });
    }

    /** Fi3: the tooltip shows the size in imperial units by default and in metric when configured. */
    @Test
    void tooltipShowsSizeInConfiguredUnits() {
        ItemStack cod = measuredCod(325, 1000);
        // 325 mm is 32.5 cm, and 32.5 / 2.54 ≈ 12.8 in; 1000 g is 1.00 kg, and 1 × 2.2046 ≈ 2.20
        // lb.
        assertEquals(List.of("Raw Cod", "Length: 12.8 in", "Weight: 2.20 lb"), tooltip(cod));
        with(Config.FISHING_UNITS, "metric", () -> assertEquals(List.of("Raw Cod", "Length: 32.5 cm", "Weight: 1.00 kg"), tooltip(cod)));
    }

    /** Fi4: using an item frame that holds a measured fish shows its size on the action bar. */
    @Test
    void itemFrameShowsMeasuredFish() {
        BlockPos at = area(6);
        ServerPlayer p = fresh(PLAYER, at);
        ItemFrame frame = new ItemFrame(LEVEL, at.offset(0, 0, 2), Direction.NORTH);
        frame.setItem(measuredCod(325, 1000));
        LEVEL.addFreshEntity(frame);
        p.gameMode.interact(frame, InteractionHand.MAIN_HAND);
        frame.discard();
        // The size goes to the player's action bar, which the message's printed form starts with.
        assertEquals("[action bar] Raw Cod • 12.8 in • 2.20 lb", p.messages.get(p.messages.size() - 1).toString());
    }

    /** G1: seeds on farmland grow on random ticks; a ripe crop drops flowers and seeds, an unripe one its seed; all tinted. */
    @Test
    void flowerSeedsGrowAndDropFlowersAndSeeds() {
        BlockPos at = area(6);
        ServerPlayer p = fresh(PLAYER, at);
        // The second plot is one block east of the first, so both crops lie beside each other for
        // one item search.
        BlockPos soil = at.offset(3, -1, -3), soil2 = soil.offset(1, 0, 0);
        for (BlockPos b : List.of(soil, soil2)) set(b, Blocks.FARMLAND.defaultBlockState());
        Item seeds = RangesMisc.SEEDS.get("red").get(), flower = RangesMisc.FLOWER_ITEMS.get("red").get();
        Flowers.FlowerCrop crop = RangesMisc.CROPS.get("red").get();
        // Two seeds are held: one is planted now and the other on the second plot after the first
        // crop is ripe.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(seeds, 2));
        p.gameMode.useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(soil.getCenter(), Direction.UP, soil, false));
        assertEquals(crop.getStateForAge(0), LEVEL.getBlockState(soil.above()));
        int speed = ServerLevel.randomTickSpeed;
        // Raising the random tick speed makes the crop ripen within the 400-tick limit, and the
        // finally puts the old speed back for other tests.
        ServerLevel.randomTickSpeed = 1024;
        try {
            for (int i = 0; i < 400 && !crop.isMaxAge(LEVEL.getBlockState(soil.above())); i++) HOST.tick();
        } finally {
            ServerLevel.randomTickSpeed = speed;
        }
        assertTrue(crop.isMaxAge(LEVEL.getBlockState(soil.above())));
        // The second crop is planted only now, so it is still unripe when both are broken.
        p.gameMode.useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(soil2.getCenter(), Direction.UP, soil2, false));

        // The alpha byte is forced to FF, so the expected colour is the opaque form of the red dye
        // colour.
        int rgb = 0xFF000000 | DyeColor.RED.getTextureDiffuseColor();
        var colors = HOST.minecraft.getBlockColors();
        assertEquals(rgb, colors.getColor(LEVEL.getBlockState(soil.above()), LEVEL, soil.above(), 0));
        assertEquals(rgb, colors.getColor(RangesMisc.FLOWERS.get("red").get().defaultBlockState(), LEVEL, soil, 0));
        assertEquals(rgb, HOST.minecraft.getItemColors().getColor(new ItemStack(flower), 0));

        p.gameMode.destroyBlock(soil.above());
        p.gameMode.destroyBlock(soil2.above());
        int flowers = 0, seedCount = 0;
        // The search is centred on the shared edge of the two plots, one and a half blocks up, and
        // reaches 1.2 blocks.
        for (ItemEntity e : itemsNear(soil.getX() + 1, soil.getY() + 1.5, soil.getZ() + 0.5, 1.2)) {
            if (e.getItem().is(seeds)) seedCount += e.getItem().getCount();
            else if (e.getItem().is(flower)) flowers += e.getItem().getCount();
            else fail(e.getItem().toString());
            e.discard();
        }
        // The ripe crop gives one or two flowers plus seeds, and the unripe one its seed, for two
        // to four seeds in all.
        assertTrue(flowers >= 1 && flowers <= 2 && seedCount >= 2 && seedCount <= 4, flowers + " flowers, " + seedCount + " seeds");
    }

    /** G2: the biome modifier read from data adds the flower features to an allowed biome only. */
    @Test
    void biomeModifierAddsFlowersToAllowedBiomes() {
        var plains = biome("minecraft:plains").modifiedInfo().getGenerationSettings().getFeatures(FLOWERS);
        // 16 is the number of features plains has in this step, including the one named below.
        assertEquals(16, plains.size());
        assertTrue(plains.contains(BuiltInRegistries.PLACED_FEATURE.getHolder(ResourceKey.create(Registries.PLACED_FEATURE, ResourceLocation.parse("rangesmisc:red_flower"))).orElseThrow()));
        assertEquals(List.of(), biome("minecraft:desert").modifiedInfo().getGenerationSettings().getFeatures(FLOWERS));
    }

    /** G3: a closed glass greenhouse is valid (the seasons mixin agrees); an open wall or covered roof is not; results last 20 ticks. */
    @Test
    void greenhouseIsValidOnlyWhenClosedUnderOpenSky() {
        BlockPos o = area(6).offset(-8, 0, -8);
        BlockState glass = RangesMisc.GREENHOUSE_GLASS.get().defaultBlockState(), air = Blocks.AIR.defaultBlockState();
        // A 5 × 5 × 3 box: glass on the four sides and on the roof at y = 2, air inside.
        for (int x = 0; x <= 4; x++) for (int z = 0; z <= 4; z++) for (int y = 0; y <= 2; y++)
            set(o.offset(x, y, z), x == 0 || x == 4 || z == 0 || z == 4 || y == 2 ? glass : air);
        // The cover block is at crop height plus 4, two blocks above the glass roof, so it blocks
        // the sky without touching the box.
        BlockPos crop = o.offset(2, 0, 2), wall = o.offset(0, 0, 2), cover = crop.above(4);
        set(crop, RangesMisc.CROPS.get("red").get().defaultBlockState());
        assertTrue(GreenhouseSystem.isValid(LEVEL, crop));
        assertTrue(seasonsMixinSaysGlass(crop));
        set(wall, air);
        // Right after the wall is opened the old result still counts; only after 21 ticks is the
        // box checked again and found open.
        assertTrue(GreenhouseSystem.isValid(LEVEL, crop));
        HOST.tick(21);
        assertFalse(GreenhouseSystem.isValid(LEVEL, crop));
        assertFalse(seasonsMixinSaysGlass(crop));
        set(wall, glass);
        set(cover, Blocks.STONE.defaultBlockState());
        HOST.tick(21);
        assertFalse(GreenhouseSystem.isValid(LEVEL, crop));
        set(cover, air);
    }

    private static void handler(Class<?> mixin, String name, Object self, Object... args) {
        try {
            // Every declared method with the given name is invoked, with null as self for static
            // handlers.
            for (Method m : mixin.getDeclaredMethods()) if (m.getName().equals(name)) { m.setAccessible(true); m.invoke(self, args); }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What Serene Seasons' isGlassAboveBlock gets from the mixin's handler at its head. */
    private static boolean seasonsMixinSaysGlass(BlockPos crop) {
        CallbackInfoReturnable<Boolean> cir = new CallbackInfoReturnable<>("isGlassAboveBlock", true);
        // The handler is static, so it is called with no instance and writes its answer into cir.
        handler(SereneGreenhouseMixin.class, "rangesmisc$strictGreenhouse", null, LEVEL, crop, cir);
        // The answer counts as glass only if the handler both cancelled the call and returned
        // true.
        return cir.isCancelled() && cir.getReturnValue();
    }

    /** G4: with the crops and seasons mods loaded, a crops-mod seed lists its seasons; without them nothing is added. */
    @Test
    void seasonsTooltipListsTheSeedsSeasons() {
        ResourceLocation id = ResourceLocation.parse("pamhc2crops:tomatoseeditem");
        // The item and its two season tags are added only once, so repeated runs do not register
        // the id twice.
        if (!BuiltInRegistries.ITEM.containsKey(id)) {
            Registry.register(BuiltInRegistries.ITEM, id, new Item(new Item.Properties()));
            for (String season : List.of("summer_crops", "autumn_crops"))
                BuiltInRegistries.ITEM.bindTag(TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("sereneseasons", season)), List.of(id));
        }
        ItemStack seed = new ItemStack(BuiltInRegistries.ITEM.get(id));
        // With neither mod loaded the tooltip has only its name line.
        assertEquals(1, tooltip(seed).size());
        List<String> mods = List.of("pamhc2crops", "sereneseasons");
        mods.forEach(ModList.get()::add);
        try {
            // The name line is the bare translation key, because no translation exists for it. The
            // seasons follow from the two tags bound above.
            assertEquals(List.of("item.pamhc2crops.tomatoseeditem", "Plantable seasons: Summer, Autumn"), tooltip(seed));
        } finally {
            // Both mod ids are removed again so that other tests see them as absent.
            mods.forEach(ModList.get()::remove);
        }
    }

    /** The stand as the accessor mixin makes it: its accessors use the stand's fuel field. */
    private static final class MixedStand extends BrewingStandBlockEntity implements BrewingStandBlockEntityAccessor {
        private static final VarHandle FUEL;
        static {
            try {
                // privateLookupIn lets the test read and write the stand's private fuel field
                // without making it public.
                FUEL = MethodHandles.privateLookupIn(BrewingStandBlockEntity.class, MethodHandles.lookup()).findVarHandle(BrewingStandBlockEntity.class, "fuel", int.class);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        MixedStand(BlockPos pos) { super(pos, Blocks.BREWING_STAND.defaultBlockState()); }
        @Override public int rangesmisc$getFuel() { return (int) FUEL.get(this); }
        @Override public void rangesmisc$setFuel(int n) { FUEL.set(this, n); }
    }

    /** G5: the mixin's head of serverTick turns a furnace fuel into brewing uses when enabled; its canPlaceItem admits fuels. */
    @Test
    void brewingStandBurnsFurnaceFuels() throws Exception {
        // The mixin config lists the mixins; each @Inject target is a method of the stand-in's stand.
        String config = new String(getClass().getResourceAsStream("/rangesmisc.mixins.json").readAllBytes());
        // Both class names must appear in the mixin config, and every @Inject target must be a
        // method the stand really declares.
        assertTrue(config.contains("\"BrewingStandBlockEntityMixin\"") && config.contains("\"BrewingStandBlockEntityAccessor\""));
        for (Method m : BrewingStandBlockEntityMixin.class.getDeclaredMethods()) {
            var inject = m.getAnnotation(org.spongepowered.asm.mixin.injection.Inject.class);
            if (inject != null) assertTrue(List.of(BrewingStandBlockEntity.class.getDeclaredMethods()).stream().anyMatch(t -> t.getName().equals(inject.method()[0])));
        }
        BlockPos pos = area(6).offset(-3, 0, 3);
        MixedStand stand = new MixedStand(pos);
        Runnable serverTick = () -> {
            // Each server tick calls the mixin's head handler first and then the stand's own
            // serverTick, the order an applied head injection gives.
            handler(BrewingStandBlockEntityMixin.class, "rangesmisc$useFurnaceFuel", null, LEVEL, pos, stand.getBlockState(), stand, new CallbackInfo("serverTick", false));
            BrewingStandBlockEntity.serverTick(LEVEL, pos, stand.getBlockState(), stand);
        };
        stand.setItem(4, new ItemStack(Items.COAL, 2));
        // With the option off, the tick leaves the fuel at 0 and the coal in place.
        with(Config.BREWING_STAND_FURNACE_FUELS, false, serverTick);
        assertEquals(0, stand.rangesmisc$getFuel());
        serverTick.run();
        // With the option on, one tick burns one of the two coal and sets 16 brewing uses.
        assertEquals(16, stand.rangesmisc$getFuel());
        assertEquals(1, stand.getItem(4).getCount());

        CallbackInfoReturnable<Boolean> cir = new CallbackInfoReturnable<>("canPlaceItem", true);
        // The handler is an instance method, so an empty anonymous mixin object serves as self.
        handler(BrewingStandBlockEntityMixin.class, "rangesmisc$allowFurnaceFuelInAutomation", new BrewingStandBlockEntityMixin() {}, 4, new ItemStack(Items.COAL), cir);
        assertTrue(cir.isCancelled() && cir.getReturnValue());
        // The stand's own canPlaceItem, with no handler involved, still refuses coal, so the
        // admission comes from the handler alone.
        assertFalse(stand.canPlaceItem(4, new ItemStack(Items.COAL)));
    }

    /** S2: the registered config screen lists every COMMON option; an edit saved writes the TOML, which the mod reads back with each list entry whole. */
    @Test
    void configScreenListsOptionsAndSavesAnEdit() throws Exception {
        fresh(PLAYER, area(6));
        ModContainer mod = HOST.mods.get(0);
        Screen screen = mod.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(mod, null);
        HOST.minecraft.setScreen(screen);
        List<String> listed = new ArrayList<>();
        // Each page is rendered and its texts collected until "Next >" becomes inactive on the
        // last page.
        while (true) {
            HOST.minecraft.render(0, 0, 0).texts.forEach(t -> listed.add(t.text()));
            if (!button(screen, "Next >").active) break;
            click(screen, "Next >");
        }
        // Each option's path is joined with dots, the way the screen labels it.
        assertTrue(listed.containsAll(Config.SPEC.getValues().stream().map(v -> String.join(".", v.getPath())).toList()), listed.toString());
        EditBox rules;
        // The paging above ends on the last page, so "< Prev" is clicked until the page holding
        // the size-rules box appears.
        while ((rules = (EditBox) screen.children().stream().filter(w -> w.getMessage().getString().equals("fishing.sizeRules")).findFirst().orElse(null)) == null)
            click(screen, "< Prev");
        List<String> before = List.copyOf(Config.FISHING_SIZE_RULES.get());
        try {
            screen.mouseClicked(rules.getX() + 2, rules.getY() + 2, 0);
            // The cursor moves past "minecraft:cod," (14 characters), two characters are deleted
            // and "25" is typed, so the entry's first number becomes 25.
            for (int i = 0; i < "minecraft:cod,".length(); i++) screen.keyPressed(GLFW.GLFW_KEY_RIGHT, 0, 0);
            for (int i = 0; i < 2; i++) screen.keyPressed(GLFW.GLFW_KEY_DELETE, 0, 0);
            for (char c : "25".toCharArray()) screen.charTyped(c, 0);
            click(screen, "Done");
            // Done saves and closes the screen, so no screen is left open.
            assertNull(HOST.minecraft.screen);
            assertTrue(Files.readString(HOST.gameDir.resolve("config/rangesmisc-common.toml")).contains("\"minecraft:cod,25,100,0.20,12.0\""));
            // The value is cleared before loading, so the checked list can only come from the file
            // on disk.
            Config.FISHING_SIZE_RULES.set(List.of());
            mod.getConfigs().get(0).load(HOST.gameDir.resolve("config"));
            List<String> after = new ArrayList<>(before);
            after.set(0, "minecraft:cod,25,100,0.20,12.0");
            // Only the first entry changed, and the commas inside it did not split it into pieces.
            assertEquals(after, Config.FISHING_SIZE_RULES.get());
        } finally {
            Config.FISHING_SIZE_RULES.set(before);
            // The old rules are put back and saved, so the file on disk matches them again.
            Config.SPEC.save();
        }
    }

    private static Button button(Screen screen, String label) {
        for (AbstractWidget w : screen.children()) if (w instanceof Button b && b.getMessage().getString().equals(label)) return b;
        // fail always throws; its generic return type only lets it stand as the return value.
        return fail("No button " + label);
    }

    private static void click(Screen screen, String label) { screen.mouseClicked(button(screen, label).getX() + 1, button(screen, label).getY() + 1, 0); }

    /** The length (mm) of a cod caught as the host catches: the event, then the drop's item entity at the hook. */
    private static int catchCod() {
        FishingHook hook = new FishingHook(PLAYER, LEVEL);
        PLAYER.fishing = null;
        ItemStack cod = new ItemStack(Items.COD);
        NeoForge.EVENT_BUS.post(new ItemFishedEvent(PLAYER, hook, List.of(cod)));
        ItemEntity drop = new ItemEntity(LEVEL, hook.getX(), hook.getY(), hook.getZ(), cod);
        LEVEL.addFreshEntity(drop);
        drop.discard();
        // The size is read after both the event and the spawned drop, so the check passes
        // whichever step writes it.
        return FishingSystem.stats(drop.getItem()).lengthMm();
    }

    /** A sizeRules line wins when its id matches (any case) and it parses, the first such line; bad lines fall back. */
    @Test
    void sizeRulesParseAndBadLinesFallBack() {
        // The spaces and upper case around the rule must still match cod, so the catch is about 50
        // cm. The 10.5 cm generic limit shapes the result when no rule applies.
        with(Config.FISHING_GENERIC_MAX_CM, 10.5, () -> with(Config.FISHING_SIZE_RULES, List.of(" MINECRAFT:COD , 50, 51, 1, 2 "), () -> {
            assertEquals(50, catchCod() / 10, 1);
            // Each line is bad in its own way: a word where a number goes, a missing field, min
            // above max, a zero length, weights reversed, or another fish's id.
            Config.FISHING_SIZE_RULES.set(List.of("minecraft:cod,50,x,1,2", "minecraft:cod,50,51,1", "minecraft:cod,52,51,1,2",
                    "minecraft:cod,0,51,1,2", "minecraft:cod,50,51,2,1", "minecraft:salmon,50,51,1,2"));
            // With no line usable the generic range applies, and the check accepts only 10 cm,
            // meaning 100 to 109 mm.
            assertEquals(10, catchCod() / 10, 0.5);
            // The first line is bad, so the second, the first good line, wins over the third.
            Config.FISHING_SIZE_RULES.set(List.of("minecraft:cod,50,x,1,2", "minecraft:cod,50,51,1,2", "minecraft:cod,80,81,1,2"));
            assertEquals(50, catchCod() / 10, 1);
        }));
    }

    /** "both" shows imperial with metric in brackets, any letter case counts, and a fish with a zero value has no size. */
    @Test
    void unitFormatting() {
        // In "both" mode the metric value follows the imperial one in brackets; 325 mm and 1000 g
        // give the same numbers as in the tooltip test.
        with(Config.FISHING_UNITS, "both", () -> assertEquals("12.8 in (32.5 cm) • 2.20 lb (1.00 kg)", FishingSystem.format(325, 1000)));
        // 1 mm shows as 0.1 cm and 1 g as 0.001 kg, which rounds to 0.00 kg.
        with(Config.FISHING_UNITS, "METRIC", () -> assertEquals("0.1 cm • 0.00 kg", FishingSystem.format(1, 1)));
        // A stored zero for either length or weight makes the fish count as unmeasured, so stats
        // returns null.
        assertNull(FishingSystem.stats(measuredCod(325, 0)));
        assertNull(FishingSystem.stats(measuredCod(0, 1000)));
    }

    private static boolean adds(BiomeModifier modifier, String biome, BiomeModifier.Phase phase) {
        ModifiableBiomeInfo.BiomeInfo.Builder builder = new ModifiableBiomeInfo.BiomeInfo.Builder();
        Holder<Biome> holder = BuiltInRegistries.BIOME.wrapAsHolder(biome(biome));
        modifier.modify(holder, phase, builder);
        // The modifier writes into a fresh builder, so any feature in the flower step must have
        // come from it.
        return !builder.getGenerationSettings().getFeatures(FLOWERS).isEmpty();
    }

    /** Allowed and blocked biome entries: ids (trimmed), #tags, namespace:* and *; blocked wins; only the ADD phase, only when enabled. */
    @Test
    void biomeRulesMatch() {
        BiomeModifier modifier = HOST.biomeModifiers.get(ResourceLocation.parse("rangesmisc:flowers"));
        // Each row holds the allowed list and the blocked list as comma-separated text, then the
        // expected result for plains and forest.
        String[][] cases = { // allowed; blocked; plains and forest get flowers?
                {" minecraft:plains ", "", "yn"}, {"#minecraft:is_forest", "", "ny"}, {"minecraft:*", "", "yy"},
                {"examplemod:*,#minecraft:is_plains", "", "nn"}, {"*", "#minecraft:is_forest", "yn"}, {"*", "minecraft:*", "nn"}, {"", "", "nn"}};
        with(Config.FLOWER_ALLOWED_BIOMES, List.of("*"), () -> with(Config.FLOWER_BLOCKED_BIOMES, List.of(), () -> {
            // The MODIFY phase adds nothing, even when every biome is allowed.
            assertFalse(adds(modifier, "minecraft:plains", BiomeModifier.Phase.MODIFY));
            with(Config.FLOWERS_ENABLED, false, () -> assertFalse(adds(modifier, "minecraft:plains", BiomeModifier.Phase.ADD)));
            for (String[] c : cases) {
                // An empty cell becomes an empty list; otherwise the text is split on commas into
                // separate entries.
                Config.FLOWER_ALLOWED_BIOMES.set(c[0].isEmpty() ? List.of() : List.of(c[0].split(",")));
                Config.FLOWER_BLOCKED_BIOMES.set(c[1].isEmpty() ? List.of() : List.of(c[1].split(",")));
                String got = (adds(modifier, "minecraft:plains", BiomeModifier.Phase.ADD) ? "y" : "n") + (adds(modifier, "minecraft:forest", BiomeModifier.Phase.ADD) ? "y" : "n");
                assertEquals(c[2], got, String.join("|", c));
            }
        }));
    }

    /** The flood fill stops 64 blocks from the crop: a closed tunnel reaching 63 blocks out is valid, one reaching 64 is not. */
    @Test
    void greenhouseFloodFillStopsAt64Blocks() {
        BlockPos o = area(6).offset(-40, 0, 40);
        BlockState glass = RangesMisc.GREENHOUSE_GLASS.get().defaultBlockState(), air = Blocks.AIR.defaultBlockState();
        // A tunnel along x: stone floor under it, glass on both sides and above, air from x = 0 to
        // 63, and glass end caps at -1 and 64.
        for (int x = -1; x <= 65; x++) {
            for (int z = -1; z <= 1; z++) set(o.offset(x, -1, z), Blocks.STONE.defaultBlockState());
            set(o.offset(x, 0, 0), x >= 0 && x <= 63 ? air : glass);
            for (BlockPos side : List.of(o.offset(x, 0, -1), o.offset(x, 0, 1), o.offset(x, 1, 0))) set(side, glass);
        }
        assertTrue(GreenhouseSystem.isValid(LEVEL, o));
        set(o.offset(64, 0, 0), air);
        HOST.tick(21);
        assertFalse(GreenhouseSystem.isValid(LEVEL, o));
        // The whole 3 × 3 cross-section over the tunnel's length is cleared so later tests find
        // the area empty.
        for (int x = -1; x <= 65; x++) for (int y = -1; y <= 1; y++) for (int z = -1; z <= 1; z++) set(o.offset(x, y, z), air);
    }
}
