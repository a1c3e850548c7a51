/*
 * Client-side screen where the player picks a frame shape and rotation for the item being edited.
 * On the first init it reads the item's "shape" and "orient" values and the saved favorites and
 * recents, then builds a category column, a search box and a 4×4 gallery, all of which read and
 * page through `matches`. Picking a shape, rotating or choosing the normal block goes through
 * send(0). That call writes the values into the local stack, moves the shape to the front of the
 * recents, saves both lists to a config text file and sends a FrameEdit packet to the server.
 */
package com.zalletec.rangesmisc;

import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

public final class FrameEditorScreen extends AbstractContainerScreen<FrameMenu> {
    /**
     * The gallery shows 16 shapes per page as 4 columns by 4 rows, and the category column shows
     * 10 names per page.
     */
    private static final int PAGE_SIZE = 16, CATEGORY_PAGE_SIZE = 10;
    /**
     * These are not real shape categories: refreshGallery searches "All" for them and then keeps
     * only ids found in the matching set.
     */
    private static final String FAVORITES = "Favorites", RECENT = "Recent";
    private String filter = "", category = "All";
    /**
     * rotation always stays in 0..23, one value per orientation, and selected 0 is what "Use
     * normal block" picks.
     */
    private int page = 0, categoryPage = 0, selected = 0, rotation = 0;
    /**
     * init runs again whenever the screen is resized, so this flag makes sure the stack tag and
     * the preferences file are read only once and the current choices survive the rebuild.
     */
    private boolean firstInit = true;
    private EditBox search; private Button favoriteButton;
    private final Button[] shapeButtons = new Button[PAGE_SIZE], categoryButtons = new Button[CATEGORY_PAGE_SIZE];
    /**
     * Shape ids that pass the current category and filter; slot s on the current page shows
     * matches[page*16 + s].
     */
    private List<Integer> matches = List.of();
    /**
     * Insertion order matters: recents keeps the most recently used shape first, and both sets are
     * saved in this order.
     */
    private final LinkedHashSet<Integer> favorites = new LinkedHashSet<>(), recents = new LinkedHashSet<>();

    public FrameEditorScreen(FrameMenu menu, Inventory inv, Component title) {
        super(menu, inv, title); imageWidth = 534; imageHeight = 399;
    }

