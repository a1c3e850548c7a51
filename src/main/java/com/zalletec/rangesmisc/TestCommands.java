/*
 * Registers an operator-only /rangesmisc test command tree for checking the downed state, printing
 * a status line and simulating a mailbox visitor. The mailvisitor subcommand records the dimension
 * and position of the mailbox the player looks at in a static map keyed by player UUID.
 * isMailVisitor reads that map so other code can treat the owner as a visitor at exactly that box,
 * and mailowner removes the entry. The down and revive subcommands delegate to DownSystem and
 * return 0 with a message when it refuses.
 */
package com.zalletec.rangesmisc;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class TestCommands {
    /**
     * Pairs the dimension with the position, so a box at the same coordinates in another dimension
     * is not matched.
     */
    private record VisitorTest(ResourceKey<Level> dimension, BlockPos mailbox) {}

    /**
     * Held only in memory: an entry stays until mailowner removes it, and it is read through the
     * public isMailVisitor.
     */
    private static final Map<UUID, VisitorTest> VISITOR_TESTS = new ConcurrentHashMap<>();

    /**
     * True only when an entry exists and both dimension and position match; e.g. a test set on a
     * box at 10, 64, 10 in the Overworld does not apply to 10, 64, 10 in the Nether.
     */
    public static boolean isMailVisitor(ServerPlayer player, BlockPos pos) {
        var test = VISITOR_TESTS.get(player.getUUID());
        return test != null
                && test.dimension().equals(player.level().dimension())
                && test.mailbox().equals(pos);
    }

    private static int mailVisitor(ServerPlayer player) {
        // Ray cast of up to 6 blocks with partial tick 0, ignoring fluids, so the player must be
        // aiming at the block itself.
        HitResult hit = player.pick(6.0D, 0.0F, false);
        if (hit instanceof BlockHitResult blockHit
                && player.serverLevel().getBlockEntity(blockHit.getBlockPos()) instanceof Mailbox.Entity mailbox
                && mailbox.isOwner(player)) {
            VISITOR_TESTS.put(player.getUUID(), new VisitorTest(
                    player.level().dimension(), blockHit.getBlockPos().immutable()));
            // Closing any open container means the new mode takes effect on the next opening, as
            // the message tells the player.
            player.closeContainer();
            player.sendSystemMessage(Component.literal("Mailbox visitor test ON for this box: deposits and messages allowed, withdrawals and reading blocked. Reopen it, send yourself a letter, then use /rangesmisc test mailowner."));
            return 1;
        }
        player.sendSystemMessage(Component.literal("Look directly at a mailbox YOU placed, then use /rangesmisc test mailvisitor."));
        return 0;
    }

    private static int mailOwner(ServerPlayer player) {
        VISITOR_TESTS.remove(player.getUUID());
        player.closeContainer();
        player.sendSystemMessage(Component.literal("Mailbox visitor test OFF. Reopen your mailbox to read, delete or withdraw your mail."));
        return 1;
    }


    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("rangesmisc")
                .requires(source -> source.hasPermission(2));
        var tests = Commands.literal("test");

        // Without an argument the command acts on its own sender, and getPlayerOrException makes
        // it fail for a non-player source such as the console.
        tests.then(Commands.literal("down")
                .executes(context -> down(context.getSource().getPlayerOrException()))
                .then(Commands.argument("player", EntityArgument.player())
                .executes(context -> down(EntityArgument.getPlayer(context, "player")))));

        tests.then(Commands.literal("revive")
                .executes(context -> revive(context.getSource().getPlayerOrException()))
                .then(Commands.argument("player", EntityArgument.player())
                .executes(context -> revive(EntityArgument.getPlayer(context, "player")))));

        tests.then(Commands.literal("status").executes(context -> {
            ServerPlayer player = context.getSource().getPlayerOrException();
            player.sendSystemMessage(Component.literal("Range's Misc | down=" + DownSystem.isDown(player)
                    + " | tied=" + player.getPersistentData().getBoolean("rm_tied")
                    + " | carrying=" + CarrySystem.carrying(player)
                    + " | mailbox visitor test=" + VISITOR_TESTS.containsKey(player.getUUID())));
            return 1;
        }));

        tests.then(Commands.literal("mailvisitor").executes(context ->
                mailVisitor(context.getSource().getPlayerOrException())));
        tests.then(Commands.literal("mailowner").executes(context ->
                mailOwner(context.getSource().getPlayerOrException())));

        root.then(tests);
        event.getDispatcher().register(root);
    }

    private static int down(ServerPlayer player) {
        if (!DownSystem.tryDown(player)) {
            // The refusal message goes to the targeted player, not to the command sender.
            player.sendSystemMessage(Component.literal("Cannot down this player. Use Survival, enable downed mode and make sure they are not already downed."));
            return 0;
        }
        return 1;
    }

    private static int revive(ServerPlayer player) {
        if (!DownSystem.debugRevive(player)) {
            player.sendSystemMessage(Component.literal("This player is not downed."));
            return 0;
        }
        return 1;
    }

}
