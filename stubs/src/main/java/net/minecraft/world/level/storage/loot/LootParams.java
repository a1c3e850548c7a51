// Stand-in for Minecraft 1.21.1's LootParams: the inputs of a loot roll.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

/**
 * Has no members here; loot is rolled straight from the Builder, whereas Minecraft first builds a
 * LootParams from it.
 */
public class LootParams {
    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new HashMap<>();

        public Builder(ServerLevel level) { this.level = level; }

        public ServerLevel getLevel() { return level; }

        public <T> Builder withParameter(LootContextParam<T> key, T value) { params.put(key, value); return this; }

        public <T> Builder withOptionalParameter(LootContextParam<T> key, T value) {
            if (value != null) params.put(key, value);
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T> T getOptionalParameter(LootContextParam<T> key) { return (T) params.get(key); }
    }
}