    @Override protected void init() {
        super.init();
        // floorMod brings any stored orient into range, so -1 becomes 23 and 25 becomes 1.
        if (firstInit) { var tag = FrameInteraction.getTag(menu.editedStack(minecraft.player)); selected = FrameShapes.valid(tag.getInt("shape")); rotation = Math.floorMod(tag.getInt("orient"), 24); loadPreferences(); firstInit = false; }
        int x = leftPos, y = topPos;
        addRenderableWidget(Button.builder(Component.literal("★ Favorites"), b -> jump(FAVORITES)).bounds(x+10,y+20,60,18).build());
        addRenderableWidget(Button.builder(Component.literal("Recent"), b -> jump(RECENT)).bounds(x+72,y+20,59,18).build());
        // Each button works out its category index when clicked from the current categoryPage, so
        // the same row jumps to a different category after paging.
        for (int row = 0; row < CATEGORY_PAGE_SIZE; row++) { final int finalRow=row; categoryButtons[row] = addRenderableWidget(Button.builder(Component.empty(), b -> { int index = categoryPage * CATEGORY_PAGE_SIZE + finalRow; if (index < FrameShapes.CATEGORIES.size()) jump(FrameShapes.CATEGORIES.get(index)); }).bounds(x+10,y+44+row*21,121,20).build()); }
        addRenderableWidget(Button.builder(Component.literal("< Categories"), b -> { categoryPage = Math.max(0, categoryPage-1); refreshCategories(); }).bounds(x+10,y+256,62,18).build());
        // The last category page is (size-1)/10; with 23 categories, for example, the pages run
        // 0..2.
        addRenderableWidget(Button.builder(Component.literal("Categories >"), b -> { categoryPage = Math.min((FrameShapes.CATEGORIES.size()-1)/CATEGORY_PAGE_SIZE, categoryPage+1); refreshCategories(); }).bounds(x+74,y+256,58,18).build());
        addRenderableWidget(Button.builder(Component.literal("A–Z"), b -> jump("Letters")).bounds(x+10,y+281,57,18).build());
        addRenderableWidget(Button.builder(Component.literal("0–9"), b -> jump("Numbers")).bounds(x+70,y+281,61,18).build());
        addRenderableWidget(Button.builder(Component.literal("All Shapes"), b -> jump("All")).bounds(x+10,y+304,121,18).build());
        search = new EditBox(font, x+139, y+23, 249, 19, Component.literal("Search shape names and aliases"));
        search.setMaxLength(70); search.setValue(filter); search.setHint(Component.literal("Search: wedge, arch, roof, corner..."));
        // The responder is attached only after setValue(filter), so restoring the text on a
        // rebuild does not reset the page, while every later edit goes back to page 0.
        search.setResponder(v -> { filter = v; page = 0; refreshGallery(); }); addRenderableWidget(search);
        // Slot 6, for example, sits in column 6%4=2 and row 6/4=1, at x+263, y+97; the grid is
        // drawn again with the same numbers in renderBg and render.
        for (int slot = 0; slot < PAGE_SIZE; slot++) { final int finalSlot=slot; shapeButtons[slot] = addRenderableWidget(Button.builder(Component.empty(), b -> { int index = page * PAGE_SIZE + finalSlot; if (index < matches.size()) { selected = matches.get(index); refreshFavorite(); send(0); } }).bounds(x+139+(slot%4)*62,y+50+(slot/4)*47,59,45).build()); }
        addRenderableWidget(Button.builder(Component.literal("◀ Prev"), b -> { page = Math.max(0, page-1); refreshGallery(); }).bounds(x+139,y+243,70,19).build());
        // The last page is (size-1)/16, so 33 matches give pages 0..2.
        addRenderableWidget(Button.builder(Component.literal("Next ▶"), b -> { page = Math.min(Math.max(0,(matches.size()-1)/PAGE_SIZE), page+1); refreshGallery(); }).bounds(x+319,y+243,69,19).build());
        addRenderableWidget(Button.builder(Component.literal("Use normal block"), b -> { selected = 0; send(0); }).bounds(x+139,y+271,249,20).build());
        addRenderableWidget(Button.builder(Component.literal("Rotate -"), b -> { rotation = Math.floorMod(rotation-1,24); send(0); }).bounds(x+396,y+219,61,19).build());
        // Plain % is enough here because rotation is never negative, while Rotate - needs floorMod
        // so that 0 wraps to 23.
        addRenderableWidget(Button.builder(Component.literal("Rotate +"), b -> { rotation = (rotation+1)%24; send(0); }).bounds(x+462,y+219,61,19).build());
        // remove returns false when the id was absent, so one click toggles the favorite; the
        // gallery is refreshed because the Favorites view may change.
        favoriteButton = addRenderableWidget(Button.builder(Component.literal("☆ Favorite"), b -> { if (!favorites.remove(selected)) favorites.add(selected); savePreferences(); refreshFavorite(); refreshGallery(); }).bounds(x+396,y+195,127,20).build());
        refreshCategories(); refreshGallery(); refreshFavorite();
    }

    /**
     * Both lists are refreshed because the category buttons mark the active category.
     */
    private void jump(String newCategory) { category = newCategory; filter=""; page=0; if (search != null) search.setValue(""); refreshGallery(); refreshCategories(); }
    /**
     * Rows past the end of CATEGORIES are hidden and inactive, names are cut to 104 pixels, and
     * the active one gets a "● " prefix.
     */
    private void refreshCategories() { for (int row=0; row<CATEGORY_PAGE_SIZE; row++) { int index=categoryPage*CATEGORY_PAGE_SIZE+row; Button b=categoryButtons[row]; if (b==null) continue; b.visible=b.active=index<FrameShapes.CATEGORIES.size(); if (b.visible) { String name=FrameShapes.CATEGORIES.get(index); b.setMessage(Component.literal((category.equals(name)?"● ":"  ")+font.plainSubstrByWidth(name,104))); } } }

    private void refreshGallery() {
        String shapeCategory = category.equals(FAVORITES) || category.equals(RECENT) ? "All" : category;
        List<Integer> found = FrameShapes.find(shapeCategory, filter);
        if (category.equals(FAVORITES)) found.removeIf(id -> !favorites.contains(id));
        // Recent results are sorted by their position in recents, so the shape used last comes
        // first.
        if (category.equals(RECENT)) { found.removeIf(id -> !recents.contains(id)); found.sort(Comparator.comparingInt(this::recentRank)); }
        // The page is clamped because the list may have shrunk; unfavoriting the only shape on
        // page 2 while viewing Favorites, for example, moves back to page 1.
        matches = found; page = Math.max(0, Math.min(page, Math.max(0,(matches.size()-1)/PAGE_SIZE)));
        // Button labels stay empty because render draws each icon and name over the button itself.
        for (int slot=0; slot<PAGE_SIZE; slot++) { Button b=shapeButtons[slot]; if (b==null) continue; int index=page*PAGE_SIZE+slot; b.visible=b.active=index<matches.size(); if (b.visible) b.setMessage(Component.empty()); }
    }
    /**
     * Returns the zero-based insertion position, or 999 for an id not in recents.
     */
    private int recentRank(int id) { int rank=0; for (int recent : recents) { if (recent == id) return rank; rank++; } return 999; }
    private void refreshFavorite() { if (favoriteButton != null) favoriteButton.setMessage(Component.literal(favorites.contains(selected) ? "★ Favorited" : "☆ Add Favorite")); }

