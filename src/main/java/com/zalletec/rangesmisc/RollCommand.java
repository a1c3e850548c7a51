/*
 * Registers /roll, which takes a single word argument and checks it against a dice pattern. It
 * then rolls the dice with the source level's random source and requires the sender to be a
 * player. The result line goes to every player in the same level within 10 blocks of the roller.
 */
package com.zalletec.rangesmisc;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** /roll NdS; the result is shown to players within 10 blocks of the roller. */
public final class RollCommand {
    /**
     * Matches 1 to 10 dice and 1 to 10000 sides, with a "d" in either case. "3D6" matches, while
     * "0d6", "11d6", "2d06" and "2d10001" all fail.
     */
    private static final Pattern DICE = Pattern.compile("(?i)([1-9]|10)d([1-9][0-9]{0,3}|10000)");

    @SubscribeEvent
    public static void register(RegisterCommandsEvent e) {
        e.getDispatcher().register(Commands.literal("roll")
                .then(Commands.argument("dice", StringArgumentType.word())
                        .executes(ctx -> {
                            String requested = StringArgumentType.getString(ctx, "dice");
                            Matcher m = DICE.matcher(requested);
                            if (!m.matches()) {
                                ctx.getSource().sendFailure(Component.literal("Usage: /roll NdS (1-10 dice, 1-10000 sides)"));
                                return 0;
                            }
                            // The pattern bounds both numbers, so parsing cannot fail, and the
                            // largest total is 10 × 10000 = 100000, well inside an int.
                            int n = Integer.parseInt(m.group(1));
                            int s = Integer.parseInt(m.group(2));
                            List<Integer> results = new ArrayList<>();
                            int total = 0;
                            for (int i = 0; i < n; i++) {
                                // nextInt(s) returns 0..s-1, so adding 1 gives 1..s.
                                int r = 1 + ctx.getSource().getLevel().random.nextInt(s);
                                results.add(r);
                                total += r;
                            }
                            // The sender check comes after rolling; a non-player sender gets a
                            // failure and no one receives a result.
                            ServerPlayer roller = ctx.getSource().getPlayer();
                            if (roller == null) {
                                ctx.getSource().sendFailure(Component.literal("Only players can use /roll."));
                                return 0;
                            }
                            String name = roller.getName().getString();
                            // Stripping the brackets from the list text turns "[3, 5]" into "3,
                            // 5", giving for example "<name> rolled 2d6: 3, 5 (total 8)".
                            String out = name + " rolled " + n + "d" + s + ": "
                                    + results.toString().replace("[", "").replace("]", "")
                                    + " (total " + total + ")";
                            Component message = Component.literal(out);
                            for (ServerPlayer player : ctx.getSource().getServer().getPlayerList().getPlayers()) {
                                // 100.0 is 10 squared. The level check comes first because
                                // distance is only compared within one level, and the roller
                                // always passes at distance 0.
                                if (player.level() == roller.level() && player.distanceToSqr(roller) <= 100.0) {
                                    player.sendSystemMessage(message);
                                }
                            }
                            // Returning 1 reports the command as a success; both failure paths
                            // return 0.
                            return 1;
                        })));
    }
}
