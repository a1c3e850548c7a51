// Stand-in for Minecraft 1.21.1's LootTable: a block's drops read from data/<ns>/loot_table/blocks/<id>.json (item entries only).
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());
    /** Tables by id, filled by the host from data files. */
    public static final Map<ResourceLocation, LootTable> TABLES = new HashMap<>();
    private final List<ResourceLocation> items;

    private LootTable(List<ResourceLocation> items) { this.items = items; }

    /** Each item entry of each pool drops one of its item. */
    public static LootTable parse(JsonObject json) {
        List<ResourceLocation> items = new ArrayList<>();
        if (json.has("pools")) for (JsonElement pool : json.getAsJsonArray("pools")) {
            for (JsonElement entry : pool.getAsJsonObject().getAsJsonArray("entries")) {
                JsonObject e = entry.getAsJsonObject();
                if (e.get("type").getAsString().equals("minecraft:item")) items.add(ResourceLocation.parse(e.get("name").getAsString()));
            }
        }
        return new LootTable(items);
    }

    public static LootTable forBlock(Block block) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        return TABLES.getOrDefault(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "blocks/" + id.getPath()), EMPTY);
    }

    public List<ItemStack> getRandomItems(LootParams.Builder params) {
        List<ItemStack> out = new ArrayList<>();
        for (ResourceLocation id : items) {
            Item item = BuiltInRegistries.ITEM.get(id);
            if (item != null) out.add(new ItemStack(item));
        }
        return out;
    }
}
