// Stand-in for NeoForge 21.1's IPayloadContext: the receiving side of one payload, given by the host.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The sending player on the server, the local player on the client. */
    Player player();

    /** Runs the task on the receiving side's game thread, in arrival order. */
    void enqueueWork(Runnable task);
}
