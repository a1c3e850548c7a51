/*
 * Exercises downing, carrying, lead and rope restraints and offline bodies through the client
 * player and a second player who joins the same server. Helpers put both players into a known
 * state, point the client's view at a target and drive real inputs (mouse buttons, the G key,
 * loot-screen slot clicks) that reach the server once the host flushes. Assertions then read
 * server state, chat and action-bar messages, sync packets a player received, and client-side
 * statics. Both players and the config values are shared by every test, so tidy resets them after
 * each one and each test also readies its players at the start.
 */
package com.zalletec.rangesmisc;

import static com.zalletec.rangesmisc.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderSystem;
import com.zalletec.rangeseconomy.EconomyData;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Downing, carrying, restraints and offline bodies (jobs W1-W14), played by Dev (the client) and Bob. */
class DownCarryBodyTest {
    /**
     * Every position in these tests is an offset from this point, and offline bodies are searched
     * for within 64 blocks of it.
     */
    static final BlockPos AT = area(5);
    static final ServerLevel LEVEL = HOST.server.overworld();

    /**
     * Reuses the second player if he is online; otherwise he joins again, which matters after
     * tests that made him leave.
     */
    static ServerPlayer bob() {
        ServerPlayer p = HOST.server.getPlayerList().getPlayerByName("Bob");
        return p != null ? p : join("Bob", false);
    }

    /** Alive, not downed, tied, carried or led, at full health, looking south, at x, z of the area. */
    static ServerPlayer ready(ServerPlayer p, int x, int z) {
        // Respawning first means the later steps act on a living player instead of a corpse.
        if (p.isDeadOrDying()) HOST.server.getPlayerList().respawn(p);
        if (DownSystem.isDown(p)) DownSystem.clear(p);
        CarrySystem.release(p);
        p.getPersistentData().remove("rm_tied");
        p.setHealth(p.getMaxHealth());
        // Zeroing the invulnerability ticks lets the next hit land at once; Minecraft ignores
        // damage while invulnerableTime is running.
        p.hurtTime = p.invulnerableTime = 0;
        p.setXRot(0);
        p.setYRot(0);
        // Only the client player's message list is cleared, so actionBar counts the texts shown
        // since this call.
        if (p == PLAYER) HOST.minecraft.player.messages.clear();
        return fresh(p, AT.offset(x, 0, z));
    }

    /** Dev at the area's origin, Bob two blocks south of him. */
    static ServerPlayer pair() {
        ready(PLAYER, 0, 0);
        return ready(bob(), 0, 2);
    }

    /**
     * Adding .5 puts the entity in the middle of the block, so a value of 6 means six whole blocks
     * from the area's origin.
     */
    static void to(Entity e, double x, double z) { e.teleportTo(AT.getX() + x + .5, AT.getY(), AT.getZ() + z + .5); }

    /** A lethal hit, then the hurt shake wears off. */
    static void down(ServerPlayer p) {
        // 100 damage is far above a player's full health, so the hit is lethal; the assertion
        // checks that the hit was accepted.
        assertTrue(p.hurt(p.damageSources().generic(), 100));
        HOST.tick(10);
    }

    static int lastSync(ServerPlayer p, int command) {
        // The received list is walked newest first, so the number comes from the latest Sync with
        // that command; orElseThrow fails the test if none arrived.
        return HOST.received.get(p.getUUID()).reversed().stream().filter(m -> m instanceof Network.Sync s && s.command() == command)
                .mapToInt(m -> ((Network.Sync) m).number()).findFirst().orElseThrow();
    }

    /** The texts on Dev's client action bar since he was last made ready. */
    static List<String> actionBar() {
        return HOST.minecraft.player.messages.stream().filter(m -> m.actionBar()).map(m -> m.text().getString()).toList();
    }

    static int coal(ServerPlayer p) {
        int n = 0;
        // Slots 0 to 40 are the 41 slots of a player inventory (main, armour and offhand), so coal
        // in any of them is counted.
        for (int i = 0; i < 41; i++) if (p.getInventory().getItem(i).is(Items.COAL)) n += p.getInventory().getItem(i).getCount();
        return n;
    }

    static OfflinePlayerSystem.OfflineBody bodyOf(ServerPlayer owner) {
        // Returns null when the owner left no body, which the creative-mode test relies on.
        return LEVEL.getEntitiesOfClass(OfflinePlayerSystem.OfflineBody.class, new AABB(AT).inflate(64), b -> owner.getUUID().equals(b.ownerId()))
                .stream().findFirst().orElse(null);
    }

