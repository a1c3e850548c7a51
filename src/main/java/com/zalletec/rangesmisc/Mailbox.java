/*
 * Implements a mailbox that stores items and short letters for one owner. Using the block on the
 * server, while Config.MAIL is on, claims an unowned box for the user, opens a twelve-slot Menu
 * and pushes the visible letter text plus a read flag to that player through Network.send. The
 * block entity keeps twelve stacks, an owner UUID and a queue of at most 64 letters, and saves all
 * three in its NBT. The static post and delete entry points accept a change only from a player
 * within reach who has this same box's Menu open, and then resend the letter text.
 */
package com.zalletec.rangesmisc;

import com.mojang.serialization.MapCodec;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.StringJoiner;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Mailbox block, block entity and menu holding items and short letters for its owner. */
public final class Mailbox {
	public static final class Block extends BaseEntityBlock {
		private static final MapCodec<Block> CODEC = simpleCodec(Block::new);
		/**
		 * The same three-box shape serves as both outline and collision: a post from y 0 to 9, a
		 * body from 9 to 15, and a wider lid from 14 to 16.
		 */
		@Override protected MapCodec<Block> codec() { return CODEC; } public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING; private static final VoxelShape SHAPE = Shapes.or(box(6,0,6,10,9,10),box(2,9,2,14,15,14),box(1,14,1,15,16,15));
		@Override public VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c){return SHAPE;} @Override public VoxelShape getCollisionShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c){return SHAPE;} public Block(Properties p){super(p);registerDefaultState(stateDefinition.any().setValue(FACING,Direction.NORTH));}
		/**
		 * The front faces back toward the placer, so a player looking north places a box with
		 * FACING south.
		 */
		@Override protected void createBlockStateDefinition(StateDefinition.Builder<net.minecraft.world.level.block.Block,BlockState> b){b.add(FACING);} @Override public BlockState getStateForPlacement(BlockPlaceContext c){return defaultBlockState().setValue(FACING,c.getHorizontalDirection().getOpposite());} @Override public BlockEntity newBlockEntity(BlockPos p, BlockState s){return new Entity(p,s);}
		/**
		 * Every guard must pass or nothing happens, yet sidedSuccess is still returned on both
		 * sides. The position written into the open-menu buffer is what Menu's client constructor
		 * reads back. The second packet carries 0 for a player who can read and 1 otherwise.
		 */
		@Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit){ if(level instanceof ServerLevel && player instanceof ServerPlayer sp && level.getBlockEntity(pos) instanceof Entity box && Config.MAIL.get()){ if(box.owner==null){box.owner=sp.getUUID();box.setChanged();} sp.openMenu(box,buf->buf.writeBlockPos(pos)); Network.send(sp,6,0,0,box.messagesFor(sp)); Network.send(sp,7,0,box.canRead(sp)?0:1,""); } return InteractionResult.sidedSuccess(level.isClientSide); }
		/**
		 * The placer becomes owner at once, so the claim-on-use path only applies to boxes that
		 * were left without an owner.
		 */
		@Override public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity e, net.minecraft.world.item.ItemStack stack){super.setPlacedBy(level,pos,state,e,stack); if(e instanceof Player p&&level.getBlockEntity(pos) instanceof Entity box){box.owner=p.getUUID(); box.setChanged();}}
		/**
		 * Contents drop only when the block itself changes, not on a state change such as FACING.
		 * Letters are not dropped.
		 */
		@Override public void onRemove(BlockState old, Level level, BlockPos pos, BlockState newState, boolean moved){ if(!old.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof Entity box){ if(!level.isClientSide) Containers.dropContents(level,pos,box); level.updateNeighbourForOutputSignal(pos,this);} super.onRemove(old,level,pos,newState,moved); }
		@Override public RenderShape getRenderShape(BlockState s){return RenderShape.MODEL;}
	}
	/**
	 * day is the whole in-game day number, dayTime / 24000.
	 */
	public record Letter(String from, String body, long day) {}
	public static final class Entity extends BlockEntity implements Container, MenuProvider {
		/**
		 * The letters deque runs oldest first. owner stays null until claimed, and it is
		 * package-private so Block can set it directly.
		 */
		private final NonNullList<net.minecraft.world.item.ItemStack> items=NonNullList.withSize(12,net.minecraft.world.item.ItemStack.EMPTY); private final Deque<Letter> letters=new ArrayDeque<>(); UUID owner; public Entity(BlockPos p, BlockState s){super(RangesMisc.MAIL_ENTITY.get(),p,s);}
		/**
		 * Reading needs ownership and no visitor flag from TestCommands for this position. On the
		 * client the ServerPlayer test fails, so only ownership counts there.
		 */
		public boolean isOwner(Player player){return owner!=null&&owner.equals(player.getUUID());} public boolean canRead(Player player){return isOwner(player)&&!(player instanceof ServerPlayer sp&&TestCommands.isMailVisitor(sp,worldPosition));}
		/**
		 * The reach is the squared distance to the block centre, 64, which means 8 blocks. setItem
		 * clamps oversized stacks to their max stack size. Hoppers may not take items out, since only
		 * the owner may.
		 */
		@Override public int getContainerSize(){return 12;} @Override public boolean isEmpty(){for(var s:items)if(!s.isEmpty())return false;return true;} @Override public net.minecraft.world.item.ItemStack getItem(int i){return items.get(i);} @Override public net.minecraft.world.item.ItemStack removeItem(int i,int n){var s=ContainerHelper.removeItem(items,i,n); if(!s.isEmpty())setChanged(); return s;} @Override public net.minecraft.world.item.ItemStack removeItemNoUpdate(int i){return ContainerHelper.takeItem(items,i);} @Override public void setItem(int i,net.minecraft.world.item.ItemStack s){items.set(i,s); if(s.getCount()>s.getMaxStackSize())s.setCount(s.getMaxStackSize()); setChanged();} @Override public boolean stillValid(Player p){return level!=null&&level.getBlockEntity(worldPosition)==this&&p.distanceToSqr(worldPosition.getCenter())<=64;} @Override public void clearContent(){for(int i=0;i<12;i++)items.set(i,net.minecraft.world.item.ItemStack.EMPTY); setChanged();} @Override public boolean canTakeItem(Container target,int slot,net.minecraft.world.item.ItemStack stack){return false;}
		@Override public Component getDisplayName(){return Component.literal("Mailbox");} @Override public AbstractContainerMenu createMenu(int id, Inventory inv, Player player){return new Menu(id,inv,this,worldPosition);}
		/**
		 * Blank or null text is ignored, and text is stripped and cut to 200 characters. At 64
		 * letters the oldest is evicted before adding, so the count stays at 64. A dayTime of
		 * 50000 stores day 2, and a missing level stores day 0.
		 */
		public void post(Player sender,String text){ if(text==null||text.isBlank())return; String safe=text.strip(); if(safe.length()>200)safe=safe.substring(0,200); while(letters.size()>=64)letters.removeFirst(); letters.addLast(new Letter(sender.getName().getString(),safe,level==null?0:level.getDayTime()/24000)); setChanged();}
		/**
		 * Non-readers get an empty string, so callers can send the result unchecked. Each letter
		 * becomes one line, such as "Day 2 | name: body", oldest first.
		 */
		public String messagesFor(Player player){if(!canRead(player))return ""; StringJoiner j=new StringJoiner("\n"); for(var l:letters)j.add("Day "+l.day()+" | "+l.from()+": "+l.body()); return j.toString();}
		/**
		 * The owner key is omitted when null. Letters go into a compound list in deque order,
		 * which loadAdditional restores.
		 */
		@Override protected void saveAdditional(CompoundTag t, HolderLookup.Provider r){super.saveAdditional(t,r);if(owner!=null)t.putUUID("owner",owner);ContainerHelper.saveAllItems(t,items,r);ListTag l=new ListTag();for(var letter:letters){var c=new CompoundTag();c.putString("from",letter.from());c.putString("body",letter.body());c.putLong("day",letter.day());l.add(c);}t.put("letters",l);}
		/**
		 * Slots are emptied first because loadAllItems only fills slots present in the tag; stale
		 * stacks would otherwise survive a reload.
		 */
		@Override protected void loadAdditional(CompoundTag t, HolderLookup.Provider r){super.loadAdditional(t,r);owner=t.hasUUID("owner")?t.getUUID("owner"):null;for(int i=0;i<12;i++)items.set(i,net.minecraft.world.item.ItemStack.EMPTY);ContainerHelper.loadAllItems(t,items,r);letters.clear();for(var tag:t.getList("letters",Tag.TAG_COMPOUND)){var c=(CompoundTag)tag;letters.add(new Letter(c.getString("from"),c.getString("body"),c.getLong("day")));}}
	}
	/**
	 * Any player in reach with this box's menu open may post. A message that is blank or over 200
	 * characters is silently dropped, as is any failed guard. Only players who can read get the
	 * refreshed list.
	 */
	public static void post(ServerPlayer player,BlockPos pos,String message){ if(!Config.MAIL.get()||player.distanceToSqr(pos.getCenter())>64||!(player.serverLevel().getBlockEntity(pos) instanceof Entity box))return; if(!(player.containerMenu instanceof Menu menu)||!menu.pos.equals(pos))return; if(message.isBlank()||message.length()>200)return; box.post(player,message); player.sendSystemMessage(Component.literal("Message delivered to the mailbox.")); if(box.canRead(player))Network.send(player,6,0,0,box.messagesFor(player)); }
	/**
	 * The index is zero-based in deque order, matching the line order of messagesFor, so index 2
	 * removes the third line. The Deque has no indexed removal, so the code walks the iterator.
	 */
	public static void delete(ServerPlayer player,BlockPos pos,int index){ if(!Config.MAIL.get()||player.distanceToSqr(pos.getCenter())>64||!(player.serverLevel().getBlockEntity(pos) instanceof Entity box))return; if(!(player.containerMenu instanceof Menu menu)||!menu.pos.equals(pos)||!box.canRead(player)||index<0||index>=box.letters.size())return; var it=box.letters.iterator(); for(int i=0;it.hasNext();i++){it.next(); if(i==index){it.remove();box.setChanged();break;}} Network.send(player,6,0,0,box.messagesFor(player)); }
	/**
	 * The client constructor calls find inside the this(...) arguments; those evaluate left to
	 * right, so clientPos is set before it is passed on. If the entity is absent client-side, a
	 * blank twelve-slot container stands in. Box slot i sits at x = 9 + (i % 6) * 18, y = 18 + (i
	 * / 6) * 18, so slot 7 lands at (27, 36). Pickup from the box is always allowed on the client,
	 * but on the server it needs canRead. Slots 12 to 47 are the player's inventory and hotbar.
	 */
	public static final class Menu extends AbstractContainerMenu{private final Container contents;public final BlockPos pos;private final Inventory ownerInventory;public Menu(int id,Inventory inv,net.minecraft.network.FriendlyByteBuf b){this(id,inv,find(inv,b.readBlockPos()),clientPos);}private static BlockPos clientPos=BlockPos.ZERO;private static Container find(Inventory inv,BlockPos p){clientPos=p; var be=inv.player.level().getBlockEntity(p); return be instanceof Entity e?e:new SimpleContainer(12);}private Menu(int id,Inventory inv,Container c,BlockPos p){super(RangesMisc.MAIL_MENU.get(),id);pos=p;contents=c;ownerInventory=inv;for(int i=0;i<12;i++){addSlot(new Slot(c,i,9+i%6*18,18+i/6*18){@Override public boolean mayPickup(Player player){return player.level().isClientSide||!(contents instanceof Entity e)||e.canRead(player);}});}for(int r=0;r<3;r++)for(int col=0;col<9;col++)addSlot(new Slot(inv,col+r*9+9,9+col*18,209+r*18));for(int col=0;col<9;col++)addSlot(new Slot(inv,col,9+col*18,267));}
	/**
	 * Non-readers cannot shift-click out of slots 0 to 11, but anyone can shift-click in. Box
	 * items fill the player's slots from the end, and player items fill the box from slot 0. The
	 * pre-move copy is returned.
	 */
	@Override public boolean stillValid(Player p){return contents.stillValid(p);} @Override public net.minecraft.world.item.ItemStack quickMoveStack(Player p,int i){var s=slots.get(i);if(!s.hasItem())return net.minecraft.world.item.ItemStack.EMPTY;if(i<12&&contents instanceof Entity e&&!e.canRead(p))return net.minecraft.world.item.ItemStack.EMPTY;var cur=s.getItem();var copy=cur.copy();if(i<12){if(!moveItemStackTo(cur,12,slots.size(),true))return net.minecraft.world.item.ItemStack.EMPTY;}else if(!moveItemStackTo(cur,0,12,false))return net.minecraft.world.item.ItemStack.EMPTY;if(cur.isEmpty())s.set(net.minecraft.world.item.ItemStack.EMPTY);else s.setChanged();return copy;}}
}
