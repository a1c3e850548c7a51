/*
 * Defines the mod's custom packets and wires each one to its handler. Client-to-server payloads
 * carry actions, frame edits, frame rotations and finished paintings. Server-to-client payloads
 * carry sync values and painting drafts to open in the editor. Every handler defers its work with
 * enqueueWork, and server-bound ones cast the sender to ServerPlayer. Action packets fan out
 * through handle by numeric command code, and send pushes a Sync record to one player.
 */
package com.zalletec.rangesmisc;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Payload registration and server-side dispatch of client actions. */
public final class Network {
    private Network() {}

    /**
     * Both sides must register the same TYPE ids and codecs under this version string for packets
     * to decode.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar r = event.registrar("1");
        // sign arrives as an int and becomes a boolean, with any non-zero value counting as true.
        r.playToServer(PaintingPixels.TYPE, PaintingPixels.CODEC,
                (p, c) -> c.enqueueWork(() -> ArtStudio.receive((ServerPlayer) c.player(), p.pixels(), p.title(), p.width(), p.height(), p.sign() != 0)));
        r.playToClient(PaintingDraft.TYPE, PaintingDraft.CODEC,
                (p, c) -> c.enqueueWork(() -> ArtStudioClient.openEditor(p.pixels(), p.title(), p.width(), p.height())));
        // Action packets go through handle; frame edits and rotations go straight to
        // FrameInteraction with the decoded record.
        r.playToServer(Action.TYPE, Action.CODEC, (p, c) -> c.enqueueWork(() -> handle((ServerPlayer) c.player(), p)));
        r.playToServer(FrameEdit.TYPE, FrameEdit.CODEC, (p, c) -> c.enqueueWork(() -> FrameInteraction.edit((ServerPlayer) c.player(), p)));
        r.playToServer(FrameRotate.TYPE, FrameRotate.CODEC, (p, c) -> c.enqueueWork(() -> FrameInteraction.rotate((ServerPlayer) c.player(), p)));
        r.playToClient(Sync.TYPE, Sync.CODEC, (p, c) -> c.enqueueWork(() -> ClientLogic.sync(p)));
    }

    /**
     * kind is stored in the Sync record's command field, and the record goes only to player p.
     */
    public static void send(ServerPlayer p, int kind, int entity, int number, String value) {
        PacketDistributor.sendToPlayer(p, new Sync(kind, entity, number, value));
    }

    public static void handle(ServerPlayer p, Action a) {
        // Any message over 400 characters drops the whole packet before any system is called,
        // whatever the command.
        if (a.message().length() > 400) return;
        // Codes without a case, such as 0 or 12..29, are silently ignored.
        switch (a.command()) {
            case 1 -> CarrySystem.toggle(p);
            // Give-up is forwarded only while the player is down.
            case 2 -> { if (DownSystem.isDown(p)) DownSystem.giveUp(p); }
            case 3 -> PaintSystem.select(p, a.number());
            case 4 -> Mailbox.post(p, a.pos(), a.message());
            case 5 -> DownSystem.takeMoney(p, a.number());
            case 6 -> Mailbox.delete(p, a.pos(), a.number());
            case 7 -> PaintSystem.selectMode(p, a.number());
            case 8 -> PaintSystem.selectSize(p, a.number());
            // Commands 9 and 10 reach the same method and differ only in the final flag.
            case 9 -> PaintSystem.clicked(p, a.pos(), a.number(), false);
            case 10 -> PaintSystem.clicked(p, a.pos(), a.number(), true);
            case 11 -> FrameInteraction.open(p);
            case 30, 31 -> AdminTraps.edit(p, a);
            // Commands 40..42 become choice 0..2, and number packs two values. For example, 53
            // (0x35) splits into 53 >> 4 = 3 and 53 & 15 = 5.
            case 40, 41, 42 -> ArtStudio.choose(p, a.command() - 40, a.number() >> 4, a.number() & 15);
        }
    }

    /**
     * Generic client command. The codec writes command, number, pos and message in that order, and
     * the constructor reads them back in the same order, so both ends must agree on it.
     */
    public record Action(int command, int number, BlockPos pos, String message)
            implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Action> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("rangesmisc", "action"));
        public static final StreamCodec<ByteBuf, Action> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Action::command, ByteBufCodecs.VAR_INT, Action::number,
                BlockPos.STREAM_CODEC, Action::pos, ByteBufCodecs.STRING_UTF8, Action::message, Action::new);
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * Four varints, in the order command, slot, shape, rotation.
     */
    public record FrameEdit(int command, int slot, int shape, int rotation) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<FrameEdit> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("rangesmisc", "frame_edit"));
        public static final StreamCodec<ByteBuf, FrameEdit> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, FrameEdit::command, ByteBufCodecs.VAR_INT, FrameEdit::slot,
                ByteBufCodecs.VAR_INT, FrameEdit::shape, ByteBufCodecs.VAR_INT, FrameEdit::rotation,
                FrameEdit::new);
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
    public record FrameRotate(int slot, int orientation) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<FrameRotate> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("rangesmisc", "frame_rotate"));
        public static final StreamCodec<ByteBuf, FrameRotate> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, FrameRotate::slot, ByteBufCodecs.VAR_INT, FrameRotate::orientation,
                FrameRotate::new);
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * Server-to-client counterpart of Action with the same layout, except that an entity int
     * replaces the position.
     */
    public record Sync(int command, int entity, int number, String message)
            implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Sync> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("rangesmisc", "sync"));
        public static final StreamCodec<ByteBuf, Sync> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Sync::command, ByteBufCodecs.VAR_INT, Sync::entity,
                ByteBufCodecs.VAR_INT, Sync::number, ByteBufCodecs.STRING_UTF8, Sync::message, Sync::new);
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * Pixel arrays longer than 65536 bytes fail to decode; width and height travel as separate
     * varints after the title.
     */
    public record PaintingPixels(byte[] pixels, String title, int width, int height, int sign)
            implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<PaintingPixels> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("rangesmisc", "painting_pixels"));
        public static final StreamCodec<ByteBuf, PaintingPixels> CODEC = StreamCodec.composite(
                ByteBufCodecs.byteArray(65536), PaintingPixels::pixels,
                ByteBufCodecs.STRING_UTF8, PaintingPixels::title,
                ByteBufCodecs.VAR_INT, PaintingPixels::width,
                ByteBufCodecs.VAR_INT, PaintingPixels::height,
                ByteBufCodecs.VAR_INT, PaintingPixels::sign, PaintingPixels::new);
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * Same layout as PaintingPixels without the sign field, sent from the server to open the
     * editor.
     */
    public record PaintingDraft(byte[] pixels, String title, int width, int height)
            implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<PaintingDraft> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("rangesmisc", "painting_draft"));
        public static final StreamCodec<ByteBuf, PaintingDraft> CODEC = StreamCodec.composite(
                ByteBufCodecs.byteArray(65536), PaintingDraft::pixels,
                ByteBufCodecs.STRING_UTF8, PaintingDraft::title,
                ByteBufCodecs.VAR_INT, PaintingDraft::width,
                ByteBufCodecs.VAR_INT, PaintingDraft::height, PaintingDraft::new);
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
