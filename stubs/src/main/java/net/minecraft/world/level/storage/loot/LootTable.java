// Stand-in for Minecraft 1.21.1's LootTable: drops read from data/<ns>/loot_table/<path>.json (item entries only, one weighted pick per pool).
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
    private final List<List<Entry>> pools;

    private record Entry(ResourceLocation item, int weight) {}

    private LootTable(List<List<Entry>> pools) { this.pools = pools; }

    /** Each pool's item entries with their weights (default 1). */
    public static LootTable parse(JsonObject json) {
        List<List<Entry>> pools = new ArrayList<>();
        if (json.has("pools")) for (JsonElement pool : json.getAsJsonArray("pools")) {
            List<Entry> entries = new ArrayList<>();
            for (JsonElement entry : pool.getAsJsonObject().getAsJsonArray("entries")) {
                JsonObject e = entry.getAsJsonObject();
                // Only the exact type string minecraft:item is kept; other entry types,
                // conditions, functions and a pool's rolls count are not read, unlike Minecraft.
                if (e.get("type").getAsString().equals("minecraft:item"))
                    entries.add(new Entry(ResourceLocation.parse(e.get("name").getAsString()), e.has("weight") ? e.get("weight").getAsInt() : 1));
            }
            if (!entries.isEmpty()) pools.add(entries);
        }
        return new LootTable(pools);
    }

    public static LootTable forBlock(Block block) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        return TABLES.getOrDefault(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "blocks/" + id.getPath()), EMPTY);
    }

    /**
     * Takes the builder itself, where Minecraft's method takes a built LootParams.
     */
    public List<ItemStack> getRandomItems(LootParams.Builder params) {
        List<ItemStack> out = new ArrayList<>();
        for (List<Entry> pool : pools) {
            // One roll per pool: an entry is picked by weight from the level's random.
            int roll = pool.size() == 1 ? 0 : params.getLevel().random.nextInt(pool.stream().mapToInt(Entry::weight).sum());
            Entry picked = pool.get(0);
            for (Entry e : pool) if ((roll -= e.weight()) < 0) { picked = e; break; }
            Item item = BuiltInRegistries.ITEM.get(picked.item());
            // Each stack has a count of 1, since functions such as set_count are never applied
            // here.
            if (item != null) out.add(new ItemStack(item));
        }
        return out;
    }
}
