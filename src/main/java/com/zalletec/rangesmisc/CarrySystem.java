/*
 * Lets a player pick up and carry a downed or tied player or a passive animal, lead another player
 * on a lead, and tie a downed player. All of this is kept in static maps keyed by entity UUID.
 * toggle and release start and end a carry, filling and clearing HELD and HOLDERS together with
 * the saved animal flags. The per-player tick handler moves each carried entity in front of its
 * carrier, pins tied players to a saved point and pulls leashed players after their holder. Event
 * handlers block mounting and lead use while leashed and end carries on logout; the maps live only
 * in memory, while the tie flag and points sit in player persistent data.
 */
package com.zalletec.rangesmisc;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityMountEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class CarrySystem {
    /**
     * Fixed id of the carrier's speed modifier, so adding it again replaces rather than stacks it,
     * and removal finds it by the same key.
     */
    private static final ResourceLocation SLOW_ID = ResourceLocation.fromNamespaceAndPath("rangesmisc", "carry_speed");
    /**
     * Carrier UUID to carried UUID; HOLDERS is its inverse, and the two are written and cleared
     * together, so one entity carries at most one thing and is carried by at most one carrier.
     */
    private static final Map<UUID, UUID> HELD = new HashMap<>();
    private static final Map<UUID, UUID> HOLDERS = new HashMap<>();
    /**
     * Leashed player's UUID to the UUID of the player holding the lead; one holder may lead
     * several players.
     */
    private static final Map<UUID, UUID> LEASHED = new HashMap<>();
    /**
     * The animal's noGravity and noAi flags from before it was picked up, put back on release; a
     * missing entry falls back to false.
     */
    private static final Map<UUID, Boolean> PREVIOUS_GRAVITY = new HashMap<>();
    private static final Map<UUID, Boolean> PREVIOUS_AI = new HashMap<>();

    public static boolean isCarried(Entity entity) { return HOLDERS.containsKey(entity.getUUID()); }
    public static boolean isLeashed(Entity entity) { return LEASHED.containsKey(entity.getUUID()); }

    /**
     * A player already carrying puts the load down; otherwise the nearest eligible entity on the
     * view ray within 3.5 blocks is picked up. A downed carrier, or one who is being carried,
     * cannot act.
     */
    public static void toggle(ServerPlayer carrier) {
        if (!Config.CARRY.get() || DownSystem.isDown(carrier) || isCarried(carrier)) return;
        if (HELD.containsKey(carrier.getUUID())) { release(carrier); return; }
        Entity target = lookAt(carrier, 3.5);
        if (target == null) {
            carrier.sendSystemMessage(Component.literal("Aim at a downed or tied player, or a passive farm animal, and press G."));
            return;
        }
        // Eligible targets are any player who is downed or has the rm_tied flag, or, when animal
        // carrying is on, a non-hostile Animal that is untamed, ownerless or owned by the carrier;
        // other players' tame pets are refused.
        boolean allowed = target instanceof ServerPlayer player && (DownSystem.isDown(player) || player.getPersistentData().getBoolean("rm_tied"))
                || Config.CARRY_ANIMALS.get() && target instanceof Animal && !(target instanceof Enemy)
                && (!(target instanceof TamableAnimal pet) || !pet.isTame() || pet.getOwnerUUID() == null || pet.getOwnerUUID().equals(carrier.getUUID()));
        // A target that rides something, is already carried or is itself carrying is refused
        // without a message, which keeps HELD and HOLDERS one-to-one and prevents chains of
        // carriers.
        if (!allowed || target.isPassenger() || isCarried(target) || HELD.containsKey(target.getUUID())) return;
        HELD.put(carrier.getUUID(), target.getUUID());
        HOLDERS.put(target.getUUID(), carrier.getUUID());
        carrier.sendSystemMessage(Component.literal("Carrying " + target.getName().getString() + ". Press G to put down."));
        // Gravity and AI are switched off so the animal neither falls nor walks between the tick
        // handler's teleports; the old values are saved first so release restores them instead of
        // forcing them to false.
        if (target instanceof Animal animal) {
            PREVIOUS_GRAVITY.put(target.getUUID(), animal.isNoGravity());
            PREVIOUS_AI.put(target.getUUID(), animal.isNoAi());
            animal.setNoGravity(true);
            animal.setNoAi(true);
        }
        // The forced swimming pose keeps a carried player lying flat at low height while held.
        if (target instanceof ServerPlayer player) {
            player.setForcedPose(Pose.SWIMMING);
            player.setPose(Pose.SWIMMING);
            player.refreshDimensions();
        }
        target.setDeltaMovement(Vec3.ZERO);
        slow(carrier, true);
        sync(carrier, target.getId());
    }

    /**
     * Returns the entity whose bounding box, grown by 0.25, is hit first by the ray from the eye
     * out to reach blocks, or null. The search box spans the whole ray plus a one-block margin,
     * and only animals and players other than the caller are tested. Starting best at reach
     * squared means only hits within reach count.
     */
    private static Entity lookAt(ServerPlayer player, double reach) {
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getViewVector(1.0F).scale(reach));
        AABB box = player.getBoundingBox().expandTowards(player.getViewVector(1.0F).scale(reach)).inflate(1.0);
        Entity nearest = null;
        double best = reach * reach;
        for (Entity entity : player.level().getEntities(player, box, candidate -> candidate instanceof Animal || candidate instanceof ServerPlayer)) {
            Optional<Vec3> hit = entity.getBoundingBox().inflate(0.25).clip(eye, end);
            if (hit.isEmpty()) continue;
            double distance = eye.distanceToSqr(hit.get());
            if (distance < best) { nearest = entity; best = distance; }
        }
        return nearest;
    }

    /**
     * Accepts either side of a carry: HOLDERS maps a carried entity to its carrier, and any other
     * entity is treated as a carrier. Called with a carried player, carrier becomes their holder
     * and HELD.remove returns that same player. Pose, flags and speed are restored only if the
     * carrier is online, but the maps and saved flags are cleared either way.
     */
    public static void release(Entity either) {
        UUID carrier = HOLDERS.getOrDefault(either.getUUID(), either.getUUID());
        UUID target = HELD.remove(carrier);
        if (target != null) {
            HOLDERS.remove(target);
            if (either.getServer() != null) {
                ServerPlayer player = either.getServer().getPlayerList().getPlayer(carrier);
                if (player != null) {
                    Entity held = player.serverLevel().getEntity(target);
                    // A carrier who changed level left the target behind in another one.
                    for (ServerLevel level : player.server.getAllLevels()) if (held == null) held = level.getEntity(target);
                    // A downed or tied player is held from now on where they were put down, at the carrier's feet.
                    if (held instanceof ServerPlayer put) for (String point : new String[] {"rm_down_", "rm_tie_"}) {
                        // Both the downed and tied anchor points are overwritten, using the
                        // carrier's Y so the body lands at floor level rather than at the raised
                        // carry height.
                        put.getPersistentData().putDouble(point + "x", put.getX()); put.getPersistentData().putDouble(point + "y", player.getY()); put.getPersistentData().putDouble(point + "z", put.getZ());
                    }
                    // A player who is still downed keeps the forced pose; only one who has
                    // recovered stands up.
                    if (held instanceof ServerPlayer recovered && !DownSystem.isDown(recovered)) {
                        recovered.setForcedPose(null);
                        recovered.setPose(Pose.STANDING);
                        recovered.refreshDimensions();
                    }
                    if (held instanceof Animal animal) {
                        animal.setNoGravity(PREVIOUS_GRAVITY.getOrDefault(target, false));
                        animal.setNoAi(PREVIOUS_AI.getOrDefault(target, false));
                        animal.setDeltaMovement(Vec3.ZERO);
                    }
                    slow(player, false);
                    sync(player, -1);
                }
            }
            PREVIOUS_GRAVITY.remove(target);
            PREVIOUS_AI.remove(target);
        }
        // Runs even when nothing was carried, so releasing a player also frees them from any lead
        // on them.
        LEASHED.remove(either.getUUID());
    }

    /**
     * Holding adds a transient ADD_MULTIPLIED_TOTAL modifier of multiplier minus one: the default
     * 0.75 gives -0.25, so final speed is three quarters of normal. A player without a speed
     * attribute is left alone.
     */
    private static void slow(ServerPlayer carrier, boolean holding) {
        AttributeInstance attribute = carrier.getAttribute(Attributes.MOVEMENT_SPEED);
        if (attribute == null) return;
        if (!holding) { attribute.removeModifier(SLOW_ID); return; }
        double multiplier = Config.CARRY_SPEED.get();
        attribute.addOrUpdateTransientModifier(new AttributeModifier(SLOW_ID, multiplier - 1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    /**
     * Sends the carrier's entity id and the held entity id, or -1 for none, to every player in the
     * same level within 128 blocks (16384 is 128 squared), the carrier included.
     */
    private static void sync(ServerPlayer carrier, int target) {
        for (ServerPlayer observer : carrier.serverLevel().players()) {
            if (observer.distanceToSqr(carrier) < 16384.0) Network.send(observer, 4, carrier.getId(), target, "");
        }
    }

    /**
     * Shift-using a lead on a player you already lead removes the leash; otherwise a player not
     * yet leashed becomes led by the holder, costing one main-hand item outside creative. A player
     * already led by someone else is skipped without a message.
     */
    public static void leash(ServerPlayer holder, ServerPlayer target) {
        if (DownSystem.isDown(holder) || holder == target) return;
        if (Config.LEASH_BLOCK_LEAD_USE.get() && isLeashed(holder)) {
            holder.sendSystemMessage(Component.literal("You cannot use a lead while you are leashed."));
            return;
        }
        if (holder.isShiftKeyDown() && holder.getUUID().equals(LEASHED.get(target.getUUID()))) {
            LEASHED.remove(target.getUUID());
            holder.sendSystemMessage(Component.literal("Player leash removed."));
            return;
        }
        if (LEASHED.containsKey(target.getUUID())) return;
        LEASHED.put(target.getUUID(), holder.getUUID());
        if (!holder.isCreative()) holder.getMainHandItem().shrink(1);
        holder.sendSystemMessage(Component.literal("Leashed " + target.getName().getString() + ". Shift-right-click with a lead to release."));
        target.sendSystemMessage(Component.literal("You are being led by " + holder.getName().getString() + "."));
    }

    public static void tie(ServerPlayer binder, ServerPlayer victim) {
        // Only a downed player who is not already tied can be tied. The position saved here is the
        // point the tick handler keeps pulling them back to, until a carry puts them down elsewhere.
        if (!DownSystem.isDown(victim) || victim.getPersistentData().getBoolean("rm_tied")) return;
        victim.getPersistentData().putBoolean("rm_tied", true);
        victim.getPersistentData().putDouble("rm_tie_x", victim.getX());
        victim.getPersistentData().putDouble("rm_tie_y", victim.getY());
        victim.getPersistentData().putDouble("rm_tie_z", victim.getZ());
        if (!binder.isCreative()) binder.getMainHandItem().shrink(1);
        binder.sendSystemMessage(Component.literal("Tied up " + victim.getName().getString() + "."));
        victim.sendSystemMessage(Component.literal("You have been tied up. Another player can cut your rope with shears."));
    }

    /**
     * Only the flag is cleared; the stored rm_tie_ coordinates stay, but the tick handler ignores
     * them once the flag is gone.
     */
    public static void untie(ServerPlayer victim) {
        victim.getPersistentData().remove("rm_tied");
        victim.sendSystemMessage(Component.literal("Your restraints have been removed."));
    }

    @SubscribeEvent
    public static void mount(EntityMountEvent event) {
        // Only mounting, not dismounting, is blocked, and only for leashed players.
        if (!event.isMounting() || !Config.LEASH_BLOCK_MOUNTING.get()) return;
        if (event.getEntityMounting() instanceof ServerPlayer player && isLeashed(player)) {
            event.setCanceled(true);
            player.sendSystemMessage(Component.literal("You cannot mount anything while you are leashed."));
        }
    }

    @SubscribeEvent
    public static void leadUse(PlayerInteractEvent.EntityInteract event) {
        // If a leashed player right-clicks an entity with a lead in the hand used, the interaction
        // is cancelled and reported as failed, so the lead is never applied.
        if (!(event.getEntity() instanceof ServerPlayer player) || !Config.LEASH_BLOCK_LEAD_USE.get() || !isLeashed(player)
                || !player.getItemInHand(event.getHand()).is(Items.LEAD)) return;
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
        player.sendSystemMessage(Component.literal("You cannot use a lead while you are leashed."));
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        UUID carriedId = HELD.get(player.getUUID());
        if (carriedId != null) {
            Entity carried = player.serverLevel().getEntity(carriedId);
            // The carried entity is looked up only in the carrier's own level, so a carrier who
            // changes level drops it on the next tick; death of either side, a downed carrier or
            // carrying switched off also end the carry.
            if (carried == null || !carried.isAlive() || !player.isAlive() || DownSystem.isDown(player) || !Config.CARRY.get()) {
                release(player);
            } else {
                Vec3 forward = player.getLookAngle();
                forward = new Vec3(forward.x, 0.0, forward.z).normalize();
                // Placement grows with size: distance is 0.85 plus 15% of width capped at 0.35,
                // lift is 1.15 minus 27% of height but never under 0.82. Width 0.9 and height 1.4
                // give 0.985 blocks ahead and 1.15 - 0.378 = 0.772, raised to 0.82.
                double distance = 0.85 + Math.min(0.35, carried.getBbWidth() * 0.15);
                double lift = Math.max(0.82, 1.15 - carried.getBbHeight() * 0.27);
                Vec3 at = player.position().add(forward.scale(distance)).add(0.0, lift, 0.0);
                if (carried instanceof ServerPlayer carriedPlayer) {
                    // Teleporting every tick and zeroing motion keeps the load fixed to the
                    // carrier; only non-player loads are also turned to face the carrier's
                    // direction.
                    carriedPlayer.teleportTo(at.x, at.y, at.z); carriedPlayer.setDeltaMovement(Vec3.ZERO);
                } else {
                    carried.teleportTo(at.x, at.y, at.z); carried.setDeltaMovement(Vec3.ZERO); carried.setYRot(player.getYRot());
                }
                // Carriers may not sprint; the resend every 20 ticks lets players who came into
                // range after the first sync learn of the carry.
                if (player.isSprinting()) player.setSprinting(false);
                if (player.tickCount % 20 == 0) sync(player, carried.getId());
            }
        }
        // A tied player who is not being carried has motion cleared every tick and is teleported
        // back to the tie point every 10 ticks.
        if (player.getPersistentData().getBoolean("rm_tied") && !isCarried(player)) {
            player.setSprinting(false); player.setDeltaMovement(Vec3.ZERO);
            if (player.tickCount % 10 == 0) player.teleportTo(player.getPersistentData().getDouble("rm_tie_x"), player.getPersistentData().getDouble("rm_tie_y"), player.getPersistentData().getDouble("rm_tie_z"));
        }
        UUID holderId = LEASHED.get(player.getUUID());
        if (holderId != null && !isCarried(player)) {
            ServerPlayer holder = player.server.getPlayerList().getPlayer(holderId);
            // The leash breaks when the holder is offline, in another level or more than 16 blocks
            // away (256 is 16 squared); the return ends this tick's work, which is the last step
            // anyway.
            if (holder == null || holder.level() != player.level() || holder.distanceToSqr(player) > 256.0) { LEASHED.remove(player.getUUID()); return; }
            double distance = player.distanceTo(holder);
            // Beyond 2.25 blocks the led player is placed 1.7 blocks behind the holder along the
            // holder's horizontal view direction.
            if (distance > 2.25) {
                Vec3 dest = holder.position().subtract(holder.getLookAngle().multiply(1, 0, 1).normalize().scale(1.7));
                player.teleportTo(dest.x, dest.y, dest.z); player.setDeltaMovement(Vec3.ZERO);
            }
        }
    }

    @SubscribeEvent
    public static void leave(PlayerEvent.PlayerLoggedOutEvent event) { release(event.getEntity()); }

    /**
     * True while the player holds something, unlike isCarried, which asks whether the player is
     * being held.
     */
    public static boolean carrying(ServerPlayer player) { return HELD.containsKey(player.getUUID()); }
}
