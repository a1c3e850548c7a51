// Stand-in for Minecraft 1.21.1's MultiPlayerGameMode: the client's side of a click - its own events and item logic, then the request to the server.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class MultiPlayerGameMode {
    /** Where the client's requests go: the host hands them to the server player's game mode. */
    public interface Connection {
        void useItemOn(InteractionHand hand, BlockHitResult hit);
        void useItem(InteractionHand hand);
        void startDestroyBlock(BlockPos pos, Direction face);
        void attack(int entityId);
        void interact(int entityId, InteractionHand hand);
        void clickContainer(int containerId, int slotId, int button, ClickType type);
    }

    private final Minecraft minecraft;
    private final Connection connection;

    public MultiPlayerGameMode(Minecraft minecraft, Connection connection) {
        this.minecraft = minecraft;
        this.connection = connection;
    }

    /** The client runs the click first (its level does not change blocks), then the server is asked. */
    public InteractionResult useItemOn(Player player, InteractionHand hand, BlockHitResult hit) {
        InteractionResult r = ServerPlayerGameMode.useItemOn(player, minecraft.level, hand, hit);
        connection.useItemOn(hand, hit);
        return r;
    }

    public InteractionResult useItem(Player player, InteractionHand hand) {
        InteractionResult r = ServerPlayerGameMode.useItem(player, minecraft.level, hand);
        connection.useItem(hand);
        return r;
    }

    /** LeftClickBlock START on the client; unless cancelled here, the server gets the click. */
    public boolean startDestroyBlock(BlockPos pos, Direction face) {
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(minecraft.player, pos, face, PlayerInteractEvent.LeftClickBlock.Action.START)).isCanceled()) return false;
        connection.startDestroyBlock(pos, face);
        return true;
    }

    public void attack(Player player, Entity target) { connection.attack(target.getId()); }

    public InteractionResult interact(Player player, Entity target, InteractionHand hand) {
        connection.interact(target.getId(), hand);
        return InteractionResult.SUCCESS;
    }

    /** A slot click in an open menu: the server runs it on its menu and the slot changes come back. */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType type, Player player) {
        connection.clickContainer(containerId, slotId, button, type);
    }
}
