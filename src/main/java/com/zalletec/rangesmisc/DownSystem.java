/*
 * Stops a player's death and puts them in a downed state instead, where they crawl, are pinned in
 * place and take no damage while a bleed-out timer runs, and other players can revive, leash, tie
 * or loot them. The down flag, deadline and pinned position are kept in the player's persistent
 * data, while the REVIVES map holds revives in progress, keyed by the healer's UUID. The event
 * handlers drive the flow: a cancelled death leads into tryDown, each tick keeps up the downed
 * state and advances revives, right-clicks start revives and sneak attacks open the loot menu.
 * clear undoes the downed state, and both a finished revive and giveUp call it before they heal or
 * kill.
 */
package com.zalletec.rangesmisc;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class DownSystem {
    private static final String DOWN = "rm_down", UNTIL = "rm_down_until";
    private static final String X = "rm_down_x", Y = "rm_down_y", Z = "rm_down_z";
    /**
     * Keyed by healer, so each healer runs at most one revive and starting another replaces it.
     * The map lives only in memory.
     */
    private static final Map<UUID, Revive> REVIVES = new HashMap<>();
    /**
     * end is the game tick when the revive completes, and x, y, z are the healer's position when
     * the revive started.
     */
    private record Revive(UUID patient, long end, double x, double y, double z, int lastHurt) {}
    public static boolean isDown(Player p){return p.getPersistentData().getBoolean(DOWN);}
    /**
     * Lava contact, lava damage and drowning skip the downed state and end in a real death.
     */
    private static boolean instantDeath(ServerPlayer p, DamageSource src){return p.isInLava() || src.is(DamageTypes.LAVA) || src.is(DamageTypes.DROWN);}
    private static void releaseMobTargets(ServerPlayer patient){
        // Searches 48 blocks around the patient's hitbox and makes every mob targeting them drop
        // the target and stop pathing.
        for(Mob mob:patient.serverLevel().getEntitiesOfClass(Mob.class,patient.getBoundingBox().inflate(48),m->m.getTarget()==patient)){
            mob.setTarget(null);
            mob.getNavigation().stop();
        }
    }
    /**
     * Blocks any living entity from choosing a downed player as a new target.
     */
    @SubscribeEvent public static void changeTarget(LivingChangeTargetEvent e){if(e.getNewAboutToBeSetTarget() instanceof Player p&&isDown(p))e.setNewAboutToBeSetTarget(null);}
    @SubscribeEvent public static void incomingDamage(LivingIncomingDamageEvent e){
        if(e.getEntity() instanceof ServerPlayer p&&isDown(p)){
            // Every hit on a downed player is cancelled. An instant-death source first calls
            // giveUp, which kills the player through kill() instead of through this damage.
            if(instantDeath(p,e.getSource()))giveUp(p);
            e.setCanceled(true);
        }
    }
    /**
     * clear runs first so the player is no longer downed, and the rm_final_death flag makes the
     * death handler let this kill through instead of downing the player again.
     */
    public static void giveUp(ServerPlayer p){if(!isDown(p))return;clear(p);p.getPersistentData().putBoolean("rm_final_death",true);p.kill();}
    /**
     * Message type 1 carries 0 here and 1 when the player goes down or logs in while down. The
     * stored X/Y/Z values are kept.
     */
    public static void clear(ServerPlayer p){p.setForcedPose(null);p.setPose(Pose.STANDING);p.refreshDimensions();
        p.getPersistentData().remove(DOWN);p.getPersistentData().remove(UNTIL);REVIVES.remove(p.getUUID());CarrySystem.release(p);
        Network.send(p,1,p.getId(),0,"");}
    /**
     * Returns false when downing is disabled, the player is already down, or the player is in
     * creative or spectator mode. The death handler cancels the death only when this returns true.
     */
    public static boolean tryDown(ServerPlayer p){
        if(!Config.DOWN_ENABLED.get() || isDown(p) || p.isCreative() || p.isSpectator())
            return false;
        CarrySystem.release(p);
        if(p.isPassenger())p.stopRiding();
        if(p.isSleeping())p.stopSleepInBed(true,true);
        // The forced swimming pose gives the crawl hitbox, and refreshDimensions applies it at
        // once.
        p.setForcedPose(Pose.SWIMMING);
        p.setPose(Pose.SWIMMING);
        p.refreshDimensions();
        CompoundTag t = p.getPersistentData();
        t.putBoolean(DOWN, true);
        // A bleed time of zero means the player stays down until revived or giving up
        long end = Config.BLEED_SECONDS.get()==0 ? Long.MAX_VALUE
            : p.serverLevel().getGameTime()+Config.BLEED_SECONDS.get()*20L;
        // The deadline is in game ticks at 20 per second. For example, 60 seconds at game time
        // 1000 gives 2200.
        t.putLong(UNTIL, end);
        // The tick handler teleports the player back to this stored spot.
        t.putDouble(X,p.getX());t.putDouble(Y,p.getY());t.putDouble(Z,p.getZ());
        // Health 1 leaves the player alive after the death is cancelled.
        p.setHealth(1);
        p.setDeltaMovement(Vec3.ZERO);
        p.setSprinting(false);
        releaseMobTargets(p);
        p.sendSystemMessage(Component.literal("You are downed! Right-click to give up, or wait for revival."));
        Network.send(p,1,p.getId(),1,"");
        return true;
    }
    public static boolean debugRevive(ServerPlayer p){
        if(!isDown(p))return false;
        clear(p);
        // The revive health is capped at max health, and 40 ticks of invulnerability follow, as
        // after a normal revive.
        p.setHealth(Math.min(p.getMaxHealth(),Config.REVIVE_HEALTH.get()));
        p.invulnerableTime = 40;
        p.sendSystemMessage(Component.literal("Admin test: revived."));
        return true;
    }
    @SubscribeEvent public static void death(LivingDeathEvent e){
        // The order of checks matters here. A flagged final death always goes through, an
        // instant-death source clears the downed state and lets the death happen, a death while
        // already down is undone at 1 health, and any other death tries to down the player.
        if(e.getEntity() instanceof ServerPlayer p&&!p.getPersistentData().getBoolean("rm_final_death")){
            if(instantDeath(p,e.getSource())){if(isDown(p))clear(p);return;}
            if(isDown(p)){p.setHealth(1);e.setCanceled(true);return;}
            if(tryDown(p))e.setCanceled(true);
        }
    }
    @SubscribeEvent public static void login(PlayerEvent.PlayerLoggedInEvent e){
        // Puts the crawl pose and client state back on a player whose down flag is still in
        // persistent data when they log in.
        if(e.getEntity() instanceof ServerPlayer p&&isDown(p)){
            p.setForcedPose(Pose.SWIMMING);
            p.setPose(Pose.SWIMMING);
            p.refreshDimensions();
            Network.send(p,1,p.getId(),1,"");
        }
    }
    /**
     * Drops the final-death flag from the respawned player, so their next death can down them
     * again.
     */
    @SubscribeEvent public static void respawn(PlayerEvent.Clone e){if(e.isWasDeath())e.getEntity().getPersistentData().remove("rm_final_death");}
    @SubscribeEvent public static void tick(PlayerTickEvent.Post e){
        // The handler does two jobs: it keeps up the downed state of this player, then every
        // second tick it advances any revive this player is doing as a healer.
        if(!(e.getEntity() instanceof ServerPlayer p))return;
        if(isDown(p)){
            // With an unlimited bleed time the deadline is Long.MAX_VALUE, so only lava ends the
            // downed state here.
            if(p.isInLava()||p.getPersistentData().getLong(UNTIL)<=p.serverLevel().getGameTime()){giveUp(p);return;}
            if(p.tickCount%20==0)releaseMobTargets(p);
            // Raises health back to 1 if anything lowered it, so the downed player stays alive.
            p.setHealth(Math.max(1,p.getHealth()));
            p.setSprinting(false);
            p.setDeltaMovement(Vec3.ZERO);
            if(p.getForcedPose()!=Pose.SWIMMING)p.setForcedPose(Pose.SWIMMING);
            if(p.getPose()!=Pose.SWIMMING){p.setPose(Pose.SWIMMING);p.refreshDimensions();}
            // Keep the downed player pinned to where they fell, or were last put down, unless someone carries them
            if(!CarrySystem.isCarried(p)){
                CompoundTag t=p.getPersistentData();double x=t.getDouble(X),y=t.getDouble(Y),z=t.getDouble(Z);
                // A squared distance of 0.2 allows about 0.45 blocks of drift before the player is
                // snapped back.
                if(p.position().distanceToSqr(x,y,z)>.2)p.teleportTo(x,y,z);
            }
            // Once a second this sends message type 2 with the seconds left, or -1 when there is
            // no limit. For example, a deadline of 2200 at tick 1500 sends 35.
            if(p.tickCount%20==0){long t=p.getPersistentData().getLong(UNTIL), left=t==Long.MAX_VALUE?-1:Math.max(0,(t-p.serverLevel().getGameTime())/20);Network.send(p,2,p.getId(),(int)Math.min(Integer.MAX_VALUE,left),"");}
        }
        if(p.tickCount%2!=0)return;
        // Only a player who is a healer has an entry in the map.
        Revive r=REVIVES.get(p.getUUID()); if(r==null)return;
        ServerPlayer target=p.getServer().getPlayerList().getPlayer(r.patient());
        // 12.25 is 3.5 blocks squared, and 4 means the healer may move at most 2 blocks from where
        // they started. Taking damage on either side, losing line of sight, changing dimension, or
        // the patient going offline or no longer being down cancels the revive.
        if(target==null||!isDown(target)||!p.isAlive()||isDown(p)||p.level()!=target.level()
         ||p.distanceToSqr(target)>12.25 ||p.distanceToSqr(r.x(),r.y(),r.z())>4|| p.hurtTime>0 || target.hurtTime>0 ||!p.hasLineOfSight(target)){REVIVES.remove(p.getUUID());p.sendSystemMessage(Component.literal("Revival interrupted."));return;}
        // When the revive completes, the pinned position is reset to where the patient now stands.
        // The remaining seconds round up, so 21 ticks left shows 2.
        if(p.serverLevel().getGameTime()>=r.end()){REVIVES.remove(p.getUUID());clear(target);target.setHealth(Math.min(target.getMaxHealth(),Config.REVIVE_HEALTH.get()));target.invulnerableTime=40;target.getPersistentData().putDouble(X,target.getX());target.getPersistentData().putDouble(Y,target.getY());target.getPersistentData().putDouble(Z,target.getZ());p.sendSystemMessage(Component.literal("Revived "+target.getName().getString()+"."));target.sendSystemMessage(Component.literal("You have been revived."));}
        else if(p.tickCount%20==0){int remain=(int)((r.end()-p.serverLevel().getGameTime()+19)/20);p.displayClientMessage(Component.literal("Reviving: "+remain+" seconds remaining"),true);}
    }
    /**
     * Uses the same 3.5-block range and line-of-sight checks as the tick handler. For example, 5
     * seconds of revive time at tick 1000 ends at 1100.
     */
    public static void startRevive(ServerPlayer healer, ServerPlayer patient){if(isDown(healer)||!isDown(patient)||healer.distanceToSqr(patient)>12.25||!healer.hasLineOfSight(patient))return;long end=healer.serverLevel().getGameTime()+Config.REVIVE_SECONDS.get()*20L;REVIVES.put(healer.getUUID(),new Revive(patient.getUUID(),end,healer.getX(),healer.getY(),healer.getZ(),healer.hurtTime));healer.sendSystemMessage(Component.literal("Reviving "+patient.getName().getString()+". Stay nearby for "+Config.REVIVE_SECONDS.get()+" seconds."));}
    @SubscribeEvent public static void interact(PlayerInteractEvent.EntityInteract e){
        // The event fires once for each hand, so only the main hand is handled. Self-interaction
        // and targets beyond 3.5 blocks are ignored.
        if(!(e.getEntity() instanceof ServerPlayer p)||!(e.getTarget() instanceof ServerPlayer victim)||e.getHand()!=InteractionHand.MAIN_HAND||p==victim||p.distanceToSqr(victim)>12.25)return;
        // The item checks run in order: a lead leashes anyone, a rope ties only downed players,
        // and shears untie a tied player. An empty or other hand on a downed player starts a
        // revive, unless the player is sneaking, which only consumes the click.
        if(p.getMainHandItem().is(Items.LEAD)&&Config.PLAYER_LEADS.get()){CarrySystem.leash(p,victim);cancel(e);return;}
        if(p.getMainHandItem().is(RangesMisc.ROPE.get())&&Config.PLAYER_TIES.get()&&isDown(victim)){CarrySystem.tie(p,victim);cancel(e);return;}
        if(p.getMainHandItem().is(Items.SHEARS)&&victim.getPersistentData().getBoolean("rm_tied")){CarrySystem.untie(victim);cancel(e);return;}
        if(isDown(victim)){if(!p.isShiftKeyDown())startRevive(p,victim);cancel(e);}
    }
    /**
     * The SUCCESS result together with the cancel stops the vanilla entity interaction.
     */
    private static void cancel(PlayerInteractEvent.EntityInteract e){e.setCanceled(true);e.setCancellationResult(InteractionResult.SUCCESS);}
    @SubscribeEvent public static void attack(AttackEntityEvent e){
        // A sneaking attack on a downed player within 3.5 blocks opens the loot menu and deals no
        // damage.
        if(!(e.getEntity() instanceof ServerPlayer robber)||!(e.getTarget() instanceof ServerPlayer victim)||!robber.isShiftKeyDown()||!isDown(victim)||!Config.DOWN_LOOT.get()||robber.distanceToSqr(victim)>12.25)return;
        e.setCanceled(true);openLoot(robber,victim);
    }
    private static void openLoot(ServerPlayer robber, ServerPlayer victim){
        // The victim's UUID is written as extra menu data for the LootMenu constructor that reads
        // it from the buffer.
        robber.openMenu(new SimpleMenuProvider((id,inv,p)->new LootMenu(id,inv,victim),Component.literal("Loot: "+victim.getName().getString())),buf->buf.writeUUID(victim.getUUID()));
        // Message type 3 sends the wallet amount clamped to int range, with a label that depends
        // on whether the economy mod is loaded.
        Network.send(robber,3,victim.getId(),(int)Math.min(Integer.MAX_VALUE,wallet(victim)),ModList.get().isLoaded("rangeseconomy")?"Wallet: $"+wallet(victim):"Economy not installed");
    }
    public static void openOfflineLoot(ServerPlayer robber, OfflinePlayerSystem.OfflineBody body){
        // Offline bodies can be looted from up to 4 blocks away (16 squared), a little farther
        // than downed players.
        if(!Config.OFFLINE_BODY_LOOT.get()||!body.isAlive()||robber.distanceToSqr(body)>16)return;
        robber.openMenu(new SimpleMenuProvider((id,inv,p)->new LootMenu(id,inv,body),Component.literal("Offline Body: "+body.ownerName())),buf->buf.writeUUID(body.getUUID()));
        Network.send(robber,3,body.getId(),0,"Offline body inventory");
    }
    // The economy mod is optional, so it is reached through reflection
    public static long wallet(ServerPlayer p){if(!Config.MONEY_LOOT.get()||!ModList.get().isLoaded("rangeseconomy"))return 0;try{Class<?> cls=Class.forName("com.zalletec.rangeseconomy.EconomyData");Object data=cls.getMethod("get",MinecraftServer.class).invoke(null,p.getServer());return(long)cls.getMethod("wallet",UUID.class).invoke(data,p.getUUID());}catch(ReflectiveOperationException e){RangesMisc.LOG.warn("Economy wallet lookup failed: {}",e.toString());return 0;}}
    /**
     * The target is taken from the thief's open LootMenu, so money can only be taken while that
     * menu is open on a downed player within 3.5 blocks. The wallet display is resent after each
     * attempt, whether or not it worked.
     */
    public static void takeMoney(ServerPlayer thief,int amount){if(amount<=0||!Config.MONEY_LOOT.get()||!ModList.get().isLoaded("rangeseconomy")||!(thief.containerMenu instanceof LootMenu menu))return;ServerPlayer target=thief.getServer().getPlayerList().getPlayer(menu.targetId);if(target==null||!isDown(target)||thief.distanceToSqr(target)>12.25)return;try{Class<?> cls=Class.forName("com.zalletec.rangeseconomy.EconomyData");Object data=cls.getMethod("get",MinecraftServer.class).invoke(null,thief.getServer());Class<?> market=Class.forName("com.zalletec.rangeseconomy.MarketPrices");long limit=(long)market.getMethod("walletLimit").invoke(null);boolean ok=(boolean)cls.getMethod("exchangeWallets",UUID.class,UUID.class,long.class,long.class,long.class).invoke(data,target.getUUID(),thief.getUUID(),(long)amount,0L,limit);thief.sendSystemMessage(Component.literal(ok?"Took $"+amount+" from "+target.getName().getString()+"'s wallet.":"Insufficient wallet funds or your wallet is full."));Network.send(thief,3,target.getId(),(int)Math.min(Integer.MAX_VALUE,wallet(target)),"Wallet: "+wallet(target));}catch(ReflectiveOperationException e){RangesMisc.LOG.warn("Economy wallet transfer failed: {}",e.toString());}}
    /**
     * Slots 0 to 40 hold the victim's container and slots 41 to 76 hold the looter's own
     * inventory. Victim slots never accept items placed into them.
     */
    public static final class LootMenu extends AbstractContainerMenu {
        public final UUID targetId; private final Container victim; private final Inventory thiefInv;
        /**
         * This buffer constructor builds the menu on the client with an empty 41-slot container,
         * which menu syncing then fills.
         */
        public LootMenu(int id,Inventory inv,FriendlyByteBuf buf){this(id,inv,buf.readUUID(),new SimpleContainer(41));}
        private LootMenu(int id,Inventory inv,ServerPlayer target){this(id,inv,target.getUUID(),new VictimInventory(target));}
        public LootMenu(int id,Inventory inv,OfflinePlayerSystem.OfflineBody body){this(id,inv,body.getUUID(),body);}
        private LootMenu(int id,Inventory inv,UUID targetId,Container victim){super(RangesMisc.LOOT_MENU.get(),id);this.targetId=targetId;this.victim=victim;this.thiefInv=inv;
            // Victim's 36 main slots, then armor and offhand, then the looter's own inventory
            for(int i=0;i<36;i++){int index=i;addSlot(new Slot(victim,index,8+18*(i%9),18+18*(i/9)){public boolean mayPlace(ItemStack s){return false;}public boolean mayPickup(Player player){return allowed(player);}});}
            // Victim slot indexes 36 to 40 match the vanilla layout of four armor slots followed
            // by the offhand.
            for(int i=0;i<5;i++){int index=36+i;addSlot(new Slot(victim,index,8+18*i,94){public boolean mayPlace(ItemStack s){return false;}public boolean mayPickup(Player player){return allowed(player);}});}
            // The looter's main inventory is indexes 9 to 35, then the hotbar row is indexes 0 to
            // 8.
            for(int r=0;r<3;r++)for(int c=0;c<9;c++)addSlot(new Slot(inv,c+r*9+9,8+c*18,153+r*18));
            for(int c=0;c<9;c++)addSlot(new Slot(inv,c,8+c*18,211));
        }
        /**
         * On the client this always returns true and the server decides. An online target must be
         * downed and within 3.5 blocks. Otherwise the UUID must belong to a live offline body
         * within 4 blocks while body looting is enabled.
         */
        private boolean allowed(Player player){if(!(player instanceof ServerPlayer p))return true;ServerPlayer target=p.getServer().getPlayerList().getPlayer(targetId);if(target!=null)return isDown(target)&&p.distanceToSqr(target)<=12.25;Entity e=p.serverLevel().getEntity(targetId);return e instanceof OfflinePlayerSystem.OfflineBody body&&Config.OFFLINE_BODY_LOOT.get()&&body.isAlive()&&p.distanceToSqr(body)<=16;}
        @Override public boolean stillValid(Player player){return allowed(player);}
        /**
         * Shift-clicking a victim slot moves the stack into the looter's slots, filling from the
         * end. A looter slot moves into the victim's main 36 slots. An empty result tells the
         * caller to stop repeating.
         */
        @Override public ItemStack quickMoveStack(Player player,int index){Slot slot=slots.get(index);if(!slot.hasItem()||index<41&&!allowed(player))return ItemStack.EMPTY;ItemStack original=slot.getItem(),snapshot=original.copy();if(index<41){if(!moveItemStackTo(original,41,slots.size(),true))return ItemStack.EMPTY;}else if(!moveItemStackTo(original,0,36,false))return ItemStack.EMPTY;if(original.isEmpty())slot.set(ItemStack.EMPTY);else slot.setChanged();return snapshot;}
    }
    /**
     * A live view of the target's inventory with indexes 0 to 40 passed straight through. Writes
     * call broadcastChanges so the target's open screen updates, and clearContent does nothing.
     */
    private static final class VictimInventory implements Container{private final ServerPlayer target;VictimInventory(ServerPlayer t){target=t;}@Override public int getContainerSize(){return 41;}@Override public boolean isEmpty(){return target.getInventory().isEmpty();}@Override public ItemStack getItem(int i){return target.getInventory().getItem(i);}@Override public ItemStack removeItem(int i,int n){ItemStack st=target.getInventory().removeItem(i,n);target.containerMenu.broadcastChanges();return st;}@Override public ItemStack removeItemNoUpdate(int i){return target.getInventory().removeItemNoUpdate(i);}@Override public void setItem(int i,ItemStack s){target.getInventory().setItem(i,s);target.containerMenu.broadcastChanges();}@Override public void setChanged(){target.getInventory().setChanged();}@Override public boolean stillValid(Player p){return target.isAlive()&&isDown(target)&&p.distanceToSqr(target)<=12.25;}@Override public void clearContent(){}}
}
