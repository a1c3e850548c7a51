// Stand-in for NeoForge 21.1's PacketDistributor: sends payloads, handed to a sink the host sets.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class PacketDistributor {
    /** The host's side of the connection: delivers each payload through its codec to the other side. */
    public interface Sink {
        void toServer(CustomPacketPayload payload);

        void toPlayer(ServerPlayer player, CustomPacketPayload payload);

        /** Every player whose client tracks the entity (not the entity itself). */
        void toPlayersTrackingEntity(Entity entity, CustomPacketPayload payload);
    }

    private static volatile Sink sink;

    private PacketDistributor() {}

    public static void setSink(Sink newSink) { sink = newSink; }

    private static Sink sink() {
        Sink s = sink;
        if (s == null) throw new IllegalStateException("No network sink set");
        return s;
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        sink().toServer(payload);
        for (CustomPacketPayload p : payloads) sink().toServer(p);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        sink().toPlayer(player, payload);
        for (CustomPacketPayload p : payloads) sink().toPlayer(player, p);
    }

    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        sink().toPlayersTrackingEntity(entity, payload);
        for (CustomPacketPayload p : payloads) sink().toPlayersTrackingEntity(entity, p);
    }
}