    /** Dev turns to look at the middle of the entity; the client picks it on the next tick. */
    static void aim(Entity e) {
        Vec3 d = e.getBoundingBox().getCenter().subtract(PLAYER.getEyePosition());
        // Yaw 0 faces south (+z) in Minecraft. A target two blocks due south gives atan2(0, 2) =
        // 0°, and one due east (dx = 1, dz = 0) gives atan2(-1, 0) = -90°.
        PLAYER.setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
        // The pitch is negative when the target's centre is above the eyes, because negative pitch
        // looks up.
        PLAYER.setXRot((float) Math.toDegrees(-Math.atan2(d.y, Math.hypot(d.x, d.z))));
        HOST.tick();
    }

    /** Dev's mouse button (0 attack, 1 use) in the world, and the work it sends. */
    static void click(int button) {
        HOST.minecraft.pressMouse(button);
        // The click only queues packets on the client; flushing delivers them to the server so its
        // effects can be asserted on the next line.
        HOST.flush();
    }

    static void pressG() {
        // Pressing the key's mapping puts a click on it for the client to read on its next tick.
        KeyMapping.click(InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_G);
        HOST.tick(); // the client reads the key and sends Action 1
        HOST.flush();
    }

    /** A left click on a slot of the open loot screen (176 x 252, centred). */
    static void clickSlot(int index) {
        ClientLogic.LootScreen screen = (ClientLogic.LootScreen) HOST.minecraft.screen;
        Slot s = screen.getMenu().slots.get(index);
        // The screen is centred, so its left edge is (width - 176) / 2. For a width of 400 that is
        // 112, and adding the slot's x plus 8 hits the middle of the 16-pixel slot.
        screen.mouseClicked((screen.width - 176) / 2 + s.x + 8, (screen.height - 252) / 2 + s.y + 8, 0);
        HOST.flush();
    }

    @AfterEach
    void tidy() {
        // Tests lower these timings to finish quickly, and each later test expects a 300-second
        // bleed-out and a 20-second revive.
        Config.BLEED_SECONDS.set(300);
        Config.REVIVE_SECONDS.set(20);
        // Removing the economy mod from the list keeps the wallet paths off unless a test adds it
        // again.
        ModList.get().remove("rangeseconomy");
        ready(PLAYER, 0, 0);
        // The second player ends five blocks south, clear of the spot at the origin where the
        // client player stands.
        ready(bob(), 0, 5);
    }

    // --- one test per job ---

    @Test
    void w1LethalHitDownsThePlayerInstead() {
        // The second player is used here, so the client's own state and screen are not involved.
        ServerPlayer bob = ready(bob(), 0, 0);
        assertTrue(bob.hurt(bob.damageSources().generic(), 100));
        assertTrue(DownSystem.isDown(bob));
        // The player is kept alive at 1 health, lying in the swimming pose, and the client is told
        // through Sync command 1 with the value 1.
        assertEquals(1, bob.getHealth());
        assertEquals(Pose.SWIMMING, bob.getPose());
        assertEquals("You are downed! Right-click to give up, or wait for revival.", lastMessage(bob));
        assertEquals(1, lastSync(bob, 1));
        HOST.tick(20);
        // Twenty ticks later the hurt cooldown is long over, so a refused hit shows that downed
        // players ignore damage.
        assertFalse(bob.hurt(bob.damageSources().generic(), 100), "other hits are ignored while down");
    }

