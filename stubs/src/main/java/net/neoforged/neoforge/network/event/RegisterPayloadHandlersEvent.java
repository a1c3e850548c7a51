// Stand-in for NeoForge 21.1's RegisterPayloadHandlersEvent: mod-bus event where mods declare their payloads.
package net.neoforged.neoforge.network.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event {
    private final Map<ResourceLocation, PayloadRegistrar.Entry<?>> payloads = new LinkedHashMap<>();

    public PayloadRegistrar registrar(String version) { return new PayloadRegistrar(version, payloads); }

    /** Host: every payload registered during the event, by type id. */
    public Map<ResourceLocation, PayloadRegistrar.Entry<?>> payloads() { return Collections.unmodifiableMap(payloads); }
}
