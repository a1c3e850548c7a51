// Stand-in for Minecraft 1.21.1's PlayerList: the joined players, their saved data, login, logout and respawn, and the player tick.
package net.minecraft.server.players;

import java.util.*;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    /** Player data by UUID, as the game's player files keep it between visits. */
    private final Map<UUID, CompoundTag> saved = new HashMap<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** A player joins: their data from an earlier visit is loaded, into its level, then PlayerLoggedInEvent. */
    public void placeNewPlayer(ServerPlayer player) {
        if (saved.containsKey(player.getUUID())) player.load(saved.get(player.getUUID()));
        players.add(player);
        player.serverLevel().addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** A player leaves: PlayerLoggedOutEvent, their data is saved, then out of its level. */
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        saved.put(player.getUUID(), player.saveWithoutId(new CompoundTag()));
        player.serverLevel().removeEntity(player);
        players.remove(player);
    }

    /** Chunks the server sends around each player. */
    public int getViewDistance() { return 10; }

    /** Writes the players' data (kept in memory). */
    public void saveAll() {
        for (ServerPlayer p : players) saved.put(p.getUUID(), p.saveWithoutId(new CompoundTag()));
    }

    /**
     * Respawn after death. The stand-in keeps the one player object (the host and tests hold it): it comes
     * back to life at the spawn point, then Clone (wasDeath) is posted with it as the old and the new player.
     */
    public ServerPlayer respawn(ServerPlayer player) {
        player.respawnAtSpawn();
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(player, player, true));
        return player;
    }

    public void tick() {
        for (ServerPlayer p : new ArrayList<>(players)) {
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(p));
            p.tick();
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(p));
        }
    }
}