    private void send(int command) {
        // The local stack is changed only when it is a BlockItem, and its "source" and
        // "frame_material" keys are removed. The recents are rebuilt with the selected shape first
        // and cut to 24 entries, so with [5, 9] picking 9 gives [9, 5].
        if (command == 0) { ItemStack preview=menu.editedStack(minecraft.player); if (preview.getItem() instanceof BlockItem) { CompoundTag tag=FrameInteraction.getTag(preview); tag.putInt("shape",selected); tag.putInt("orient",rotation); tag.remove("source"); tag.remove("frame_material"); preview.set(DataComponents.CUSTOM_DATA, CustomData.of(tag)); minecraft.player.getInventory().setChanged(); } recents.remove(selected); LinkedHashSet<Integer> next=new LinkedHashSet<>(); next.add(selected); for (int old:recents) if (next.size()<24) next.add(old); recents.clear(); recents.addAll(next); savePreferences(); }
        // Every command sends the hotbar slot together with the current selection and rotation to
        // the server.
        PacketDistributor.sendToServer(new Network.FrameEdit(command, menu.hotbarSlot, selected, rotation));
    }
    /**
     * While the search box has focus it takes every key except Escape, so typed letters are not
     * handled as screen shortcuts.
     */
    @Override public boolean keyPressed(int key,int scan,int mods) { if (search != null && search.isFocused() && key != GLFW.GLFW_KEY_ESCAPE) { search.keyPressed(key,scan,mods); return true; } return super.keyPressed(key,scan,mods); }
    /**
     * Characters are routed to the search box the same way as keys while it has focus.
     */
    @Override public boolean charTyped(char codePoint,int mods) { if (search != null && search.isFocused()) { search.charTyped(codePoint,mods); return true; } return super.charTyped(codePoint,mods); }

