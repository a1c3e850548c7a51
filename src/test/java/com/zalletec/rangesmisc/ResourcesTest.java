/*
 * Checks two things the host reads from the mod's resources. The first breaks a mailbox that a
 * survival player placed and expects exactly one mailbox item to drop. The second expects item
 * names to be readable words, which come from the language file.
 */
package com.zalletec.rangesmisc;

import static com.zalletec.rangesmisc.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** The mod's resources as the host reads them: block loot tables and the language file. */
class ResourcesTest {
    /** Starts the shared game before any registry entry is read. */
    static final ServerPlayer P = PLAYER;

    @Test
    void brokenMailboxDropsItselfThroughItsLootTable() {
        BlockPos o = area(8), at = o.offset(2, 0, 0);
        var level = HOST.server.overworld();
        AABB around = new AABB(at).inflate(2);
        // Clears item entities left in the box from earlier runs, so the count below sees only
        // this break's drop.
        level.getEntitiesOfClass(ItemEntity.class, around).forEach(ItemEntity::discard);
        ServerPlayer p = fresh(P, o);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(RangesMisc.MAILBOX_ITEM.get()));
        // Places the mailbox by using it on the top face of the stone floor at y 63, which area
        // lays.
        p.gameMode.useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(at.below()).add(0, 0.5, 0), Direction.UP, at.below(), false));
        assertTrue(level.getBlockState(at).is(RangesMisc.MAILBOX.get()));
        // fresh left the player in survival, so the break goes through the block's loot table
        // rather than dropping nothing as in creative.
        assertTrue(p.gameMode.destroyBlock(at));
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, around);
        assertEquals(1, drops.size());
        assertTrue(drops.get(0).getItem().is(RangesMisc.MAILBOX_ITEM.get()));
        assertEquals(1, drops.get(0).getItem().getCount());
    }

    @Test
    void itemNamesReadAsWords() {
        assertEquals("Mailbox", new ItemStack(RangesMisc.MAILBOX_ITEM.get()).getHoverName().getString());
        assertEquals("Light Blue Flower Seeds", new ItemStack(RangesMisc.SEEDS.get("light_blue").get()).getHoverName().getString());
        assertEquals("Dark Oak Display Shelf", DisplayStorage.stackFor(RangesMisc.DISPLAY_SHELF.get(), DisplayStorage.Wood.DARK_OAK).getHoverName().getString());
        assertEquals("Offline Player Body", RangesMisc.OFFLINE_BODY.get().getDescription().getString());
        // Scans every registered item in the mod's namespace. A hover name that still contains
        // "rangesmisc" means the raw translation key was shown because the language file has no
        // entry for it.
        for (Item item : BuiltInRegistries.ITEM) {
            if (!BuiltInRegistries.ITEM.getKey(item).getNamespace().equals(RangesMisc.MODID)) continue;
            String name = new ItemStack(item).getHoverName().getString();
            assertFalse(name.contains("rangesmisc"), name);
        }
    }
}
