/*
 * Gives fished items a random length and weight, stored as integers in the stack's custom data,
 * and shows them in tooltips, chat and action-bar messages. When a catch happens, caught rolls
 * stats for each fish drop and parks them in the shared static PENDING list, keyed by dimension,
 * item id and hook position, with a five-tick expiry. spawned then matches a fish item entity of
 * the same item that joins the same dimension within three blocks of that position, and writes the
 * parked stats onto its stack. Both handlers prune expired entries before using the list, and
 * stats() reads the values back for the display methods.
 */
package com.zalletec.rangesmisc;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public final class FishingSystem {
    /**
     * Custom-data keys: length is kept in whole millimetres and weight in whole grams.
     */
    private static final String LENGTH = "rangesmisc_fish_length_mm";
    private static final String WEIGHT = "rangesmisc_fish_weight_g";

    private FishingSystem() {
    }

    /**
     * Stats built by generate are at least 1 mm and 1 g, and stats() only returns instances where
     * both values are positive.
     */
    public record Stats(int lengthMm, int weightG) {
    }

    /**
     * ruleFor only builds this from a config entry when both minimums are positive and each
     * maximum is at least its minimum; the generic fallback is taken from config unchecked.
     */
    private record Rule(double minCm, double maxCm, double minKg, double maxKg) {
    }

    /**
     * Stats waiting for their item entity; expiresAt is a game tick, and the coordinates are the
     * hook's position, not the dropped item's.
     */
    private record Pending(ResourceKey<Level> dimension, ResourceLocation itemId, Stats stats, double x, double y, double z, long expiresAt) {
    }

    /**
     * Shared by caught and spawned; entries leave the list when matched or expired, and insertion
     * order decides which of several matches is used.
     */
    private static final List<Pending> PENDING = new ArrayList<>();

    @SubscribeEvent
    public static void caught(ItemFishedEvent event) {
        // Stats are only rolled on the server side.
        if (!Config.FISHING_ENABLED.get() || event.getEntity().level().isClientSide()) {
            return;
        }
        RandomSource random = event.getEntity().getRandom();
        long now = event.getEntity().level().getGameTime();
        double hx = event.getHookEntity().getX();
        double hy = event.getHookEntity().getY();
        double hz = event.getHookEntity().getZ();
        // Keeps entries through their expiry tick: one added at tick 100 expires at 105 and is
        // pruned from tick 106 on.
        PENDING.removeIf(p -> p.expiresAt < now);

        // Each fish drop gets its own roll and entry; non-fish drops are skipped and never get
        // stats.
        for (ItemStack stack : event.getDrops()) {
            if (!isFish(stack)) {
                continue;
            }
            Stats made = generate(stack, random);
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            // An entry is only parked when the item has a registry id, but the catch message below
            // is still sent without one.
            if (id != null) {
                PENDING.add(new Pending(
                        event.getEntity().level().dimension(),
                        id,
                        made,
                        hx,
                        hy,
                        hz,
                        now + 5
                ));
            }
            if (Config.FISHING_CATCH_MESSAGE.get()) {
                event.getEntity().sendSystemMessage(Component.literal("Caught " + stack.getHoverName().getString() + " • " + format(made.lengthMm(), made.weightG())));
            }
        }
    }

    @SubscribeEvent
    public static void spawned(EntityJoinLevelEvent event) {
        // Only server-side item entities are tagged.
        if (event.getLevel().isClientSide() || !Config.FISHING_ENABLED.get() || !(event.getEntity() instanceof ItemEntity item)) {
            return;
        }
        ItemStack stack = item.getItem();
        // Stacks that already carry stats are left alone, so a re-dropped fish keeps its values
        // and does not use up a pending entry.
        if (!isFish(stack) || stats(stack) != null) {
            return;
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null) {
            return;
        }
        long now = event.getLevel().getGameTime();
        PENDING.removeIf(p -> p.expiresAt < now);
        // Indexed loop so the matching entry can be removed by position; returning right after the
        // removal keeps the index valid.
        for (int i = 0; i < PENDING.size(); i++) {
            Pending p = PENDING.get(i);
            double dx = item.getX() - p.x;
            double dy = item.getY() - p.y;
            double dz = item.getZ() - p.z;
            if (p.dimension.equals(event.getLevel().dimension())
                    && p.itemId.equals(id)
                    && dx * dx + dy * dy + dz * dz <= 9.0) {
                setStats(stack, p.stats);
                // The stack was changed in place; setting it again makes the entity store the
                // stack with the new component.
                item.setItem(stack);
                // Removing the entry means one catch tags at most one item entity.
                PENDING.remove(i);
                return;
            }
        }
    }

    private static Stats generate(ItemStack stack, RandomSource random) {
        Rule rule = ruleFor(stack);
        // Averaging two uniform draws gives a triangular spread peaked at 0.5, so mid-size fish
        // are most common and the extremes rare; the clamp keeps t in 0 to 1.
        double t = Math.min(1.0, Math.max(0.0, (random.nextDouble() + random.nextDouble()) * 0.5));
        double cm = lerp(rule.minCm, rule.maxCm, t);
        // Weight grows faster than length: t = 1 gives 1 and t = 0 gives 0, but t = 0.5 gives
        // about 0.5^2.35 × 0.88 + 0.06 ≈ 0.23, so a median-length fish sits about a quarter of the
        // way up the weight range.
        double massT = Math.min(1.0, Math.max(0.0, Math.pow(t, 2.35) * 0.88 + t * 0.12));
        double kg = lerp(rule.minKg, rule.maxKg, massT);
        // Converts to integer units with rounding: 25.37 cm becomes 254 mm and 1.2345 kg becomes
        // 1235 g, with a floor of 1 for tiny values.
        return new Stats(Math.max(1, (int) Math.round(cm * 10.0)), Math.max(1, (int) Math.round(kg * 1000.0)));
    }

    private static void setStats(ItemStack stack, Stats stats) {
        // Updates the stack's custom-data component in place; other keys already in the tag are
        // kept.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.putInt(LENGTH, stats.lengthMm());
            tag.putInt(WEIGHT, stats.weightG());
        });
    }

    @SubscribeEvent
    public static void tooltip(ItemTooltipEvent event) {
        // Any stack carrying the two keys gets the lines, whether or not isFish accepts it.
        if (!Config.FISHING_ENABLED.get()) {
            return;
        }
        Stats s = stats(event.getItemStack());
        if (s == null) {
            return;
        }
        event.getToolTip().add(Component.literal("Length: " + formatLength(s.lengthMm())));
        event.getToolTip().add(Component.literal("Weight: " + formatWeight(s.weightG())));
    }

    @SubscribeEvent
    public static void inspectFrame(PlayerInteractEvent.EntityInteract event) {
        // Needs both the fishing feature and the display option enabled.
        if (event.getLevel().isClientSide() || !Config.FISHING_ENABLED.get() || !Config.FISHING_DISPLAY_INFO.get()) {
            return;
        }
        // The event is not cancelled, so the frame's usual interaction still happens after the
        // message.
        if (event.getTarget() instanceof ItemFrame frame) {
            ItemStack shown = frame.getItem();
            Stats s = stats(shown);
            if (s != null) {
                event.getEntity().displayClientMessage(Component.literal(shown.getHoverName().getString() + " • " + format(s.lengthMm(), s.weightG())), true);
            }
        }
    }

    /**
     * For callers outside the event handlers; this checks only the display option, not
     * FISHING_ENABLED.
     */
    public static void showInspection(ServerPlayer player, ItemStack stack) {
        if (!Config.FISHING_DISPLAY_INFO.get()) {
            return;
        }
        Stats s = stats(stack);
        if (s != null) {
            player.displayClientMessage(Component.literal(stack.getHoverName().getString() + " • " + format(s.lengthMm(), s.weightG())), true);
        }
    }

    /**
     * Returns null for null or empty stacks, for missing custom data or keys, and for non-positive
     * values.
     */
    public static Stats stats(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return null;
        }
        // copyTag gives a separate tag, so reading never alters the stack.
        CompoundTag tag = data.copyTag();
        if (!tag.contains(LENGTH) || !tag.contains(WEIGHT)) {
            return null;
        }
        int mm = tag.getInt(LENGTH);
        int g = tag.getInt(WEIGHT);
        return mm > 0 && g > 0 ? new Stats(mm, g) : null;
    }

    /**
     * Checks the item tag first, then the configured extra entries, then name patterns on the id
     * path.
     */
    public static boolean isFish(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        if (stack.is(ItemTags.FISHES)) {
            return true;
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null) {
            return false;
        }
        String full = id.toString();
        String path = id.getPath();
        for (String raw : Config.FISHING_EXTRA_ITEMS.get()) {
            // Entries are trimmed and lowercased; "modid:*" matches every item in that namespace,
            // and anything else must equal the full id.
            String rule = raw.trim().toLowerCase(Locale.ROOT);
            if (rule.isEmpty()) {
                continue;
            }
            if (rule.endsWith(":*") && id.getNamespace().equals(rule.substring(0, rule.length() - 2))) {
                return true;
            }
            if (full.equals(rule)) {
                return true;
            }
        }
        // Fallback by name: an id path of "fish", "fish_…" or "…_fish" counts as a fish.
        return path.endsWith("_fish") || path.startsWith("fish_") || path.equals("fish");
    }

    /**
     * Config entries have the form "id,minCm,maxCm,minKg,maxKg", for example
     * "minecraft:cod,20,60,0.5,4"; the first valid entry for the item's id wins.
     */
    private static Rule ruleFor(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        String key = id == null ? "" : id.toString();

        for (String text : Config.FISHING_SIZE_RULES.get()) {
            String[] p = text.split(",");
            // Entries without exactly five fields, or for a different id, are skipped; the id
            // comparison ignores case.
            if (p.length != 5 || !p[0].trim().equalsIgnoreCase(key)) {
                continue;
            }
            // Entries with unparsable numbers or bad ranges are skipped silently, and the search
            // goes on to later entries.
            try {
                double minCm = Double.parseDouble(p[1].trim());
                double maxCm = Double.parseDouble(p[2].trim());
                double minKg = Double.parseDouble(p[3].trim());
                double maxKg = Double.parseDouble(p[4].trim());
                if (minCm > 0 && maxCm >= minCm && minKg > 0 && maxKg >= minKg) {
                    return new Rule(minCm, maxCm, minKg, maxKg);
                }
            } catch (NumberFormatException ignored) {
            }
        }

        // Used when no valid entry matches, including items with no registry id.
        return new Rule(
                Config.FISHING_GENERIC_MIN_CM.get(),
                Config.FISHING_GENERIC_MAX_CM.get(),
                Config.FISHING_GENERIC_MIN_KG.get(),
                Config.FISHING_GENERIC_MAX_KG.get()
        );
    }

    /**
     * t = 0 gives a and t = 1 gives b; generate always passes t between 0 and 1.
     */
    private static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }

    public static String format(int mm, int g) {
        return formatLength(mm) + " • " + formatWeight(g);
    }

    /**
     * "metric" shows centimetres, "both" shows inches then centimetres, and any other setting
     * shows inches: 254 mm gives "10.0 in" or "25.4 cm".
     */
    public static String formatLength(int mm) {
        String unit = Config.FISHING_UNITS.get().toLowerCase(Locale.ROOT);
        double cm = mm / 10.0;
        double in = mm / 25.4;
        return switch (unit) {
            case "metric" -> String.format(Locale.ROOT, "%.1f cm", cm);
            case "both" -> String.format(Locale.ROOT, "%.1f in (%.1f cm)", in, cm);
            default -> String.format(Locale.ROOT, "%.1f in", in);
        };
    }

    public static String formatWeight(int g) {
        String unit = Config.FISHING_UNITS.get().toLowerCase(Locale.ROOT);
        // A pound is 453.59237 g, so 1000 g shows as "2.20 lb" or "1.00 kg".
        double kg = g / 1000.0;
        double lb = g / 453.59237;
        return switch (unit) {
            case "metric" -> String.format(Locale.ROOT, "%.2f kg", kg);
            case "both" -> String.format(Locale.ROOT, "%.2f lb (%.2f kg)", lb, kg);
            default -> String.format(Locale.ROOT, "%.2f lb", lb);
        };
    }
}
