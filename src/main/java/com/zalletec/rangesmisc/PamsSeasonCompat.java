/*
 * Adds a tooltip line listing the seasons in which a seed can be planted, and only when both the
 * crops mod and the seasons mod are loaded. An item qualifies only if its registry namespace is
 * the crops mod's and its path ends with "seeditem". The seasons come from membership in four item
 * tags and are joined in spring-to-winter order. The result is a gray label followed by the season
 * names in green.
 */
package com.zalletec.rangesmisc;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Adds a plantable-seasons line to Pam's seed tooltips, read from the
 * Serene Seasons crop item tags.
 */
public final class PamsSeasonCompat {

    private static final String PAMS_CROPS = "pamhc2crops";
    private static final String SERENE_SEASONS = "sereneseasons";

    /**
     * The tag keys are built once; which items belong to each tag depends on the tag data loaded
     * at runtime.
     */
    private static final TagKey<Item> SPRING = seasonTag("spring_crops");
    private static final TagKey<Item> SUMMER = seasonTag("summer_crops");
    private static final TagKey<Item> AUTUMN = seasonTag("autumn_crops");
    private static final TagKey<Item> WINTER = seasonTag("winter_crops");

    private PamsSeasonCompat() {}

    private static TagKey<Item> seasonTag(String path) {
        return TagKey.create(Registries.ITEM,
                ResourceLocation.fromNamespaceAndPath(SERENE_SEASONS, path));
    }

    @SubscribeEvent
    public static void addSeedSeasonTooltip(ItemTooltipEvent event) {
        // Checked on every tooltip event, so the tags are never queried when either mod is absent.
        if (!ModList.get().isLoaded(PAMS_CROPS) ||
                !ModList.get().isLoaded(SERENE_SEASONS)) return;

        ItemStack stack = event.getItemStack();
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (!PAMS_CROPS.equals(id.getNamespace()) || !id.getPath().endsWith("seeditem")) return;

        // The order is fixed: a seed tagged for summer and autumn shows "Summer, Autumn".
        List<String> seasons = new ArrayList<>(4);
        if (stack.is(SPRING)) seasons.add("Spring");
        if (stack.is(SUMMER)) seasons.add("Summer");
        if (stack.is(AUTUMN)) seasons.add("Autumn");
        if (stack.is(WINTER)) seasons.add("Winter");
        // A qualifying seed that is in none of the four tags gets no line.
        if (seasons.isEmpty()) return;

        event.getToolTip().add(Component.literal("Plantable seasons: ")
                .withStyle(ChatFormatting.GRAY)
                .append(Component.literal(String.join(", ", seasons))
                        .withStyle(ChatFormatting.GREEN)));
    }
}
