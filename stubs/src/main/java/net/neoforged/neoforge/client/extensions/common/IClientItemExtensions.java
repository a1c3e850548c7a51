// Stand-in for NeoForge 21.1's IClientItemExtensions: an item's client-side hooks, here its custom item renderer.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;

public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() { };

    static IClientItemExtensions of(Item item) { return RegisterClientExtensionsEvent.ITEMS.getOrDefault(item, DEFAULT); }

    /** The renderer for items whose model is drawn by code, or null. */
    default BlockEntityWithoutLevelRenderer getCustomRenderer() { return null; }
}
