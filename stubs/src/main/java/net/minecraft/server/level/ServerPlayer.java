// Stand-in for Minecraft 1.21.1's ServerPlayer: the server's player, with game mode, permissions and menus opened for the client.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    /** The host's side of menus: it builds the client menu and screen from the extra data, and closes them. */
    public interface MenuHook {
        void opened(ServerPlayer player, AbstractContainerMenu menu, Component title, RegistryFriendlyByteBuf extraData);

        void closed(ServerPlayer player);
    }

    /** Set by the host; null leaves menus on the server only. */
    public static MenuHook menuHook;

    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    /** Operator level (0 none, 2 commands, 4 owner); the host's player list sets it. */
    public int permissionLevel;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    @Override public MinecraftServer getServer() { return server; }
    public boolean hasPermissions(int level) { return permissionLevel >= level; }

    public void setGameMode(GameType type) {
        gameType = type;
        getAbilities().instabuild = type == GameType.CREATIVE;
        getAbilities().mayfly = getAbilities().invulnerable = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        getAbilities().mayBuild = type == GameType.SURVIVAL || type == GameType.CREATIVE;
    }


    public OptionalInt openMenu(MenuProvider provider) { return openMenu(provider, buf -> {}); }

    /**
     * Makes the server menu (closing any open one), writes the extra data, and hands both to the
     * host's menu hook, which builds the client menu through its MenuType with that data.
     */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        extraData.accept(buf);
        containerMenu = menu;
        if (menuHook != null) menuHook.opened(this, menu, provider.getDisplayName(), buf);
        return OptionalInt.of(containerCounter);
    }

    @Override public void closeContainer() {
        boolean open = containerMenu != inventoryMenu;
        super.closeContainer();
        if (open && menuHook != null) menuHook.closed(this);
    }

    @Override public void tick() {
        super.tick();
        containerMenu.broadcastChanges();
    }

    /** The player list's respawn: alive, standing, at full health at the spawn point. */
    public void respawnAtSpawn() {
        dead = false;
        setForcedPose(null);
        setPose(Pose.STANDING);
        refreshDimensions();
        setHealth(getMaxHealth());
        hurtTime = invulnerableTime = 0;
        teleportTo(0.5, 64, 0.5);
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setGameMode(gameType);
    }
}
