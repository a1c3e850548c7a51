/*
 * Takes the shared host from TestGame.HOST and checks that each listed block, item, block entity
 * type and menu, plus the offline player body entity, is registered in the mod's namespace. It
 * then checks the recipe serializer and biome modifier codec by identity, builds the creative tab
 * and counts what it shows, and finally looks for the common config file on disk and its paint
 * switch.
 */
package com.zalletec.rangesmisc;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** S1: the host constructs the mod and every registry entry, the creative tab and the config exist. */
class LoadTest {
    /**
     * Every id checked below is in the mod's namespace, so only the path differs.
     */
    private static ResourceLocation id(String path) { return ResourceLocation.fromNamespaceAndPath(RangesMisc.MODID, path); }

    @Test
    void loadingRegistersEverythingAndWritesTheConfig() throws Exception {
        // The host is used only at the end, to find the game directory that holds the config file.
        var host = TestGame.HOST;
        for (String block : List.of("wall_canvas", "artist_easel", "infinite_dispenser", "wireless_redstone", "mailbox", "universal_frame",
                "one_way_glass", "custom_door", "greenhouse_glass", "display_shelf", "plate", "item_rack", "material_stairs", "red_flower", "red_flower_crop")) {
            assertTrue(BuiltInRegistries.BLOCK.containsKey(id(block)), block);
        }
        for (String item : List.of("paintbrush", "artist_canvas", "finished_canvas", "artist_palette", "rotation_wand", "rope", "bandage",
                "blueprint_stairs", "material_trapdoor", "red_flower_seeds", "display_shelf")) {
            assertTrue(BuiltInRegistries.ITEM.containsKey(id(item)), item);
        }
        for (String type : List.of("wall_canvas", "material", "infinite_dispenser", "wireless_redstone", "mailbox", "display_storage")) {
            assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(id(type)), type);
        }
        for (String menu : List.of("frame_editor", "mailbox", "downed_loot", "display_storage")) assertTrue(BuiltInRegistries.MENU.containsKey(id(menu)), menu);
        assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(id("offline_player_body")));
        // assertSame, not assertEquals: the registry must hold the very object the mod's holder
        // returns, not just an equal one.
        assertSame(RangesMisc.BLUEPRINT_RECIPE.get(), BuiltInRegistries.RECIPE_SERIALIZER.get(id("blueprint_material")));
        assertSame(FlowerBiomeModifier.CODEC, NeoForgeRegistries.BIOME_MODIFIER_SERIALIZERS.get(id("flower_features")));

        CreativeModeTab tab = RangesMisc.TAB.get();
        // getDisplayItems is read only after buildContents has run, because the tab fills its
        // display list there.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(true, RegistryAccess.INSTANCE));
        List<ItemStack> shown = List.copyOf(tab.getDisplayItems());
        // The eight shelf-style items must show 32 stacks between them, so at least one of them
        // appears as several stacks.
        assertEquals(32, shown.stream().filter(s -> s.is(RangesMisc.DISPLAY_SHELF_ITEM.get()) || s.is(RangesMisc.ITEM_RACK_ITEM.get())
                || s.is(RangesMisc.DISPLAY_BOOKSHELF_ITEM.get()) || s.is(RangesMisc.POTION_SHELF_ITEM.get()) || s.is(RangesMisc.ITEM_DISPLAY_ITEM.get())
                || s.is(RangesMisc.ITEM_STAND_ITEM.get()) || s.is(RangesMisc.WEAPON_RACK_ITEM.get()) || s.is(RangesMisc.TOOL_RACK_ITEM.get())).count());
        assertTrue(shown.stream().anyMatch(s -> s.is(RangesMisc.PAINTBRUSH.get())));
        // The total adds the 32 shelf stacks to the other groups, so any tab entry that is added
        // or removed changes this sum.
        assertEquals(15 + 32 + 6 + 16 + 16, shown.size());

        Path config = host.gameDir.resolve("config/rangesmisc-common.toml");
        // Loading must have written the common config under the host's game directory, and its
        // paint option must read true.
        assertTrue(Files.isRegularFile(config));
        assertTrue(Config.PAINT.get());
    }
}
