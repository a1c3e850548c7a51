// Stand-in for Minecraft 1.21.1's ClientLevel: the client's view of a level - the server level's blocks, block entities and entities, plus its own (the local player).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class ClientLevel extends Level {
    private final Level server;

    public ClientLevel(Level server) {
        super(server.dimension(), true, server);
        this.server = server;
    }

    /** The client shows the server's blocks and does not change them itself. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) { return false; }

    @Override
    public Entity getEntity(int id) {
        Entity own = super.getEntity(id);
        return own != null ? own : server.getEntity(id);
    }

    @Override
    public Iterable<Entity> getAllEntities() {
        List<Entity> all = new ArrayList<>();
        super.getAllEntities().forEach(all::add);
        server.getAllEntities().forEach(all::add);
        return all;
    }

    /** The stand-in's block models take no extra data. */
    public ModelData getModelData(BlockPos pos) { return ModelData.EMPTY; }
}
