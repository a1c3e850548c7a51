// Stand-in for Minecraft 1.21.1's CommandSourceStack: who runs a command (a player or the console) and where replies go.
package net.minecraft.commands;

import java.util.function.Consumer;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private static final int CONSOLE_PERMISSION = 4;
    private final MinecraftServer server;
    private final ServerLevel level;
    private final ServerPlayer player;
    private final Consumer<Component> output;

    /** A player's commands: run in the player's level, replies go to the player's chat. */
    public CommandSourceStack(ServerPlayer player) {
        this.server = player.getServer();
        this.level = player.serverLevel();
        this.player = player;
        this.output = player::sendSystemMessage;
    }

    /** The console: the overworld, every permission, replies to output. */
    public CommandSourceStack(MinecraftServer server, Consumer<Component> output) {
        this.server = server;
        this.level = server.overworld();
        this.player = null;
        this.output = output;
    }

    public MinecraftServer getServer() { return server; }
    public ServerLevel getLevel() { return level; }

    /** Null for the console. */
    public ServerPlayer getPlayer() { return player; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("Only a player can run this command");
        return player;
    }

    public boolean hasPermission(int level) { return player != null ? player.hasPermissions(level) : CONSOLE_PERMISSION >= level; }

    public void sendFailure(Component message) { output.accept(message); }
}
