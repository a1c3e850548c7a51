// Stand-in for NeoForge 21.1's ModList: the ids of the mods that are loaded.
package net.neoforged.fml;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = ConcurrentHashMap.newKeySet();

    private ModList() {}

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }

    /** Host: marks a mod as loaded (the mod under test, or another mod a test stands in for). */
    public void add(String modId) { loaded.add(modId); }

    public void remove(String modId) { loaded.remove(modId); }
}
