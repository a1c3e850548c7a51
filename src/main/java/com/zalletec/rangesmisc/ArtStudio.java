/*
 * Lets players make and edit pixel paintings kept entirely in an item's custom data: a palette, a
 * blank canvas or an easel sends the player message code 73, choose() then opens a time-limited
 * session per player, and receive() checks a submitted image against that session before creating
 * or overwriting a painting item. SESSIONS and LAST_SAVE are shared static maps keyed by player
 * UUID, and a logout clears both. Readers such as width, height and pixels clamp or rebuild bad
 * stored values rather than failing, while isStudioPainting decides which stacks count as editable
 * artwork.
 */
package com.zalletec.rangesmisc;

import com.mojang.serialization.MapCodec;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ArtStudio {
    private ArtStudio() {}
    /**
     * Index into this array is the value stored under "art_style"; style() wraps any stored int
     * into 0..6.
     */
    public static final String[] STYLES = {"Natural capture","Oil painting","Watercolor","Charcoal sketch","Ink drawing","Sepia painting","Pixel mosaic"};
    private static final String MARKER="rm_paint_v2", ID="rm_art_id", TITLE="rm_art_title", ARTIST="rm_art_artist", SIGNED="rm_art_signed", WIDTH="rm_width", HEIGHT="rm_height", PIXELS="rm_pixels";

    public static final String[] FRAMES = {"Frameless","Oak wood","Dark oak","Gold","Ornate black and gold"};
    private static final String FRAME="rm_frame_style";
    /**
     * floorMod wraps any stored value into 0..4; for example 7 gives 2 (Dark oak) and -1 gives 4,
     * and a missing key reads as 0 (Frameless).
     */
    public static int frame(ItemStack item){CustomData d=item.get(DataComponents.CUSTOM_DATA);return d==null?0:Math.floorMod(d.copyTag().getInt(FRAME),FRAMES.length);}
    /**
     * Copies the existing tag so the other painting keys survive; only the frame key is replaced.
     */
    public static void setFrame(ItemStack item,int style){CustomData old=item.get(DataComponents.CUSTOM_DATA);CompoundTag data=old==null?new CompoundTag():old.copyTag();data.putInt(FRAME,Math.floorMod(style,FRAMES.length));item.set(DataComponents.CUSTOM_DATA,CustomData.of(data));}
    public static String title(ItemStack item){return string(item,TITLE,"Untitled");}
    public static String artist(ItemStack item){return string(item,ARTIST,"Unknown artist");}
    public static String artId(ItemStack item){return string(item,ID,"");}
    /**
     * Blank or missing strings fall back, so an empty title reads as "Untitled".
     */
    public static boolean signed(ItemStack item){CustomData d=item.get(DataComponents.CUSTOM_DATA);return d!=null&&d.copyTag().getBoolean(SIGNED);}    private static String string(ItemStack item,String key,String fallback){CustomData d=item.get(DataComponents.CUSTOM_DATA);String s=d==null?"":d.copyTag().getString(key);return s.isBlank()?fallback:s;}
    /**
     * Values outside 1..MAX_BLOCKS, including a missing key that reads 0, become 1, so callers
     * always get a usable size.
     */
    public static int width(ItemStack item){CustomData d=item.get(DataComponents.CUSTOM_DATA);int n=d==null?1:d.copyTag().getInt(WIDTH);return n>=1&&n<=ArtworkPixels.MAX_BLOCKS?n:1;} public static int height(ItemStack item){CustomData d=item.get(DataComponents.CUSTOM_DATA);int n=d==null?1:d.copyTag().getInt(HEIGHT);return n>=1&&n<=ArtworkPixels.MAX_BLOCKS?n:1;}
    /**
     * Exact-length arrays are returned as stored, arrays of the legacy length are upscaled to the
     * current size, and anything else yields a blank image rather than an error.
     */
    public static int[] pixels(ItemStack item){CustomData d=item.get(DataComponents.CUSTOM_DATA);int[] p=d==null?new int[0]:d.copyTag().getIntArray(PIXELS);return p.length==ArtworkPixels.area(width(item),height(item))?p:ArtworkPixels.isLegacyArea(p.length,width(item),height(item))?ArtworkPixels.upscaleLegacy(p,width(item),height(item)):ArtworkPixels.blank(width(item),height(item));} 
    /**
     * Stricter than pixels(): needs the marker, a non-blank id, a valid size and a pixel array of
     * either current or legacy length.
     */
    public static boolean isStudioPainting(ItemStack item){if(!item.is(RangesMisc.ART_PAINTING.get()))return false;CustomData d=item.get(DataComponents.CUSTOM_DATA);if(d==null)return false;var t=d.copyTag();return t.getBoolean(MARKER)&&!t.getString(ID).isBlank()&&ArtworkPixels.validSize(width(item),height(item))&&(t.getIntArray(PIXELS).length==ArtworkPixels.area(width(item),height(item))||ArtworkPixels.isLegacyArea(t.getIntArray(PIXELS).length,width(item),height(item)));} 
    /**
     * Drops control characters and the section sign, keeps at most 48 characters before trimming,
     * and turns a blank result into "Untitled".
     */
    private static String safeTitle(String s){StringBuilder o=new StringBuilder();if(s!=null)for(int i=0;i<s.length()&&o.length()<48;i++){char c=s.charAt(i);if(!Character.isISOControl(c)&&c!='§')o.append(c);}return o.toString().isBlank()?"Untitled":o.toString().trim();}
    /**
     * Returns EMPTY when the size is invalid or the pixel count differs from the area; the title
     * is sanitised twice, for the stored tag and for the visible item name.
     */
    public static ItemStack paintingItem(String id,String title,String artist,boolean signed,int w,int h,int[] pixels){ItemStack item=new ItemStack(RangesMisc.ART_PAINTING.get());if(!ArtworkPixels.validSize(w,h)||pixels.length!=ArtworkPixels.area(w,h))return ItemStack.EMPTY;CompoundTag data=new CompoundTag();data.putBoolean(MARKER,true);data.putString(ID,id);data.putString(TITLE,safeTitle(title));data.putString(ARTIST,artist);data.putBoolean(SIGNED,signed);data.putInt(WIDTH,w);data.putInt(HEIGHT,h);data.putIntArray(PIXELS,pixels);item.set(DataComponents.CUSTOM_DATA,CustomData.of(data));item.set(DataComponents.ITEM_NAME,Component.literal(safeTitle(title)));return item;}

    public static final class Palette extends Item {
        /**
         * Sneak-use cycles the style and wraps after the last one, so style 6 goes back to 0; a
         * plain use sends the same code 73 as the canvas and easel. Both branches run only on the
         * server.
         */
        public Palette(Properties p){super(p);}        @Override public InteractionResultHolder<ItemStack> use(Level l, Player p, InteractionHand h){ItemStack s=p.getItemInHand(h); if(!l.isClientSide&&p instanceof ServerPlayer sp){if(p.isShiftKeyDown()){int n=(style(s)+1)%STYLES.length;CompoundTag t=s.get(DataComponents.CUSTOM_DATA)==null?new CompoundTag():s.get(DataComponents.CUSTOM_DATA).copyTag();t.putInt("art_style",n);s.set(DataComponents.CUSTOM_DATA,CustomData.of(t));sp.displayClientMessage(net.minecraft.network.chat.Component.literal("Art style: "+STYLES[n]),true);}else Network.send(sp,73,0,0,"");} return InteractionResultHolder.sidedSuccess(s,l.isClientSide);} }

    public static final class BlankCanvas extends Item {
        public BlankCanvas(Properties p){super(p);}
        @Override public InteractionResultHolder<ItemStack> use(Level l,Player p,InteractionHand h){ if(!l.isClientSide&&p instanceof ServerPlayer sp)Network.send(sp,73,0,0,"");return InteractionResultHolder.sidedSuccess(p.getItemInHand(h),l.isClientSide);} }

    /**
     * Same wrapping as frame(): a palette with no custom data uses style 0.
     */
    public static int style(ItemStack s){CustomData d=s.get(DataComponents.CUSTOM_DATA);return d==null?0:Math.floorMod(d.copyTag().getInt("art_style"),STYLES.length);}
    /**
     * expires is a game-time tick, and originalId is blank except in EDIT mode.
     */
    private static final class Session{final Mode mode;final long expires;final String originalId;final int width,height;Session(Mode mode,long expires,String originalId,int width,int height){this.mode=mode;this.expires=expires;this.originalId=originalId;this.width=width;this.height=height;}}
    /**
     * One pending session per player, so a new choose() replaces an unfinished one; LAST_SAVE
     * holds the tick of the last accepted save.
     */
    private static final Map<UUID,Session> SESSIONS=new HashMap<>();private static final Map<UUID,Long> LAST_SAVE=new HashMap<>();private enum Mode{BLANK,PHOTO,EDIT}
    /**
     * Looks through the main inventory list and the offhand only, so armour slots are never
     * counted.
     */
    private static boolean hasItem(ServerPlayer p, net.minecraft.world.item.Item item){for(ItemStack s:p.getInventory().items)if(s.is(item))return true;return p.getOffhandItem().is(item);}
    /**
     * Main hand wins when both hands hold a valid painting.
     */
    private static ItemStack heldPainting(ServerPlayer p){return isStudioPainting(p.getMainHandItem())?p.getMainHandItem():isStudioPainting(p.getOffhandItem())?p.getOffhandItem():ItemStack.EMPTY;}
    /**
     * A painting is locked if either its own flag or the server registry marks its id as signed.
     * The session lasts 2*60*60*20 = 144000 ticks, two hours at 20 ticks per second, and keeps the
     * original id so receive() can confirm the same painting is still held.
     */
    public static void editHeldPainting(ServerPlayer p,InteractionHand h){ItemStack item=p.getItemInHand(h);if(!isStudioPainting(item))return;if(signed(item)||PaintingRegistry.get(p.getServer()).isSigned(artId(item))){p.displayClientMessage(Component.literal("Signed paintings are locked. You can still hang or inspect this one."),true);return;}int w=width(item),ht=height(item);SESSIONS.put(p.getUUID(),new Session(Mode.EDIT,p.level().getGameTime()+2*60*60*20L,artId(item),w,ht));PacketDistributor.sendToPlayer(p,new Network.PaintingDraft(ArtworkPixels.encode(pixels(item)),title(item),w,ht));}
    /**
     * Mode 0 needs a canvas, 1 a palette, 2 a held unsigned painting, and other values do nothing.
     * Size goes out packed as w<<4|h, so 3 by 2 becomes 48|2 = 50. In photo mode the palette may
     * sit anywhere in the inventory, but the style sent comes from the main-hand palette or else
     * from the offhand item.
     */
    public static void choose(ServerPlayer p,int mode,int w,int h){if(!ArtworkPixels.validSize(w,h))return;if(mode==0){if(!hasItem(p,RangesMisc.ART_CANVAS.get())){p.displayClientMessage(Component.literal("You need a Blank Artist Canvas."),true);return;}SESSIONS.put(p.getUUID(),new Session(Mode.BLANK,p.level().getGameTime()+2*60*60*20L,"",w,h));Network.send(p,71,w<<4|h,0,"");}else if(mode==1){if(!hasItem(p,RangesMisc.ART_PALETTE.get())){p.displayClientMessage(Component.literal("You need an Artist's Palette."),true);return;}SESSIONS.put(p.getUUID(),new Session(Mode.PHOTO,p.level().getGameTime()+2*60*60*20L,"",w,h));ItemStack palette=p.getMainHandItem().is(RangesMisc.ART_PALETTE.get())?p.getMainHandItem():p.getOffhandItem();Network.send(p,70,w<<4|h,style(palette),"");}else if(mode==2){if(isStudioPainting(p.getMainHandItem()))editHeldPainting(p,InteractionHand.MAIN_HAND);else if(isStudioPainting(p.getOffhandItem()))editHeldPainting(p,InteractionHand.OFF_HAND);else p.displayClientMessage(Component.literal("Hold an unsigned painted canvas to continue painting."),true);}}
    // at most one save per player every 30 ticks
    public static void receive(ServerPlayer p,byte[] data,String title,int width,int height,boolean sign){Session session=SESSIONS.remove(p.getUUID());if(session==null||p.level().getGameTime()>session.expires||!ArtworkPixels.validSize(width,height)||width!=session.width||height!=session.height||title==null||title.length()>80)return;int[] pixels;try{pixels=ArtworkPixels.decode(data,width,height);}catch(IllegalArgumentException invalid){return;}long now=p.level().getGameTime();if(now-LAST_SAVE.getOrDefault(p.getUUID(),Long.MIN_VALUE/2)<30)return;
        // The session is already gone by this point, so every early return here makes the player
        // start again through choose(). Required items are checked again because the inventory may
        // have changed since choose(). Outside creative mode a blank save takes one canvas, from
        // the main inventory first and then the offhand.
        if(session.mode==Mode.BLANK&&!hasItem(p,RangesMisc.ART_CANVAS.get()))return;if(session.mode==Mode.PHOTO&&!hasItem(p,RangesMisc.ART_PALETTE.get()))return;ItemStack prior=session.mode==Mode.EDIT?heldPainting(p):ItemStack.EMPTY;if(session.mode==Mode.EDIT&&(prior.isEmpty()||!session.originalId.equals(artId(prior))||signed(prior)||PaintingRegistry.get(p.getServer()).isSigned(artId(prior))))return;if(session.mode==Mode.BLANK&&!p.getAbilities().instabuild){boolean took=false;for(ItemStack stack:p.getInventory().items)if(stack.is(RangesMisc.ART_CANVAS.get())){stack.shrink(1);took=true;break;}if(!took&&p.getOffhandItem().is(RangesMisc.ART_CANVAS.get())){p.getOffhandItem().shrink(1);took=true;}if(!took)return;}
        // The save time is stored only after every check has passed, so rejected submissions do
        // not start the 30-tick wait. Edits keep the original id, artist and frame and rewrite the
        // held stack in place, while new paintings get a random UUID and the saver's name and go
        // to the inventory or drop at the player's feet. Signing records the id in the registry,
        // so later edits are refused even if the item's own flag were lost.
        LAST_SAVE.put(p.getUUID(),now);String id=session.mode==Mode.EDIT?session.originalId:java.util.UUID.randomUUID().toString();String author=session.mode==Mode.EDIT?artist(prior):p.getGameProfile().getName();ItemStack painting=paintingItem(id,title,author,sign,width,height,pixels);if(painting.isEmpty())return;if(session.mode==Mode.EDIT)setFrame(painting,frame(prior));if(sign)PaintingRegistry.get(p.getServer()).sign(id);if(session.mode==Mode.EDIT){prior.set(DataComponents.CUSTOM_DATA,painting.get(DataComponents.CUSTOM_DATA));prior.set(DataComponents.ITEM_NAME,painting.get(DataComponents.ITEM_NAME));}else if(!p.getInventory().add(painting))p.drop(painting,false);p.displayClientMessage(Component.literal(sign?"Signed and locked: "+safeTitle(title):"Canvas saved: "+safeTitle(title)+". Hold it to keep painting or right-click a wall to hang it."),false);}

    public static final class Easel extends Block {
        private static final MapCodec<Easel> CODEC=simpleCodec(Easel::new);
        public Easel(Properties p){super(p);}
        @Override protected MapCodec<? extends Block> codec(){return CODEC;}
        /**
         * Five boxes in sixteenths of a block, merged into one shape.
         */
        private static final VoxelShape OUTLINE=Shapes.or(box(3,0,2,5,14,4),box(11,0,2,13,14,4),box(7,0,9,9,12,11),box(3,5,1,13,15,3),box(2,3,3,14,5,6));
        /**
         * The same outline is used for every state and position.
         */
        @Override protected VoxelShape getShape(BlockState s,BlockGetter l,BlockPos p,CollisionContext c){return OUTLINE;}
    }

    /**
     * Runs for each tooltip but adds lines only for stacks that pass isStudioPainting, so broken
     * paintings show no artwork details.
     */
    @SubscribeEvent public static void tooltip(ItemTooltipEvent e){ItemStack s=e.getItemStack();if(!isStudioPainting(s))return;e.getToolTip().add(Component.literal(width(s)+" × "+height(s)+" blocks  •  Full RGB"));e.getToolTip().add(Component.literal("By "+artist(s)));e.getToolTip().add(Component.literal(signed(s)?"Signed · Locked":"Unsigned · Editable"));e.getToolTip().add(Component.literal("Frame: "+FRAMES[frame(s)]));e.getToolTip().add(Component.literal("Right-click in air or on easel: continue unsigned painting"));e.getToolTip().add(Component.literal("Right-click a wall: hang it (one hand only)"));e.getToolTip().add(Component.literal("Sneak + right-click: change frame"));}
    /**
     * Clears both maps so no session or save time stays behind for a player who has gone.
     */
    @SubscribeEvent public static void leave(PlayerEvent.PlayerLoggedOutEvent e){SESSIONS.remove(e.getEntity().getUUID());LAST_SAVE.remove(e.getEntity().getUUID());}
    /**
     * Reacts only to the main-hand event, so one click does not fire twice, and cancels it with
     * SUCCESS on both sides so the block's own use does not run. On the server a held valid
     * painting opens for editing, main hand first; otherwise code 73 is sent.
     */
    @SubscribeEvent public static void useEasel(PlayerInteractEvent.RightClickBlock e){if(e.getLevel().getBlockState(e.getPos()).getBlock()==RangesMisc.ART_EASEL.get()&&e.getHand()==InteractionHand.MAIN_HAND){e.setCanceled(true);e.setCancellationResult(InteractionResult.SUCCESS);if(e.getEntity() instanceof ServerPlayer sp){if(isStudioPainting(sp.getMainHandItem()))editHeldPainting(sp,InteractionHand.MAIN_HAND);else if(isStudioPainting(sp.getOffhandItem()))editHeldPainting(sp,InteractionHand.OFF_HAND);else Network.send(sp,73,0,0,"");}}}
}
