/*
 * Exercises the admin trap blocks, the mailbox, /roll and /rangesmisc test through the shared
 * TestGame host. Every test stays inside area 4, each at its own offset. The helpers place blocks
 * by using an item on the block below and click screen widgets by their label. act sends raw
 * Network actions as if from a client, skipping the screens. HOST.flush is called before the
 * client screen or the replies are read after a step. PLAYER is an operator while GUEST and FAR
 * are not, and most checks turn on that difference.
 */
package com.zalletec.rangesmisc;

import static com.zalletec.rangesmisc.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Jobs T1-T3, M1, C1, C2: the admin trap blocks, the mailbox, /roll and /rangesmisc test. */
class TrapsMailCommandsTest {
    /** Two players without operator rights, kept in this class's area. */
    static final ServerPlayer GUEST = fresh(join("Guest", false), area(4)), FAR = fresh(join("Far", false), area(4));
    static final net.minecraft.server.level.ServerLevel LEVEL = HOST.server.overworld();

    /** Uses the held item (or the empty hand) on the top face of the block at pos. */
    static void use(ServerPlayer p, BlockPos pos) {
        // atCenterOf gives the block's middle, and adding 0.5 reaches its top surface. With
        // Direction.UP, a held block item is placed at pos.above().
        p.gameMode.useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos).add(0, 0.5, 0), Direction.UP, pos, false));
    }

    /**
     * Replaces the main-hand stack with one of item and uses it on the block below at, so the new
     * block lands at at.
     */
    static void place(ServerPlayer p, Item item, BlockPos at) {
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        use(p, at.below());
    }

    static AbstractWidget widget(String label) {
        // Takes the first child whose text equals label. orElseThrow fails the test when the open
        // screen has no such widget.
        return HOST.minecraft.screen.children().stream().filter(w -> w.getMessage().getString().equals(label)).findFirst().orElseThrow();
    }

    static void click(String label) {
        AbstractWidget w = widget(label);
        // Clicks with button 0 two pixels inside the widget's top-left corner, so the point is
        // within its bounds.
        HOST.minecraft.screen.mouseClicked(w.getX() + 2, w.getY() + 2, 0);
    }

    /** A redstone block set beside pos for one tick, then taken away. */
    static void pulse(BlockPos beside) {
        // Flag 3 tells neighbours and clients about the change, so the trap beside it sees the
        // power for exactly one tick.
        LEVEL.setBlock(beside, Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        HOST.tick();
        LEVEL.setBlock(beside, Blocks.AIR.defaultBlockState(), 3);
    }

    /**
     * The box around near is grown by 4 on each side, a 9 by 9 by 9 region.
     */
    static List<Arrow> arrows(BlockPos near) { return LEVEL.getEntitiesOfClass(Arrow.class, new AABB(near).inflate(4)); }

    @Test
    void t1OnlyOperatorsPlaceAndBreakTraps() {
        BlockPos o = area(4), at = o.offset(2, 0, 0);
        // Runs the same checks for both trap items: a refused guest placement leaves air, the
        // operator places, a guest break is refused and an operator break clears the block.
        for (Item item : new Item[] {RangesMisc.INFINITE_DISPENSER_ITEM.get(), RangesMisc.WIRELESS_REDSTONE_ITEM.get()}) {
            place(fresh(GUEST, o), item, at);
            assertTrue(LEVEL.getBlockState(at).isAir());
            assertEquals("Only server operators can place admin trap devices.", lastMessage(GUEST));
            place(fresh(PLAYER, o), item, at);
            assertTrue(LEVEL.getBlockState(at).is(((BlockItem) item).getBlock()));
            assertFalse(GUEST.gameMode.destroyBlock(at));
            assertEquals("Only server operators can remove this trap block.", lastMessage(GUEST));
            assertTrue(PLAYER.gameMode.destroyBlock(at));
            assertTrue(LEVEL.getBlockState(at).isAir());
        }
    }

    @Test
    void t2InfiniteDispenserFiresEveryPulseAndIsConfiguredThroughItsScreen() {
        BlockPos o = area(4).offset(0, 0, -6), at = o.offset(0, 0, -2);
        arrows(at).forEach(Arrow::discard);
        place(fresh(PLAYER, o), RangesMisc.INFINITE_DISPENSER_ITEM.get(), at);
        var dispenser = (AdminTraps.InfiniteDispenserEntity) LEVEL.getBlockEntity(at);
        // Earlier arrows are not cleared between shots, so the count rises 1, then 2: each pulse
        // fires exactly one. isEmpty stays true, so firing takes nothing from the dispenser's own
        // slots.
        for (int shot = 1; shot <= 2; shot++) {
            pulse(at.offset(1, 0, 0));
            HOST.tick(4);
            assertEquals(shot, arrows(at).size());
            assertTrue(dispenser.isEmpty());
        }
        assertTrue(arrows(at).get(0).getPickupItemStackOrigin().is(Items.ARROW));

        // Sneaking with an empty hand opens the configuration screen instead of doing an ordinary
        // use.
        PLAYER.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        PLAYER.setShiftKeyDown(true);
        use(PLAYER, at);
        HOST.flush();
        assertInstanceOf(AdminTrapsScreen.class, HOST.minecraft.screen);
        assertTrue(shown(HOST.minecraft.render(0, 0, 0), "Infinite Dispenser"));
        ((EditBox) HOST.minecraft.screen.children().get(0)).setValue("minecraft:tipped_arrow");
        ((EditBox) HOST.minecraft.screen.children().get(1)).setValue("minecraft:poison");
        click("Save Item + Potion");
        HOST.flush();
        assertEquals("Infinite dispenser now fires minecraft:tipped_arrow (minecraft:poison)", lastMessage(PLAYER));
        // Old arrows are removed so that get(0) below is the shot fired with the new settings.
        arrows(at).forEach(Arrow::discard);
        pulse(at.offset(1, 0, 0));
        HOST.tick(4);
        ItemStack shot = arrows(at).get(0).getPickupItemStackOrigin();
        assertTrue(shot.is(Items.TIPPED_ARROW));
        assertEquals("minecraft:poison", PotionContents.idOf(shot.get(DataComponents.POTION_CONTENTS)));
    }

    @Test
    void t3WirelessChannelPulsesTheOtherBlocksForFourTicks() {
        BlockPos o = area(4).offset(0, 0, 5);
        BlockPos a = o.offset(-3, 0, 2), b = o.offset(0, 0, 2), c = o.offset(3, 0, 2);
        fresh(PLAYER, o);
        // a and b share channel 7 and c is on 8. a is the one that will be pulsed, so only b
        // should answer.
        int[] channels = {7, 7, 8};
        BlockPos[] at = {a, b, c};
        for (int i = 0; i < 3; i++) {
            place(PLAYER, RangesMisc.WIRELESS_REDSTONE_ITEM.get(), at[i]);
            PLAYER.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            PLAYER.setShiftKeyDown(true);
            // Each block's channel is set through its screen after a sneaking empty-hand use.
            // Sneak is then turned off so the next placement is an ordinary use.
            use(PLAYER, at[i]);
            PLAYER.setShiftKeyDown(false);
            HOST.flush();
            ((EditBox) HOST.minecraft.screen.children().get(0)).setValue(Integer.toString(channels[i]));
            click("Save Channel");
            HOST.flush();
            assertEquals("Wireless channel set to " + channels[i], lastMessage(PLAYER));
        }
        var powered = AdminTraps.WirelessBlock.POWERED;
        pulse(a.offset(0, 0, -1));
        // pulse already ran one tick. Checks 1 to 3 come after that tick and after each following
        // tick, and b and the block east of it are powered there. At check 4, after the third
        // HOST.tick, both are off. The sender a and channel-8 c stay unpowered throughout.
        for (int t = 1; t <= 4; t++) {
            assertEquals(t < 4, LEVEL.getBlockState(b).getValue(powered), "tick " + t);
            assertEquals(t < 4, LEVEL.hasNeighborSignal(b.offset(1, 0, 0)), "tick " + t);
            assertFalse(LEVEL.getBlockState(c).getValue(powered));
            assertFalse(LEVEL.getBlockState(a).getValue(powered));
            HOST.tick();
        }
    }

    static List<Network.Sync> mailSyncs(ServerPlayer p) {
        // Keeps only the Sync packets with command 6 or 7, which mailbox opening sends. A player
        // with no recorded packets gives an empty list.
        return HOST.received.getOrDefault(p.getUUID(), List.of()).stream().filter(s -> s instanceof Network.Sync y && (y.command() == 6 || y.command() == 7)).map(Network.Sync.class::cast).toList();
    }

    static String screenText() {
        // Renders the open screen into a new GuiGraphics and joins every drawn string with line
        // breaks, so tests can search the text without knowing where it was drawn.
        GuiGraphics g = new GuiGraphics(HOST.minecraft.screen.width, HOST.minecraft.screen.height);
        HOST.minecraft.screen.render(g, 0, 0, 0);
        return String.join("\n", g.texts.stream().map(GuiGraphics.Text::text).toList());
    }

    @Test
    void m1VisitorPostsAndDepositsOwnerReadsDeletesAndTakes() {
        BlockPos o = area(4).offset(-5, 0, 5), at = o.offset(0, 0, -2);
        place(fresh(PLAYER, o), RangesMisc.MAILBOX_ITEM.get(), at);
        var box = (Mailbox.Entity) LEVEL.getBlockEntity(at);
        // The operator who placed the box becomes its owner.
        assertTrue(box.isOwner(PLAYER));

        fresh(GUEST, o).getInventory().setItem(0, new ItemStack(Items.ARROW, 5));
        // Forgets the guest's earlier packets, so mailSyncs sees only those sent when the box
        // opens.
        HOST.received.remove(GUEST.getUUID());
        use(GUEST, at);
        assertInstanceOf(Mailbox.Menu.class, GUEST.containerMenu);
        // A visitor opening the box gets exactly these two syncs, in this order.
        assertEquals(List.of(new Network.Sync(6, 0, 0, ""), new Network.Sync(7, 0, 1, "")), mailSyncs(GUEST));
        // Command 4 posts the text as a letter, as the guest would from the visitor screen.
        Network.handle(GUEST, new Network.Action(4, 0, at, "Hello owner"));
        assertEquals("Message delivered to the mailbox.", lastMessage(GUEST));
        // Shift-clicking menu slot 12 + 27, where the guest's 5 arrows sit, moves all of them into
        // box slot 0.
        GUEST.containerMenu.clicked(12 + 27, 0, ClickType.QUICK_MOVE, GUEST);
        assertEquals(5, box.getItem(0).getCount());
        // A visitor's pickup click on box slot 0 leaves the 5 arrows in place, so visitors can put
        // items in but not take them out.
        GUEST.containerMenu.clicked(0, 0, ClickType.PICKUP, GUEST);
        assertEquals(5, box.getItem(0).getCount());
        assertFalse(box.canTakeItem(new SimpleContainer(5), 0, box.getItem(0)));  // nor may a hopper below
        GUEST.closeContainer();

        use(PLAYER, at);
        HOST.flush();
        assertInstanceOf(ClientLogic.MailScreen.class, HOST.minecraft.screen);
        // The owner's screen lists each letter as sender, colon, text.
        assertTrue(screenText().contains("Guest: Hello owner"), screenText());
        click("Delete");
        HOST.flush();
        assertTrue(screenText().contains("No messages yet."));
        // The owner shift-clicks box slot 0, and the 5 arrows land in slot 8 of the inventory that
        // fresh cleared, which empties the box.
        PLAYER.containerMenu.clicked(0, 0, ClickType.QUICK_MOVE, PLAYER);
        assertEquals(5, PLAYER.getInventory().getItem(8).getCount());
        assertTrue(box.isEmpty());
        // Closes the owner's screen so later tests do not start with it open.
        HOST.minecraft.screen.onClose();
        HOST.flush();

        // With mail turned off, a guest's use opens no menu and the guest keeps its own inventory
        // menu. The finally block turns mail back on even if the assert fails, so later mailbox
        // tests are not affected.
        Config.MAIL.set(false);
        try {
            use(GUEST, at);
            assertSame(GUEST.inventoryMenu, GUEST.containerMenu);
        } finally {
            Config.MAIL.set(true);
        }
    }

    @Test
    void c1RollReachesPlayersWithinTenBlocks() {
        BlockPos o = area(4).offset(5, 0, 5);
        fresh(PLAYER, o);
        // GUEST stands 6 east and 6 south, about 8.49 blocks away. FAR stands 8 and 8, about 11.31
        // blocks away. FAR is within 10 on each axis, so its empty inbox shows the reach is a true
        // distance, not a per-axis box.
        fresh(GUEST, o.offset(6, 0, 6));
        ServerPlayer far = fresh(FAR, o.offset(8, 0, 8));
        assertEquals(1, HOST.command(PLAYER, "/roll 2d6"));
        assertTrue(lastMessage(PLAYER).matches("Dev rolled 2d6: [1-6], [1-6] \\(total \\d+\\)"), lastMessage(PLAYER));
        assertEquals(lastMessage(PLAYER), lastMessage(GUEST));
        assertEquals("", lastMessage(far));
        // 11d6 has more than the 10 allowed dice and x is not in NdS form. Both return 0 and get
        // the usage line.
        for (String bad : new String[] {"/roll 11d6", "/roll x"}) {
            assertEquals(0, HOST.command(PLAYER, bad));
            assertEquals("Usage: /roll NdS (1-10 dice, 1-10000 sides)", lastMessage(PLAYER));
        }
        List<String> console = new ArrayList<>();
        // A source with no player, whose output goes into console, is refused with one line and
        // the command returns 0.
        assertEquals(0, HOST.commands.performPrefixedCommand(new CommandSourceStack(HOST.server, c -> console.add(c.getString())), "roll 1d6"));
        assertEquals(List.of("Only players can use /roll."), console);
    }

    @Test
    void c2TestCommandsForOperators() {
        BlockPos o = area(4).offset(5, 0, -5), at = o.offset(0, 0, 2);
        place(fresh(PLAYER, o), RangesMisc.MAILBOX_ITEM.get(), at);
        fresh(GUEST, o);
        // Without operator rights the test command fails and the guest gets no status line.
        assertEquals(0, HOST.command(GUEST, "/rangesmisc test status"));
        assertFalse(lastMessage(GUEST).startsWith("Range's Misc"));

        assertEquals(1, HOST.command(PLAYER, "/rangesmisc test status"));
        assertEquals("Range's Misc | down=false | tied=false | carrying=false | mailbox visitor test=false", lastMessage(PLAYER));
        assertEquals(1, HOST.command(PLAYER, "/rangesmisc test down"));
        assertTrue(DownSystem.isDown(PLAYER));
        assertEquals(1, HOST.command(PLAYER, "/rangesmisc test revive Dev"));
        assertFalse(DownSystem.isDown(PLAYER));
        // With no name the command acts on the sender. Dev was revived just above, so the command
        // fails with this reply.
        assertEquals(0, HOST.command(PLAYER, "/rangesmisc test revive"));
        assertEquals("This player is not downed.", lastMessage(PLAYER));

        // Yaw 0 faces south and pitch 25 looks down, aiming at the box two blocks south of the
        // player. mailvisitor then marks the player as a visitor of that box.
        PLAYER.setXRot(25);
        PLAYER.setYRot(0);
        assertEquals(1, HOST.command(PLAYER, "/rangesmisc test mailvisitor"));
        assertTrue(TestCommands.isMailVisitor(PLAYER, at));
        HOST.received.remove(PLAYER.getUUID());
        use(PLAYER, at);
        // The owner, now marked as a visitor, gets the same second sync that GUEST got as a
        // visitor in m1.
        assertEquals(new Network.Sync(7, 0, 1, ""), mailSyncs(PLAYER).get(1));
        assertEquals(1, HOST.command(PLAYER, "/rangesmisc test mailowner"));
        assertFalse(TestCommands.isMailVisitor(PLAYER, at));
        PLAYER.setXRot(0);
    }

    // --- the rules the jobs rest on ---

    static void act(ServerPlayer p, int command, int number, BlockPos pos, String message) {
        // Sends the action straight to the server handler as if from p's client, skipping any
        // screen, then flushes so the replies can be read.
        Network.handle(p, new Network.Action(command, number, pos, message));
        HOST.flush();
    }

    @Test
    void wirelessChannelRangeAndBroadcast() {
        // Both blocks sit 4 above the floor, at y 68, 4 blocks apart. The players stand on the
        // floor at o.below(4).
        BlockPos o = area(4).offset(-5, 4, -5), tx = o.offset(-2, 0, 0), rx = o.offset(2, 0, 0);
        fresh(PLAYER, o.below(4));
        fresh(GUEST, o.below(4));
        LEVEL.setBlock(tx, RangesMisc.WIRELESS_REDSTONE.get().defaultBlockState(), 3);
        LEVEL.setBlock(rx, RangesMisc.WIRELESS_REDSTONE.get().defaultBlockState(), 3);
        var receiver = (AdminTraps.WirelessEntity) LEVEL.getBlockEntity(rx);
        // Command 31 sets a wireless channel, and 1000000 is accepted.
        act(PLAYER, 31, 1000000, rx, "");
        assertEquals(1000000, receiver.channel);
        // 1000001 and -1 are both refused, and the channel stays 1000000, as checked at 429.
        for (int bad : new int[] {1000001, -1}) act(PLAYER, 31, bad, rx, "");
        act(GUEST, 31, 5, rx, "");
        assertEquals(1000000, receiver.channel);
        // Teleported to about 9 blocks east of the receiver, even an operator's request is
        // refused.
        PLAYER.teleportTo(rx.getX() + 9.5, rx.getY(), rx.getZ() + 0.5);
        act(PLAYER, 31, 5, rx, "");
        assertEquals(1000000, receiver.channel);
        fresh(PLAYER, o.below(4));

        // Both blocks join channel 5, then rx moves to 6, so the next pulse from tx must not reach
        // it.
        act(PLAYER, 31, 5, tx, "");
        act(PLAYER, 31, 5, rx, "");
        act(PLAYER, 31, 6, rx, "");
        pulse(tx.below());
        assertFalse(LEVEL.getBlockState(rx).getValue(AdminTraps.WirelessBlock.POWERED), "left channel 5 when moved to 6");
        act(PLAYER, 31, 5, rx, "");
        // The first pulse lights rx through the pulse tick and the two after it. The second pulse
        // comes at the third tick, and rx is off one tick later, just as if only the first pulse
        // had happened. So a pulse during an active one does not restart its four ticks.
        pulse(tx.below());
        HOST.tick();
        pulse(tx.below());
        assertTrue(LEVEL.getBlockState(rx).getValue(AdminTraps.WirelessBlock.POWERED));
        HOST.tick();
        assertFalse(LEVEL.getBlockState(rx).getValue(AdminTraps.WirelessBlock.POWERED), "a second pulse does not stretch the first");
    }

    @Test
    void dispenserValidatesItemAndPotion() {
        BlockPos o = area(4).offset(5, 4, 0), at = o.offset(0, 0, 2);
        fresh(PLAYER, o.below(4));
        fresh(GUEST, o.below(4));
        LEVEL.setBlock(at, RangesMisc.INFINITE_DISPENSER.get().defaultBlockState(), 3);
        var dispenser = (AdminTraps.InfiniteDispenserEntity) LEVEL.getBlockEntity(at);
        // Spaces around each part are trimmed and a missing namespace becomes minecraft:.
        act(PLAYER, 30, 0, at, " tipped_arrow | poison ");
        assertEquals("Infinite dispenser now fires minecraft:tipped_arrow (minecraft:poison)", lastMessage(PLAYER));
        String[][] refused = {{"minecraft:air|minecraft:water", "Unknown item ID: minecraft:air"}, {"minecraft:arrow|minecraft:nope", "Unknown potion ID: minecraft:nope"},
            {"minecraft:arrow|minecraft:water|x", "Unknown potion ID: minecraft:water|x"}, {"minecraft:arrow", ""}};
        for (String[] r : refused) {
            PLAYER.messages.clear();
            act(PLAYER, 30, 0, at, r[0]);
            assertEquals(r[1], lastMessage(PLAYER), r[0]);
        }
        // A guest's request is ignored without any reply.
        act(GUEST, 30, 0, at, "minecraft:arrow|minecraft:water");
        assertEquals("minecraft:tipped_arrow", dispenser.itemId);
        assertEquals("", lastMessage(GUEST));

        // Stored ids are not checked on load: a potion that no longer resolves gives the plain item, a gone item nothing.
        dispenser.potionId = "minecraft:gone";
        // A potion id that no longer resolves gives a tipped arrow with no potion contents.
        ItemStack plain = dispenser.createSelectedStack(LEVEL);
        assertTrue(plain.is(Items.TIPPED_ARROW) && plain.get(DataComponents.POTION_CONTENTS) == null);
        dispenser.itemId = "minecraft:gone";
        arrows(at).forEach(Arrow::discard);
        pulse(at.above());
        HOST.tick(4);
        assertEquals(0, arrows(at).size());
    }

    @Test
    void letterLimitsAndOwnership() {
        BlockPos o = area(4).offset(-5, 4, 0), at = o.offset(0, 0, 2);
        fresh(PLAYER, o.below(4));
        fresh(GUEST, o.below(4));
        // Placed with setBlock rather than by a player, so the box starts with no owner.
        LEVEL.setBlock(at, RangesMisc.MAILBOX.get().defaultBlockState(), 3);
        var box = (Mailbox.Entity) LEVEL.getBlockEntity(at);
        use(GUEST, at);
        assertTrue(box.isOwner(GUEST), "the first user claims an unowned box");
        use(PLAYER, at);
        HOST.flush();
        // Even an operator sees the visitor view of a box owned by someone else.
        assertTrue(screenText().contains("Mailbox - Visitor"));
        // Blank and 201-character letters are dropped without a reply, while 200 characters are
        // accepted.
        act(PLAYER, 4, 0, at, "   ");
        act(PLAYER, 4, 0, at, "x".repeat(201));
        assertEquals("", box.messagesFor(GUEST));
        assertEquals("", lastMessage(PLAYER));
        act(PLAYER, 4, 0, at, "y".repeat(200));
        assertEquals("Message delivered to the mailbox.", lastMessage(PLAYER));
        // That makes 65 letters: the 200-character one plus 64 more. Only 64 are kept, with the
        // oldest dropped, so the first is now "letter 1".
        for (int i = 1; i <= 64; i++) act(PLAYER, 4, 0, at, "letter " + i);
        String[] letters = box.messagesFor(GUEST).split("\n");
        assertEquals(64, letters.length);
        assertTrue(letters[0].endsWith("Dev: letter 1"), letters[0]);
        // Command 6 from a visitor deletes nothing, and a visitor is shown no letters.
        act(PLAYER, 6, 0, at, "");
        assertEquals(64, box.messagesFor(GUEST).split("\n").length, "a visitor cannot delete");
        assertEquals("", box.messagesFor(PLAYER));
        HOST.minecraft.screen.onClose();
        HOST.flush();
        // After the visitor's screen is closed, posting no longer delivers.
        act(PLAYER, 4, 0, at, "after closing");
        assertFalse(box.messagesFor(GUEST).contains("after closing"));

        // Index 64 is past the last letter, which is 63, so nothing is deleted. Index 0 then
        // removes "letter 1".
        act(GUEST, 6, 64, at, "");
        assertEquals(64, box.messagesFor(GUEST).split("\n").length);
        act(GUEST, 6, 0, at, "");
        assertTrue(box.messagesFor(GUEST).split("\n")[0].endsWith(" | Dev: letter 2"));
        GUEST.closeContainer();
    }

    @Test
    void diceBounds() {
        BlockPos o = area(4).offset(0, 0, 0);
        fresh(PLAYER, o);
        // The bad forms cover 0 and 11 dice, 0 and 10001 sides, leading zeros, a missing part and
        // the wrong separator.
        for (String bad : new String[] {"0d6", "11d6", "1d0", "1d10001", "01d6", "2d06", "d6", "2d", "2x6"}) {
            assertEquals(0, HOST.command(PLAYER, "/roll " + bad), bad);
            assertEquals("Usage: /roll NdS (1-10 dice, 1-10000 sides)", lastMessage(PLAYER));
        }
        // An uppercase D is accepted and echoed in lowercase, and one 1-sided die always totals 1.
        assertEquals(1, HOST.command(PLAYER, "/roll 1D1"));
        assertEquals("Dev rolled 1d1: 1 (total 1)", lastMessage(PLAYER));
        assertEquals(1, HOST.command(PLAYER, "/roll 10d10000"));
        // Cuts "Dev rolled 10d10000: " from the front and " (total T)" from the end, leaving the
        // comma-separated rolls.
        String[] parts = lastMessage(PLAYER).replaceAll(".*: | \\(.*", "").split(", ");
        assertEquals(10, parts.length);
        int total = 0;
        for (String part : parts) {
            int r = Integer.parseInt(part);
            assertTrue(r >= 1 && r <= 10000, part);
            total += r;
        }
        assertTrue(lastMessage(PLAYER).endsWith("(total " + total + ")"));
    }
}
