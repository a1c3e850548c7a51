// Stand-in for Minecraft 1.21.1's ServerLevel: the server's world with its tick (time, scheduled and random block ticks, block entity tickers, entities).
package net.minecraft.server.level;

import java.util.*;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerLevel extends Level {
    /** The randomTickSpeed game rule: random ticks per 16x16x16 section per tick (the game's default 3). */
    public static int randomTickSpeed = 3;
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final List<Scheduled> scheduled = new ArrayList<>();
    private final Map<ServerPlayer, Set<Entity>> tracked = new HashMap<>();

    private record Scheduled(long due, BlockPos pos, Block block) {}

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false, null);
        this.server = server;
    }

    @Override public MinecraftServer getServer() { return server; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public LevelChunk getChunkAt(BlockPos pos) { return new LevelChunk(pos); }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    public Entity getEntity(UUID id) {
        for (Entity e : entities.values()) if (e.getUUID().equals(id)) return e;
        return null;
    }

    /** Adds the entity unless a listener of EntityJoinLevelEvent cancels it. */
    @Override
    public boolean addFreshEntity(Entity entity) {
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        return super.addFreshEntity(entity);
    }

    /**
     * Each call adds an entry, even for a position and block already waiting, while Minecraft
     * keeps one pending tick per position and block.
     */
    public void scheduleTick(BlockPos pos, Block block, int delay) { scheduled.add(new Scheduled(gameTime + delay, pos.immutable(), block)); }

    /** One game tick of this level. */
    public void tick() {
        gameTime++;
        // Day time always advances here, while Minecraft holds it when the doDaylightCycle rule is
        // off.
        dayTime++;
        List<Scheduled> due = new ArrayList<>();
        for (Iterator<Scheduled> it = scheduled.iterator(); it.hasNext(); ) {
            Scheduled s = it.next();
            if (s.due() <= gameTime) {
                due.add(s);
                it.remove();
            }
        }
        for (Scheduled s : due) {
            BlockState state = getBlockState(s.pos());
            if (state.is(s.block())) state.tick(this, s.pos(), random);
        }
        randomTicks();
        // Block entities tick before entities here, while Minecraft's level ticks entities first
        // and block entities after.
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) tickBlockEntity(be);
        for (Entity e : new ArrayList<>(entities.values())) if (!e.isRemoved() && !(e instanceof ServerPlayer)) e.tick();
        updateTracking();
    }

    /** Each player's client tracks the entities within the host's tracking range; one coming into it posts StartTracking. */
    private void updateTracking() {
        tracked.keySet().retainAll(players());
        double range = standin.Host.TRACKING_RANGE * (double) standin.Host.TRACKING_RANGE;
        for (ServerPlayer p : players()) {
            Set<Entity> before = tracked.getOrDefault(p, Set.of()), now = new HashSet<>();
            for (Entity e : new ArrayList<>(entities.values())) if (e != p && !e.isRemoved() && p.distanceToSqr(e) <= range) now.add(e);
            tracked.put(p, now);
            // Only StartTracking is posted, with one range for every entity, while Minecraft also
            // posts StopTracking when an entity leaves range and sets the range by entity type.
            for (Entity e : now) if (!before.contains(e)) NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(p, e));
        }
    }

    /** Each randomly ticking block is picked with the chance the game gives one block of a section. */
    private void randomTicks() {
        for (var e : new ArrayList<>(blocks.entrySet())) {
            if (e.getValue().isRandomlyTicking() && random.nextInt(4096) < randomTickSpeed && getBlockState(e.getKey()) == e.getValue()) {
                e.getValue().randomTick(this, e.getKey(), random);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T be) {
        if (be.isRemoved() || !(be.getBlockState().getBlock() instanceof EntityBlock eb)) return;
        BlockEntityTicker<T> ticker = (BlockEntityTicker<T>) eb.getTicker(this, be.getBlockState(), be.getType());
        if (ticker != null) ticker.tick(this, be.getBlockPos(), be.getBlockState(), be);
    }
}
