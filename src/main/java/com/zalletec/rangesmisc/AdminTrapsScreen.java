/*
 * Shows a client-side form for either a wireless channel or an infinite dispenser's item and
 * potion IDs, filled with the values it was given. Its save buttons send a Network.Action to the
 * server with command 31 and the parsed channel, or command 30 and a trimmed item|potion message.
 * These match what AdminTraps.edit expects, and the screen then closes. The server repeats all
 * checks, so this screen only collects input.
 */
package com.zalletec.rangesmisc;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public final class AdminTrapsScreen extends Screen {
    private final BlockPos pos;
    private final boolean wireless;
    private final String itemId;
    private final String potionId;
    private final int channel;
    private EditBox itemField;
    private EditBox potionField;
    private EditBox channelField;

    public AdminTrapsScreen(BlockPos pos, boolean wireless, String itemId, String potionId, int channel) {
        super(Component.literal(wireless ? "Wireless Redstone Channel" : "Infinite Dispenser"));
        this.pos = pos;
        this.wireless = wireless;
        this.itemId = itemId;
        this.potionId = potionId;
        this.channel = channel;
    }

    @Override
    protected void init() {
        // The origin centres a panel of about 240 by 190 pixels. render computes the same origin
        // so that its labels line up with these widgets.
        int x = width / 2 - 120;
        int y = height / 2 - 95;
        if (wireless) {
            channelField = new EditBox(font, x + 15, y + 56, 210, 20, Component.literal("Channel ID"));
            // Seven characters fit the largest allowed channel, 1000000.
            channelField.setMaxLength(7);
            channelField.setValue(Integer.toString(channel));
            addRenderableWidget(channelField);
            addRenderableWidget(Button.builder(Component.literal("Save Channel"), button -> {
                try {
                    // A number that parses but is out of range, such as 9999999, is still sent and
                    // is then rejected by the server.
                    PacketDistributor.sendToServer(new Network.Action(31,
                            Integer.parseInt(channelField.getValue()), pos, ""));
                    onClose();
                } catch (NumberFormatException ex) {
                    channelField.setValue(Integer.toString(channel));
                }
            }).bounds(x + 45, y + 89, 150, 20).build());
        } else {
            itemField = new EditBox(font, x + 15, y + 32, 210, 20, Component.literal("Item registry ID"));
            itemField.setMaxLength(128);
            itemField.setValue(itemId);
            addRenderableWidget(itemField);
            potionField = new EditBox(font, x + 15, y + 80, 210, 20, Component.literal("Potion registry ID"));
            potionField.setMaxLength(128);
            potionField.setValue(potionId);
            addRenderableWidget(potionField);
            // Each example button fills the item field with its full ID.
            String[] examples = {"minecraft:arrow", "minecraft:splash_potion", "minecraft:fire_charge", "minecraft:tnt", "minecraft:egg"};
            for (int i = 0; i < examples.length; i++) {
                String id = examples[i];
                // The label drops the first 10 characters, which is minecraft: for every example.
                // Buttons are laid out three to a row, so the fifth example, index 4, sits at
                // column 1, row 1, that is at x+83, y+131.
                addRenderableWidget(Button.builder(Component.literal(id.substring(10)), button -> itemField.setValue(id))
                        .bounds(x + 3 + (i % 3) * 80, y + 108 + (i / 3) * 23, 77, 20).build());
            }
            addRenderableWidget(Button.builder(Component.literal("Save Item + Potion"), button -> {
                // Trims each field and joins them with |, the separator the server splits on.
                PacketDistributor.sendToServer(new Network.Action(30, 0, pos,
                        itemField.getValue().trim() + "|" + potionField.getValue().trim()));
                onClose();
            }).bounds(x + 39, y + 161, 165, 20).build());
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        super.render(graphics, mouseX, mouseY, partial);
        // Uses the same panel origin as init so that the text sits beside the matching fields.
        int x = width / 2 - 120;
        int y = height / 2 - 95;
        graphics.drawCenteredString(font, title, width / 2, y + 7, 0xFFFFFF);
        if (wireless) {
            graphics.drawString(font, "Same channel = simultaneous pulse", x + 15, y + 39, 0xBDBDBD);
            graphics.drawString(font, "IDs 0 to 1,000,000 | loaded chunks only", x + 9, y + 124, 0xAAAAAA);
        } else {
            graphics.drawString(font, "Item registry ID (vanilla or modded)", x + 15, y + 21, 0xCCCCCC);
            graphics.drawString(font, "Potion ID (for potion items / tipped arrows)", x + 15, y + 67, 0xCCCCCC);
            graphics.drawString(font, "Examples: minecraft:strong_harming", x + 15, y + 205, 0xAAAAAA);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
