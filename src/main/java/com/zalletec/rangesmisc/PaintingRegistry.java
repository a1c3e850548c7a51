/*
 * Keeps a server-wide record of signed painting ids in the overworld's saved data under a fixed
 * name. get loads that record or creates it, and sign marks it dirty so the change is written out.
 */
package com.zalletec.rangesmisc;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class PaintingRegistry extends SavedData {
    private final CompoundTag signed = new CompoundTag();

    public static PaintingRegistry get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(PaintingRegistry::new, PaintingRegistry::load),
                "rangesmisc_signed_paintings_v2");
    }

    private static PaintingRegistry load(CompoundTag tag, HolderLookup.Provider provider) {
        PaintingRegistry registry = new PaintingRegistry();
        // If the saved tag has no compound under this key, the registry starts empty.
        if (tag.contains("signed", Tag.TAG_COMPOUND)) registry.signed.merge(tag.getCompound("signed"));
        return registry;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        // Saving a copy keeps the written tag separate from the live compound.
        tag.put("signed", signed.copy());
        return tag;
    }

    public boolean isSigned(String id) {
        // Null or blank ids are never reported as signed, and an id never signed reads false.
        return id != null && !id.isBlank() && signed.getBoolean(id);
    }

    public void sign(String id) {
        if (id != null && !id.isBlank()) {
            signed.putBoolean(id, true);
            setDirty();
        }
    }
}