    /**
     * Draws the background panels, then a highlight behind the gallery slot whose shape equals
     * selected, using the same slot geometry as init.
     */
    @Override protected void renderBg(GuiGraphics g,float partial,int mouseX,int mouseY){int x=leftPos,y=topPos;g.fill(x,y,x+imageWidth,y+imageHeight,0xF61D242A);g.fill(x+6,y+16,x+134,y+329,0xFF2E343B);g.fill(x+136,y+16,x+391,y+294,0xFF303B41);g.fill(x+393,y+16,x+528,y+292,0xFF30383E);g.fill(x+399,y+48,x+521,y+190,0xFF17252C);g.fill(x+137,y+300,x+390,y+391,0xFF343940);g.fill(x+395,y+298,x+529,y+390,0xFF2D3238);for(int i=0;i<PAGE_SIZE;i++){int index=page*PAGE_SIZE+i;if(index<matches.size()){int buttonX=x+139+(i%4)*62,buttonY=y+50+(i/4)*47;if(matches.get(index)==selected)g.fill(buttonX+1,buttonY+1,buttonX+58,buttonY+44,0xFF686145);}}}
    /**
     * The page label shows "0 / 1" when nothing matches, and otherwise uses a rounded-up page
     * count, so 17 matches show "1 / 2".
     */
    @Override protected void renderLabels(GuiGraphics g,int mouseX,int mouseY){g.drawString(font,"Shape Workshop • "+FrameShapes.COUNT+" shapes",10,5,0xFFF2E5C9,false);g.drawString(font,"Inventory (held slot locked)",175,299,0xFFD9E1DD,false);g.drawString(font,font.plainSubstrByWidth(FrameShapes.name(selected),127),397,25,0xFFEECF87,false);g.drawString(font,(matches.isEmpty()?0:page+1)+" / "+Math.max(1,(matches.size()+PAGE_SIZE-1)/PAGE_SIZE),236,248,0xFFF2E0AD,false);}
    /**
     * Icons and names are drawn after super.render so they sit on top of the buttons. The large
     * preview and the material name both come from chosenMaterial.
     */
    @Override public void render(GuiGraphics g,int mouseX,int mouseY,float partial){super.render(g,mouseX,mouseY,partial);for(int i=0;i<PAGE_SIZE;i++){int index=page*PAGE_SIZE+i;if(index<matches.size()){int shape=matches.get(index),buttonX=leftPos+139+(i%4)*62,buttonY=topPos+50+(i/4)*47;drawIcon(g,shape,buttonX+21,buttonY+3,1.6f);g.drawCenteredString(font,font.plainSubstrByWidth(FrameShapes.name(shape),58),buttonX+29,buttonY+34,shape==selected?0xFFFFE5A5:0xFFD7E0DC);}}int previewX=leftPos+447;drawIcon(g,selected,previewX,topPos+76,4.9f);String materialName=chosenMaterial().isEmpty()?"No material":chosenMaterial().getHoverName().getString();g.drawCenteredString(font,font.plainSubstrByWidth(materialName,115),leftPos+460,topPos+180,0xFFD6E6D5);renderTooltip(g,mouseX,mouseY);}
    /**
     * The z translation of 190 lifts the item above the button layer, and -8 centres the 16-pixel
     * item on centerX before scaling.
     */
    private void drawIcon(GuiGraphics g,int shape,int centerX,int y,float scale){ItemStack preview=previewStack(shape);g.pose().pushPose();g.pose().translate(centerX,y,190);g.pose().scale(scale,scale,1);g.renderItem(preview,-8,0);g.pose().popPose();}
    /**
     * A held item that is not a valid material (the frame item itself among them) falls back to
     * oak planks, so the preview always has a source block.
     */
    private ItemStack previewStack(int shape){ItemStack stack=new ItemStack(RangesMisc.FRAME_ITEM.get());CompoundTag tag=new CompoundTag();tag.putInt("shape",shape);tag.putInt("orient",rotation);ItemStack material=chosenMaterial();if(!FrameMenu.validMaterial(material))material=new ItemStack(Blocks.OAK_PLANKS);if(material.getItem() instanceof BlockItem block){tag.putString("source",BuiltInRegistries.BLOCK.getKey(block.getBlock()).toString());if(minecraft!=null&&minecraft.level!=null)tag.put("frame_material",material.copyWithCount(1).save(minecraft.level.registryAccess()));}stack.set(DataComponents.CUSTOM_DATA,CustomData.of(tag));return stack;}
    /**
     * An item in the menu's template slot 0 takes priority over the edited stack.
     */
    private ItemStack chosenMaterial(){ItemStack template=menu.template.getItem(0);return template.isEmpty()?menu.editedStack(minecraft.player):template;}
    private java.nio.file.Path preferencesPath(){return minecraft.gameDirectory.toPath().resolve("config/rangesmisc-frame-browser.txt");}
    /**
     * Reads lines such as "favorites:3,7". Ids outside 0..COUNT-1, unparsable numbers and unknown
     * keys are skipped, and each set is capped at 128. Any other failure stops reading and keeps
     * what was loaded so far.
     */
    private void loadPreferences(){try{java.nio.file.Path path=preferencesPath();if(!java.nio.file.Files.isRegularFile(path))return;for(String line:java.nio.file.Files.readAllLines(path)){String[] pair=line.split(":",2);if(pair.length!=2)continue;Set<Integer> target=pair[0].equals("favorites")?favorites:pair[0].equals("recents")?recents:null;if(target==null)continue;for(String text:pair[1].split(",")){try{int id=Integer.parseInt(text.trim());if(id>=0&&id<FrameShapes.COUNT&&target.size()<128)target.add(id);}catch(NumberFormatException ignored){}}}}catch(Exception ignored){}}
    /**
     * Rewrites the whole file each time; a failed write is ignored and the in-memory sets stay as
     * they are.
     */
    private void savePreferences(){try{java.nio.file.Path path=preferencesPath();java.nio.file.Files.createDirectories(path.getParent());java.nio.file.Files.writeString(path,"favorites:"+join(favorites)+"\nrecents:"+join(recents)+"\n");}catch(Exception ignored){}}
    /**
     * Ids are joined by commas in iteration order, so {4, 7} becomes "4,7" and an empty set
     * becomes an empty string.
     */
    private static String join(Set<Integer> ids){StringBuilder out=new StringBuilder();for(int id:ids){if(!out.isEmpty())out.append(',');out.append(id);}return out.toString();}
}
