/*
 * Declares the mod's settings as one NeoForge ModConfigSpec. Each field registers a key with its
 * default and its allowed range or validator on a shared builder. The dotted key prefixes group
 * the keys into downed state, restraints, carrying, building, mail, offline bodies, brewing,
 * fishing and flower generation. Other classes read them through get(), as CarrySystem does for
 * the carry and leash switches. SPEC is built only after every value is defined, and biome rule
 * strings are checked by validBiomeRule.
 */
package com.zalletec.rangesmisc;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class Config {
    /**
     * Shared builder; each define call below adds to it in declaration order, which is why SPEC
     * has to stay after the last definition.
     */
    private static final ModConfigSpec.Builder B = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue DOWN_ENABLED = B
            .comment("Players enter a downed state at lethal damage")
            .define("down.enabled", true);
    /**
     * Allowed range is 0 to 86400 seconds, that is, up to one day.
     */
    public static final ModConfigSpec.IntValue BLEED_SECONDS = B
            .comment("Seconds until downed players die; 0 disables bleed out")
            .defineInRange("down.bleedOutSeconds", 300, 0, 86400);
    public static final ModConfigSpec.IntValue REVIVE_SECONDS = B
            .comment("Seconds required for a teammate to revive a downed player")
            .defineInRange("down.reviveSeconds", 20, 1, 120);
    /**
     * Health given on revive, from 1 to 20 health points, where 20 is ten hearts.
     */
    public static final ModConfigSpec.IntValue REVIVE_HEALTH = B
            .defineInRange("down.reviveHealth", 8, 1, 20);
    public static final ModConfigSpec.BooleanValue DOWN_LOOT = B
            .define("down.allowLooting", true);
    public static final ModConfigSpec.BooleanValue MONEY_LOOT = B
            .comment("Allow looting carried wallet money from Range's Economy (never bank balances)")
            .define("down.allowEconomyWalletLoot", true);

    /**
     * Without a comment call, these keys get no description line in the written config file.
     */
    public static final ModConfigSpec.BooleanValue PLAYER_LEADS = B
            .define("restraints.allowPlayerLeashes", true);
    public static final ModConfigSpec.BooleanValue PLAYER_TIES = B
            .define("restraints.allowTying", true);
    /**
     * Read by CarrySystem.mount each time a leashed player tries to mount.
     */
    public static final ModConfigSpec.BooleanValue LEASH_BLOCK_MOUNTING = B
            .comment("Leashed players cannot mount animals, minecarts, wagons, vehicles, or other rideable entities")
            .define("restraints.leashedPlayersCannotMount", true);
    /**
     * Read both by CarrySystem.leash and by its leadUse handler, so one switch covers using a lead
     * on players and on other entities.
     */
    public static final ModConfigSpec.BooleanValue LEASH_BLOCK_LEAD_USE = B
            .comment("Leashed players cannot use leads on players or other entities")
            .define("restraints.leashedPlayersCannotUseLeads", true);
    /**
     * Checked on every carry attempt and every carrier tick, so switching it off while running
     * makes carriers drop their loads on the next tick.
     */
    public static final ModConfigSpec.BooleanValue CARRY = B.define("carry.enabled", true);
    public static final ModConfigSpec.BooleanValue CARRY_ANIMALS = B.define("carry.allowAnimals", true);
    /**
     * Walking-speed factor for carriers, 0.1 to 1.0, so carrying can only slow a player;
     * CarrySystem turns it into a modifier of value minus one.
     */
    public static final ModConfigSpec.DoubleValue CARRY_SPEED = B
            .defineInRange("carry.movementSpeedMultiplier", 0.75, 0.1, 1.0);

    public static final ModConfigSpec.BooleanValue PAINT = B.define("building.paintEnabled", true);
    public static final ModConfigSpec.BooleanValue FREE_ERASER = B.define("building.freePaintRemoval", true);

    public static final ModConfigSpec.BooleanValue MAIL = B.define("mail.enabled", true);

    public static final ModConfigSpec.BooleanValue OFFLINE_BODIES = B
            .comment("Leave a physical, killable player body in the world when a Survival/Adventure player logs out. Creative/Spectator players are ignored. Inventory is moved into the body, not copied.")
            .define("persistentPlayers.enabled", true);
    public static final ModConfigSpec.BooleanValue OFFLINE_BODY_LOOT = B
            .comment("Allow players to right-click an offline body and directly loot its inventory. Killing the body always drops any remaining items.")
            .define("persistentPlayers.allowDirectLooting", true);

    public static final ModConfigSpec.BooleanValue BREWING_STAND_FURNACE_FUELS = B
            .comment("Allow normal furnace fuels in Brewing Stands instead of requiring only Blaze Powder.",
                    "Fuel value scales from normal furnace burn time and is capped at 20 brewing uses per item.",
                    "Blaze Powder keeps its normal vanilla 20-use behavior.")
            .define("brewing.allowFurnaceFuels", true);

    public static final ModConfigSpec.BooleanValue FISHING_ENABLED = B
            .comment("Give fish caught with a fishing rod persistent length and weight measurements.")
            .define("fishing.enabled", true);
    public static final ModConfigSpec.BooleanValue FISHING_CATCH_MESSAGE = B
            .comment("Tell the player the fish species, length and weight when it is caught.")
            .define("fishing.showCatchMessage", true);
    public static final ModConfigSpec.BooleanValue FISHING_DISPLAY_INFO = B
            .comment("Show saved fish measurements when inspecting displayed fish, including item frames and Range's Misc displays.")
            .define("fishing.showDisplayInfo", true);
    /**
     * The validator accepts the three unit words in any letter case, so 'Metric' passes; the
     * stored text keeps the case it was written in.
     */
    public static final ModConfigSpec.ConfigValue<String> FISHING_UNITS = B
            .comment("Measurement units: imperial, metric, or both.")
            .define("fishing.units", "imperial", value -> value instanceof String text && (text.equalsIgnoreCase("imperial") || text.equalsIgnoreCase("metric") || text.equalsIgnoreCase("both")));
    /**
     * Fallback length range in centimetres and weight range in kilograms for fish without a size
     * rule; each bound is checked only against its own limits.
     */
    public static final ModConfigSpec.DoubleValue FISHING_GENERIC_MIN_CM = B.defineInRange("fishing.genericFish.minLengthCm", 10.0, 0.1, 10000.0);
    public static final ModConfigSpec.DoubleValue FISHING_GENERIC_MAX_CM = B.defineInRange("fishing.genericFish.maxLengthCm", 120.0, 0.1, 10000.0);
    public static final ModConfigSpec.DoubleValue FISHING_GENERIC_MIN_KG = B.defineInRange("fishing.genericFish.minWeightKg", 0.05, 0.001, 10000.0);
    public static final ModConfigSpec.DoubleValue FISHING_GENERIC_MAX_KG = B.defineInRange("fishing.genericFish.maxWeightKg", 12.0, 0.001, 10000.0);
    /**
     * Entries only have to be non-blank strings; the shape of an ID or wildcard is not checked
     * here. The supplier gives the default for a newly added entry.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> FISHING_EXTRA_ITEMS = B
            .comment("Extra items treated as fish. Use item IDs such as modid:trout or namespace wildcards such as fishmod:*.")
            .defineListAllowEmpty("fishing.extraFishItems", List.of(), () -> "examplemod:trout", value -> value instanceof String text && !text.isBlank());
    /**
     * Only non-blankness is checked here, so the item,minLength,maxLength,minWeight,maxWeight
     * format is not enforced at load; the cod default means 30 to 100 cm and 0.2 to 12 kg.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> FISHING_SIZE_RULES = B
            .comment("Optional per-species measurement ranges.",
                    "Format: item_id,minLengthCm,maxLengthCm,minWeightKg,maxWeightKg",
                    "Any fish without a rule uses the genericFish ranges above.")
            .defineListAllowEmpty("fishing.sizeRules", List.of(
                    "minecraft:cod,30,100,0.20,12.0",
                    "minecraft:salmon,40,150,0.50,30.0",
                    "minecraft:tropical_fish,5,35,0.02,1.5",
                    "minecraft:pufferfish,10,60,0.10,5.0"
            ), () -> "minecraft:cod,30,100,0.20,12.0", value -> value instanceof String text && !text.isBlank());

    public static final ModConfigSpec.BooleanValue FLOWERS_ENABLED = B
            .comment("Generate Range's Misc flowers naturally in the world. Set false to disable all wild flower generation.")
            .define("flowers.enabled", true);
    /**
     * Each entry, and any new one, must pass validBiomeRule.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> FLOWER_ALLOWED_BIOMES = B
            .comment("Biomes where Range's Misc flowers may generate.",
                    "Use biome IDs such as minecraft:plains, biome tags such as #minecraft:is_forest,",
                    "namespace wildcards such as examplemod:*, or * for every biome.",
                    "Blocked biomes below always take priority.")
            .defineListAllowEmpty("flowers.allowedBiomes", List.of(
                    "minecraft:plains",
                    "minecraft:sunflower_plains",
                    "minecraft:meadow",
                    "minecraft:cherry_grove",
                    "minecraft:forest",
                    "minecraft:flower_forest",
                    "minecraft:birch_forest",
                    "minecraft:old_growth_birch_forest",
                    "minecraft:dark_forest",
                    "minecraft:taiga",
                    "minecraft:old_growth_pine_taiga",
                    "minecraft:old_growth_spruce_taiga",
                    "minecraft:windswept_forest",
                    "minecraft:swamp",
                    "minecraft:mangrove_swamp",
                    "minecraft:jungle",
                    "minecraft:sparse_jungle",
                    "minecraft:bamboo_jungle"
            ), () -> "minecraft:plains", Config::validBiomeRule);
    public static final ModConfigSpec.ConfigValue<List<? extends String>> FLOWER_BLOCKED_BIOMES = B
            .comment("Biomes where Range's Misc flowers must never generate.",
                    "Uses the same biome ID, #tag, namespace:* and * formats as allowedBiomes.",
                    "Entries here override allowedBiomes.")
            .defineListAllowEmpty("flowers.blockedBiomes", List.of(), () -> "examplemod:wasteland", Config::validBiomeRule);

    /**
     * Built after all fields, so it includes every value; a value declared below this line would
     * not be part of SPEC.
     */
    public static final ModConfigSpec SPEC = B.build();

    /**
     * Accepts a bare '*', a 'namespace:*' wildcard whose namespace uses only lowercase letters,
     * digits, '_', '-' and '.', or anything ResourceLocation.tryParse accepts. Surrounding spaces
     * are trimmed first. For example, 'FishMod:*' fails on the uppercase letters and ':*' fails
     * for an empty namespace.
     */
    private static boolean validBiomeRule(Object value) {
        if (!(value instanceof String text)) {
            return false;
        }
        String rule = text.trim();
        if (rule.isEmpty()) {
            return false;
        }
        if (rule.equals("*")) {
            return true;
        }
        // The '#' is dropped before the remaining checks, so a tag is validated like an id:
        // '#minecraft:is_forest' parses as 'minecraft:is_forest', and '#examplemod:*' passes as a
        // namespace wildcard.
        if (rule.startsWith("#")) {
            rule = rule.substring(1);
        }
        if (rule.endsWith(":*")) {
            String namespace = rule.substring(0, rule.length() - 2);
            if (namespace.isEmpty()) {
                return false;
            }
            for (int index = 0; index < namespace.length(); index++) {
                char character = namespace.charAt(index);
                if (!((character >= 'a' && character <= 'z') || (character >= '0' && character <= '9') || character == '_' || character == '-' || character == '.')) {
                    return false;
                }
            }
            return true;
        }
        // Any other text is accepted if it parses, including a bare path such as 'plains', which
        // tryParse reads in the minecraft namespace.
        return ResourceLocation.tryParse(rule) != null;
    }

    /**
     * Holds only static values, so it is never instantiated.
     */
    private Config() {}
}