    @Test
    void w2BleedOutAndGivingUp() {
        // With one second to bleed, down's 10 ticks plus 12 more make 22 ticks, just past the 20
        // ticks of one second.
        Config.BLEED_SECONDS.set(1);
        ServerPlayer bob = ready(bob(), 0, 0);
        down(bob);
        HOST.tick(12);
        assertTrue(bob.isDeadOrDying() && !DownSystem.isDown(bob), "bled out");

        Config.BLEED_SECONDS.set(300);
        down(ready(PLAYER, 0, 0));
        // After 100 ticks exactly one action-bar line is expected, and after 100 more a second one
        // showing 5 seconds less, since 100 ticks are 5 seconds at 20 ticks a second.
        HOST.tick(100);
        assertEquals(1, actionBar().size());
        int seconds = Integer.parseInt(actionBar().get(0).replaceFirst("^Bleed out: (\\d+)s • right-click to give up$", "$1"));
        HOST.tick(100);
        assertEquals(List.of("Bleed out: " + seconds + "s • right-click to give up", "Bleed out: " + (seconds - 5) + "s • right-click to give up"), actionBar());

        // A bleed time of 0 turns the timer off, so the bar shows only the waiting text and the
        // player stays down until revived or he gives up.
        Config.BLEED_SECONDS.set(0);
        down(ready(PLAYER, 0, 0));
        assertTrue(ClientLogic.DOWN);
        HOST.tick(100);
        assertEquals(List.of("Downed • waiting for revival"), actionBar());
        // A right click while downed gives up, and the player dies instead of waiting.
        click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertTrue(PLAYER.isDeadOrDying() && !DownSystem.isDown(PLAYER), "gave up");
    }

    @Test
    void w3TeammateRevivesByUsingAndStayingNear() {
        // A one-second revive completes within the 22 ticks below.
        Config.REVIVE_SECONDS.set(1);
        ServerPlayer bob = pair();
        down(bob);
        aim(bob);
        click(1);
        assertEquals("Reviving Bob. Stay nearby for 1 seconds.", lastMessage(PLAYER));
        HOST.tick(22);
        assertEquals("Revived Bob.", lastMessage(PLAYER));
        assertEquals("You have been revived.", lastMessage(bob));
        // A revived player stands up with 8 health.
        assertEquals(8, bob.getHealth());
        assertEquals(Pose.STANDING, bob.getPose());
    }

    @Test
    void w4SneakAttackLootsAndTakesWalletMoney() {
        // The economy mod is listed as loaded so that the loot screen shows the wallet and can
        // take money.
        ModList.get().add("rangeseconomy");
        EconomyData wallets = EconomyData.get(HOST.server);
        ServerPlayer bob = pair();
        wallets.setWallet(bob.getUUID(), 50);
        wallets.setWallet(PLAYER.getUUID(), 0);
        bob.getInventory().setItem(0, new ItemStack(Items.COAL, 3));
        down(bob);
        PLAYER.setShiftKeyDown(true);
        aim(bob);
        click(0);
        // Sneaking turns the attack on a downed player into looting, and no damage is dealt.
        assertEquals(1, bob.getHealth(), "the sneak hit deals no damage");
        assertEquals("Loot: Bob", HOST.minecraft.screen.getTitle().getString());
        assertEquals("Wallet: $50", ClientLogic.WALLET_MESSAGE);
        clickSlot(0);
        // The coal is picked up from the looted player's first slot and set down in menu slot 41,
        // which the coal counts show is in the client player's inventory.
        clickSlot(41);
        assertEquals(0, coal(bob));
        assertEquals(3, coal(PLAYER));

        for (var w : HOST.minecraft.screen.children()) if (w instanceof EditBox amount) amount.setValue("20");
        for (var w : HOST.minecraft.screen.children()) if (w instanceof Button b && b.getMessage().getString().equals("Take $")) b.onPress();
        HOST.flush();
        assertEquals("Took $20 from Bob's wallet.", lastMessage(PLAYER));
        // Taking $20 moves it from one wallet to the other: 50 - 20 = 30 and 0 + 20 = 20.
        assertEquals(30, wallets.wallet(bob.getUUID()));
        assertEquals(20, wallets.wallet(PLAYER.getUUID()));
        assertEquals("Wallet: 30", ClientLogic.WALLET_MESSAGE);
    }

    @Test
    void w5RelogWhileDownedKeepsTheState() {
        ServerPlayer bob = ready(bob(), 2, 0);
        down(bob);
        // Leaving and joining again must restore the downed state, the pose and the Sync packet
        // that tells the client.
        HOST.leave(bob);
        ServerPlayer back = join("Bob", false);
        assertTrue(DownSystem.isDown(back));
        assertEquals(Pose.SWIMMING, back.getPose());
        assertEquals(1, lastSync(back, 1));
    }

