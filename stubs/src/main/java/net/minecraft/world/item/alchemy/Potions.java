// Stand-in for Minecraft 1.21.1's Potions: the vanilla potions the jobs name, registered in the potion registry.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class Potions {
    public static final Holder<Potion> WATER = register("water");
    public static final Holder<Potion> POISON = register("poison");

    private Potions() {}

    private static Holder<Potion> register(String name) {
        return BuiltInRegistries.POTION.wrapAsHolder(Registry.register(BuiltInRegistries.POTION, "minecraft:" + name, new Potion(name)));
    }
}
