// Stand-in for Minecraft 1.21.1's LocalPlayer: the client's own player entity, kept in step with the server player by the host.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    /** What closing a menu sends to the server (the game's container-close packet); the host sets it. */
    public Runnable sendContainerClose = () -> { };

    public LocalPlayer(ClientLevel level, GameProfile profile) { super(level, profile); }

    @Override
    public void closeContainer() {
        sendContainerClose.run();
        super.closeContainer();
    }
}