    @Test
    void w6KeyGCarriesAndPutsDown() {
        ServerPlayer bob = pair();
        down(bob);
        aim(bob);
        pressG();
        assertEquals("Carrying Bob. Press G to put down.", lastMessage(PLAYER));
        // While carrying, the carrier's movement speed drops from 0.1 to 0.075.
        assertEquals(0.075, PLAYER.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        // After six blocks and one tick the carried player must be within 1.5 blocks of the
        // carrier.
        to(PLAYER, 6, 0);
        HOST.tick();
        assertTrue(bob.distanceTo(PLAYER) < 1.5, "the carried player follows");
        pressG();
        assertEquals(0.1, PLAYER.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        double x = bob.getX(), z = bob.getZ();
        // The five ticks give a wrongly released player time to fall or drift, which the position
        // checks would catch.
        HOST.tick(5);
        assertTrue(DownSystem.isDown(bob));
        assertEquals(x, bob.getX(), 0.01, "a player put down stays where the carrier left them");
        assertEquals(z, bob.getZ(), 0.01);
        assertEquals(AT.getY(), bob.getY(), 0.01, "laid at the carrier's feet");

        Cow cow = EntityType.COW.create(LEVEL);
        to(cow, 6, 2);
        LEVEL.addFreshEntity(cow);
        aim(cow);
        pressG();
        assertEquals("Carrying Cow. Press G to put down.", lastMessage(PLAYER));
        // A carried mob has its AI and gravity turned off, and putting it down turns both on
        // again.
        assertTrue(cow.isNoAi() && cow.isNoGravity());
        pressG();
        assertFalse(cow.isNoAi() || cow.isNoGravity());
        cow.discard();
    }

    @Test
    void w7LeadLeadsAPlayer() {
        ServerPlayer bob = pair();
        // Two leads are given, so one is left in hand after the second player is leashed.
        PLAYER.getInventory().setItem(0, new ItemStack(Items.LEAD, 2));
        aim(bob);
        click(1);
        assertEquals("You are being led by Dev.", lastMessage(bob));
        to(PLAYER, 8, 0);
        HOST.tick();
        // One tick after the leader moves eight blocks, the leashed player must be within two
        // blocks of him.
        assertTrue(bob.distanceTo(PLAYER) < 2, "pulled along");

        Cow cow = EntityType.COW.create(LEVEL);
        cow.moveTo(bob.getX(), bob.getY(), bob.getZ(), 0, 0);
        LEVEL.addFreshEntity(cow);
        // A leashed player is refused both mounting and using a lead of his own, and each refusal
        // sends its own message.
        assertFalse(bob.startRiding(cow));
        assertEquals("You cannot mount anything while you are leashed.", lastMessage(bob));
        bob.getInventory().setItem(0, new ItemStack(Items.LEAD));
        bob.gameMode.interact(PLAYER, InteractionHand.MAIN_HAND);
        assertEquals("You cannot use a lead while you are leashed.", lastMessage(bob));
        cow.discard();
    }

    @Test
    void w8RopeTiesADownedPlayerAndShearsUntie() {
        ServerPlayer bob = pair();
        PLAYER.getInventory().setItem(0, new ItemStack(RangesMisc.ROPE.get()));
        aim(bob);
        // Using rope on a standing player must not tie him; only a downed player can be tied.
        click(1);
        assertFalse(bob.getPersistentData().getBoolean("rm_tied"), "only a downed player is tied");
        down(bob);
        aim(bob);
        click(1);
        assertEquals("Tied up Bob.", lastMessage(PLAYER));
        // The revive time is shortened before the next use, so the revive started by that click
        // ends within the 22 ticks.
        Config.REVIVE_SECONDS.set(1);
        click(1);
        HOST.tick(22);
        assertFalse(DownSystem.isDown(bob), "revived, still tied");
        pressG();
        // A tied player can be carried even though he is no longer downed.
        assertTrue(CarrySystem.carrying(PLAYER), "a tied player can be carried");
        to(PLAYER, -6, 0);
        HOST.tick();
        pressG();
        double x = bob.getX(), z = bob.getZ();
        // Twenty ticks are enough for a tied player who was wrongly left free to move away from
        // where he was set down.
        HOST.tick(20);
        assertEquals(x, bob.getX(), 0.01, "a tied player put down stays where the carrier left them");
        assertEquals(z, bob.getZ(), 0.01);
        PLAYER.getInventory().setItem(0, new ItemStack(Items.SHEARS));
        aim(bob);
        // Using shears on the tied player removes the rope flag and tells him so.
        click(1);
        assertEquals("Your restraints have been removed.", lastMessage(bob));
        assertFalse(bob.getPersistentData().getBoolean("rm_tied"));
    }

    @Test
    void w9LogoutLeavesABodyHoldingAll41Slots() {
        ServerPlayer bob = ready(bob(), 3, 3);
        // Each slot holds a different count (i + 1), so a stack that lands in the wrong slot fails
        // the check for that slot.
        for (int i = 0; i < 41; i++) bob.getInventory().setItem(i, new ItemStack(Items.STONE, i + 1));
        HOST.leave(bob);
        OfflinePlayerSystem.OfflineBody body = bodyOf(bob);
        // The body stands exactly where the player stood, in the middle of the block offset by (3,
        // 3).
        assertEquals(new Vec3(AT.getX() + 3.5, AT.getY(), AT.getZ() + 3.5), body.position());
        for (int i = 0; i < 41; i++) assertEquals(i + 1, body.getItem(i).getCount(), "slot " + i);
        // The player's own inventory is empty while the body holds the items.
        assertTrue(bob.getInventory().isEmpty());
        // Joining again puts the player back online for the tests that follow.
        join("Bob", false);
    }

    @Test
    void w10LoginReturnsTheItemsAtTheBody() {
        ServerPlayer bob = ready(bob(), 3, 3);
        bob.getInventory().setItem(4, new ItemStack(Items.COAL, 2));
        bob.getInventory().setItem(40, new ItemStack(Items.ARROW));
        HOST.leave(bob);
        OfflinePlayerSystem.OfflineBody body = bodyOf(bob);
        // Moving the body first shows that a returning player is placed at the body's current
        // position, not where he logged out.
        to(body, 5, -3); // pushed while he was away
        ServerPlayer back = join("Bob", false);
        assertEquals("You returned to your offline body.", lastMessage(back));
        assertEquals(2, back.getInventory().getItem(4).getCount());
        assertTrue(back.getInventory().getItem(40).is(Items.ARROW));
        assertEquals(body.position(), back.position());
        assertTrue(body.isRemoved());
    }

    @Test
    void w11BodyKilledWhileAwayKillsThePlayerOnReturn() {
        ServerPlayer bob = ready(bob(), 3, 3);
        bob.getInventory().setItem(0, new ItemStack(Items.COAL, 5));
        HOST.leave(bob);
        OfflinePlayerSystem.OfflineBody body = bodyOf(bob);
        // A 100-damage player attack is enough to kill the body and remove it.
        assertTrue(body.hurt(body.damageSources().playerAttack(PLAYER), 100));
        assertTrue(body.isRemoved());
        List<ItemEntity> spilled = LEVEL.getEntitiesOfClass(ItemEntity.class, body.getBoundingBox().inflate(1));
        // The body's five coal are spilled as item entities next to it.
        assertEquals(5, spilled.stream().mapToInt(e -> e.getItem().getCount()).sum());
        // The spilled items are removed so they do not show up in later item searches.
        spilled.forEach(ItemEntity::discard);
        ServerPlayer back = join("Bob", false);
        // A player whose body died while he was away is dead when he joins again.
        assertTrue(back.isDeadOrDying());
        assertEquals("Your offline body was killed while you were away.", lastMessage(back));
    }

    @Test
    void w12UsingABodyLootsIt() {
        ServerPlayer bob = pair();
        bob.getInventory().setItem(0, new ItemStack(Items.COAL, 4));
        HOST.leave(bob);
        OfflinePlayerSystem.OfflineBody body = bodyOf(bob);
        aim(body);
        // Using an offline body opens the same kind of loot screen that a downed player gives.
        click(1);
        assertEquals("Offline Body: Bob", HOST.minecraft.screen.getTitle().getString());
        clickSlot(0);
        clickSlot(41);
        assertTrue(body.getItem(0).isEmpty());
        assertEquals(4, coal(PLAYER));
        join("Bob", false);
    }

    @Test
    void w13OfflineBodyIsDrawnAsThePlayer() {
        ServerPlayer bob = pair();
        bob.getInventory().setItem(0, new ItemStack(Items.FISHING_ROD));
        HOST.leave(bob);
        OfflinePlayerSystem.OfflineBody body = bodyOf(bob);
        HOST.minecraft.getItemRenderer().drawn.clear();
        EntityRenderer.NAME_TAGS.clear();
        // The recorded draw calls and name tags were cleared just before, so only this frame is
        // checked.
        HOST.minecraft.render(0, 0, 0);
        // The model in the owner's skin where the body stands (the camera is at Dev's eyes), the held item, the name.
        Vec3 at = body.position().subtract(HOST.minecraft.player.getEyePosition());
        var skin = DefaultPlayerSkin.get(bob.getUUID()).texture();
        var model = RenderSystem.DRAWS.stream().filter(d -> skin.equals(d.type().texture())).flatMap(d -> d.vertices().stream()).toList();
        assertFalse(model.isEmpty());
        // Every vertex drawn with the owner's skin must lie within one block sideways of the body
        // and between 0.1 below its feet and 2.1 above them, measured from the client's eyes.
        assertTrue(model.stream().allMatch(v -> Math.abs(v.x - at.x) < 1 && Math.abs(v.z - at.z) < 1 && v.y > at.y - 0.1 && v.y < at.y + 2.1));
        assertTrue(HOST.minecraft.getItemRenderer().drawn.stream().anyMatch(d -> d.stack().is(Items.FISHING_ROD) && d.context() == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND));
        assertTrue(EntityRenderer.NAME_TAGS.stream().anyMatch(t -> t.text().getString().equals("Bob (Offline)")));
        join("Bob", false);
    }

    @Test
    void w14CarryPoseOnTheClient() {
        ServerPlayer bob = pair();
        down(bob);
        aim(bob);
        pressG();
        // CarryPoseMixin holds the arms of every carrier in this map forward.
        assertEquals(bob.getId(), ClientLogic.CARRIED.get(PLAYER.getId()));
        pressG();
        assertFalse(ClientLogic.CARRIED.containsKey(PLAYER.getId()));
    }

    // --- rules the jobs rest on ---

    @Test
    void lavaAndDrowningKillOutright() {
        ServerPlayer bob = ready(bob(), 4, 0);
        // Lava is placed on the player's own block; the loop gives it up to 200 ticks to kill him.
        LEVEL.setBlock(AT.offset(4, 0, 0), Blocks.LAVA.defaultBlockState(), 3);
        for (int i = 0; i < 200 && !bob.isDeadOrDying(); i++) HOST.tick();
        assertTrue(bob.isDeadOrDying() && !DownSystem.isDown(bob), "lava kills without downing");
        // The player is downed one block away and then moved into the lava, so he is already
        // downed when the lava touches him.
        down(ready(bob, 4, 1));
        to(bob, 4, 0);
        HOST.tick();
        assertTrue(bob.isDeadOrDying(), "a downed player in lava dies");
        LEVEL.removeBlock(AT.offset(4, 0, 0), false);

        // The player starts with 2 health and stands in water two blocks deep, so his head is
        // underwater; the loop waits up to 400 ticks for the drowning to kill him.
        ready(bob, -4, 0).setHealth(2);
        LEVEL.setBlock(AT.offset(-4, 0, 0), Blocks.WATER.defaultBlockState(), 3);
        LEVEL.setBlock(AT.offset(-4, 1, 0), Blocks.WATER.defaultBlockState(), 3);
        for (int i = 0; i < 400 && !bob.isDeadOrDying(); i++) HOST.tick();
        assertTrue(bob.isDeadOrDying() && !DownSystem.isDown(bob), "drowning kills without downing");
        LEVEL.removeBlock(AT.offset(-4, 0, 0), false);
        LEVEL.removeBlock(AT.offset(-4, 1, 0), false);
    }

    @Test
    void creativeAndSpectatorPlayersAreLeftOut() {
        // A kill in creative or spectator mode goes through as a normal death, with no downed
        // state in between.
        for (GameType mode : new GameType[] {GameType.CREATIVE, GameType.SPECTATOR}) {
            ServerPlayer bob = ready(bob(), 0, 3);
            bob.setGameMode(mode);
            bob.kill();
            assertTrue(bob.isDeadOrDying() && !DownSystem.isDown(bob), mode + " is not downed");
        }
        ServerPlayer bob = ready(bob(), 0, 3);
        bob.setGameMode(GameType.CREATIVE);
        bob.getInventory().setItem(0, new ItemStack(Items.COAL));
        HOST.leave(bob);
        // A creative player leaves no body and keeps his items, so he has his coal back when he
        // joins again.
        assertNull(bodyOf(bob), "a creative player leaves no body");
        ServerPlayer back = join("Bob", false);
        assertEquals(1, coal(back));
        // Survival mode is set again because every other test expects it.
        back.setGameMode(GameType.SURVIVAL);
    }

    @Test
    void reviveNeedsTheHealerNearAndStill() {
        Config.REVIVE_SECONDS.set(2);
        ServerPlayer bob = ready(bob(), 0, 2);
        // The healer stands at z -2 and the downed player at z 2, four blocks apart.
        ready(PLAYER, 0, -2);
        down(bob);
        PLAYER.gameMode.interact(bob, InteractionHand.MAIN_HAND);
        assertEquals("", lastMessage(PLAYER), "four blocks away is out of reach");
        to(PLAYER, 0, 0);
        PLAYER.gameMode.interact(bob, InteractionHand.MAIN_HAND);
        // Stepping two blocks away during the revive ends it within two ticks.
        to(PLAYER, 2, 2);
        HOST.tick(2);
        assertEquals("Revival interrupted.", lastMessage(PLAYER), "moving off interrupts");
        to(PLAYER, 0, 0);
        PLAYER.gameMode.interact(bob, InteractionHand.MAIN_HAND);
        // Taking even one point of damage during the revive also interrupts it.
        PLAYER.hurt(PLAYER.damageSources().generic(), 1);
        HOST.tick(2);
        assertEquals("Revival interrupted.", lastMessage(PLAYER), "a hurt healer is interrupted");
    }

    @Test
    void onlyTheOwnerCarriesATamedAnimal() {
        ready(PLAYER, 0, 0);
        Wolf wolf = EntityType.WOLF.create(LEVEL);
        to(wolf, 0, 1.5);
        LEVEL.addFreshEntity(wolf);
        // The wolf is tamed by the second player, so the client player may not carry it until he
        // becomes its owner.
        wolf.setTame(true);
        wolf.setOwnerUUID(bob().getUUID());
        aim(wolf);
        pressG();
        assertFalse(CarrySystem.carrying(PLAYER), "someone else's pet");
        wolf.setOwnerUUID(PLAYER.getUUID());
        pressG();
        assertTrue(CarrySystem.carrying(PLAYER), "one's own pet");
        // The third press puts the wolf down before it is discarded.
        pressG();
        wolf.discard();
    }

    @Test
    void aBodyNotFoundOnLoginIsKeptForLater() {
        ServerPlayer bob = ready(bob(), 3, -3);
        bob.getInventory().setItem(0, new ItemStack(Items.COAL, 7));
        HOST.leave(bob);
        OfflinePlayerSystem.OfflineBody body = bodyOf(bob);
        CompoundTag saved = new CompoundTag();
        // The body's saved data is kept so the same body can be added back below.
        body.save(saved);
        body.discard(); // as if its chunk were not loaded
        ServerPlayer back = join("Bob", false);
        // 201 ticks are waited before the player is told that his body was not found; finding no
        // body must not be treated as a death.
        HOST.tick(201);
        assertTrue(lastMessage(back).startsWith("Your offline body is still loading and was not treated as dead."));
        assertTrue(back.isAlive());
        HOST.leave(back);
        // The body rebuilt from its saved data comes back, and the next login finds it and returns
        // the seven coal.
        LEVEL.addFreshEntity(EntityType.create(saved, LEVEL).orElseThrow()); // the chunk loads
        assertEquals(7, coal(join("Bob", false)));
    }

    @Test
    void aFinalDeathGoesThroughOnceAndRespawnClearsIt() {
        ServerPlayer bob = ready(bob(), 3, 3);
        HOST.leave(bob);
        // Killing the body while its owner is away turns his return into a final death.
        bodyOf(bob).kill();
        ServerPlayer back = join("Bob", false);
        assertTrue(back.isDeadOrDying() && !DownSystem.isDown(back), "not downed: the death is final");
        HOST.server.getPlayerList().respawn(back);
        // Respawning clears the final-death flag, so the next login does not kill the player
        // again.
        assertFalse(back.getPersistentData().getBoolean("rm_final_death"));
        HOST.leave(back);
        ServerPlayer again = join("Bob", false);
        assertTrue(again.isAlive(), "the dead record is used once");
        again.hurt(again.damageSources().generic(), 100);
        // After that, a lethal hit downs the player again as usual.
        assertTrue(DownSystem.isDown(again), "later lethal hits down again");
    }
}
