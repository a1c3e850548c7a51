// Stand-in for Minecraft 1.21.1's ServerPlayerGameMode: a player's clicks on blocks, items and entities as the server runs them, with NeoForge's events.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    private final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    /** The server's use of an item on a block. */
    public InteractionResult useItemOn(InteractionHand hand, BlockHitResult hit) { return useItemOn(player, player.serverLevel(), hand, hit); }

    /**
     * RightClickBlock (cancellable), then the item's onItemUseFirst, then the block's useWithoutItem
     * (main hand, unless sneaking with something in hand), then the item's useOn. The client runs the same.
     */
    public static InteractionResult useItemOn(Player player, Level level, InteractionHand hand, BlockHitResult hit) {
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, hit.getBlockPos(), hit));
        if (event.isCanceled()) return event.getCancellationResult();
        ItemStack stack = player.getItemInHand(hand);
        UseOnContext context = new UseOnContext(level, player, hand, stack, hit);
        if (!stack.isEmpty()) {
            InteractionResult first = stack.getItem().onItemUseFirst(stack, context);
            if (first != InteractionResult.PASS) return first;
        }
        boolean holding = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        if (hand == InteractionHand.MAIN_HAND && !(player.isShiftKeyDown() && holding)) {
            InteractionResult r = level.getBlockState(hit.getBlockPos()).useWithoutItem(level, player, hit);
            if (r.consumesAction()) return r;
        }
        if (stack.isEmpty()) return InteractionResult.PASS;
        int count = stack.getCount();
        InteractionResult r = stack.getItem().useOn(context);
        if (player.getAbilities().instabuild) stack.setCount(count);
        return r;
    }

    /** The server's use of an item in the air. */
    public InteractionResult useItem(InteractionHand hand) { return useItem(player, player.serverLevel(), hand); }

    /** RightClickItem (cancellable), then the item's use; the stack it hands back goes into the hand. */
    public static InteractionResult useItem(Player player, Level level, InteractionHand hand) {
        PlayerInteractEvent.RightClickItem event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
        if (event.isCanceled()) return event.getCancellationResult();
        ItemStack stack = player.getItemInHand(hand);
        if (stack.isEmpty()) return InteractionResult.PASS;
        InteractionResultHolder<ItemStack> r = stack.getItem().use(level, player, hand);
        if (r.getObject() != stack) player.setItemInHand(hand, r.getObject());
        return r.getResult();
    }

    /**
     * The attack button going down on a block: LeftClickBlock START (cancellable); when nobody cancels it
     * the stand-in breaks the block at once, as if the player had kept digging.
     */
    public boolean startDestroyBlock(BlockPos pos, Direction face) {
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, face, PlayerInteractEvent.LeftClickBlock.Action.START)).isCanceled()) return false;
        return destroyBlock(pos);
    }

    /** BreakEvent (cancellable), then the block goes and drops what it drops (nothing in creative). */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || player.isSpectator()) return false;
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) return false;
        var be = level.getBlockEntity(pos);
        if (!level.removeBlock(pos, false)) return false;
        if (!player.getAbilities().instabuild) Block.dropResources(state, level, pos, be, player, player.getMainHandItem());
        return true;
    }

    /** AttackEntityEvent (cancellable), then the target is hurt by the player. */
    public void attack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(player, target)).isCanceled()) return;
        target.hurt(target.damageSources().playerAttack(player), 1.0F);
    }

    /** EntityInteract (cancellable), then the entity's own interaction, then the item's. */
    public InteractionResult interact(Entity target, InteractionHand hand) {
        PlayerInteractEvent.EntityInteract event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, hand, target));
        if (event.isCanceled()) return event.getCancellationResult();
        return target.interact(player, hand);
    }
}
