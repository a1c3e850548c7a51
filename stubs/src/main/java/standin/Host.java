// Stand-in for the game and FML's loader: loads the mod, runs the server and the client in one process, and carries payloads between them.
package standin;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Host {
    /** Registries in the order the game fills them. */
    private static final List<Registry<?>> ORDER = List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK_ENTITY_TYPE,
            BuiltInRegistries.MENU, BuiltInRegistries.ENTITY_TYPE, BuiltInRegistries.RECIPE_SERIALIZER,
            NeoForgeRegistries.BIOME_MODIFIER_SERIALIZERS, BuiltInRegistries.CREATIVE_MODE_TAB);
    private static Host current;

    public final Path gameDir;
    public final Dist dist;
    public final IEventBus modBus = BusBuilder.builder().build();
    public final List<ModContainer> mods = new ArrayList<>();
    public final MinecraftServer server = new MinecraftServer();
    public final Commands commands = new Commands();
    public final Minecraft minecraft;
    /** The server player whose client this process runs (the first to join when there is a client). */
    public ServerPlayer clientPlayer;
    /** Payloads each player received, after the trip through their codec. */
    public final Map<UUID, List<CustomPacketPayload>> received = new HashMap<>();
    private Map<ResourceLocation, PayloadRegistrar.Entry<?>> payloads = Map.of();
    private final Deque<Runnable> serverWork = new ArrayDeque<>(), clientWork = new ArrayDeque<>();
    private final List<Path> roots = new ArrayList<>();
    /** Biome modifiers read from data/<ns>/neoforge/biome_modifier, by id. */
    public final Map<ResourceLocation, net.neoforged.neoforge.common.world.BiomeModifier> biomeModifiers = new LinkedHashMap<>();

    private Host(Path gameDir, boolean client) {
        this.gameDir = gameDir;
        this.dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        this.minecraft = client ? new Minecraft(gameDir.toFile(), 1920, 1080, 2) : null;
    }

    public static Host current() { return current; }

    /** Loads every mod on the class path and starts the server (and the client when asked). */
    public static Host start(Path gameDir, boolean client) {
        if (current != null) throw new IllegalStateException("The game runs once per process");
        Objects.requireNonNull(Blocks.AIR);
        Objects.requireNonNull(Items.AIR);
        Objects.requireNonNull(net.minecraft.world.item.alchemy.Potions.WATER);
        net.minecraft.core.dispenser.DispenseItemBehavior.bootStrap();
        Host host = current = new Host(gameDir, client);
        try {
            host.load();
        } catch (IOException | ReflectiveOperationException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Loading failed", e);
        }
        return host;
    }

    // --- loading (FML's part) ---

    private void load() throws IOException, ReflectiveOperationException, java.net.URISyntaxException {
        roots.add(rootOf(Host.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        Enumeration<URL> tomls = Host.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
        List<Class<?>> modClasses = new ArrayList<>(), subscribers = new ArrayList<>();
        while (tomls.hasMoreElements()) {
            URL url = tomls.nextElement();
            Config toml;
            try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) { toml = new TomlParser().parse(r); }
            List<Config> entries = toml.get("mods");
            // Only the first [[mods]] entry of each neoforge.mods.toml is read here, so a file
            // declaring several mods yields one mod id, whereas FML loads every entry.
            String modId = entries.get(0).get("modId");
            Path root = rootOf(URI.create(url.toString().replaceFirst("META-INF/neoforge\\.mods\\.toml$", "")));
            roots.add(root);
            ModList.get().add(modId);
            mods.add(new ModContainer(modId, modBus));
            try (Stream<Path> files = Files.walk(root)) {
                for (Path f : (Iterable<Path>) files::iterator) {
                    String name = root.relativize(f).toString().replace('\\', '/');
                    if (!name.endsWith(".class") || name.contains("-")) continue;
                    // Each class is loaded, though not initialized, to read its annotations; FML
                    // finds @Mod and @EventBusSubscriber by scanning bytecode without loading
                    // classes.
                    Class<?> c = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, Host.class.getClassLoader());
                    if (c.isAnnotationPresent(Mod.class)) modClasses.add(c);
                    if (c.isAnnotationPresent(EventBusSubscriber.class)) subscribers.add(c);
                }
            }
        }
        for (Class<?> c : subscribers) {
            EventBusSubscriber s = c.getAnnotation(EventBusSubscriber.class);
            if (!Arrays.asList(s.value()).contains(dist)) continue;
            (s.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(c);
        }
        for (Class<?> c : modClasses) {
            Mod m = c.getAnnotation(Mod.class);
            if (!Arrays.asList(m.dist()).contains(dist)) continue;
            ModContainer container = mods.stream().filter(mc -> mc.getModId().equals(m.value())).findFirst().orElseThrow();
            construct(c, container);
        }
        // Only the eight registries in ORDER get a RegisterEvent here, while NeoForge posts one
        // for every registry, so registering into any other registry silently does nothing.
        for (Registry<?> r : ORDER) modBus.post(new RegisterEvent(r.key(), r));
        modBus.post(new EntityAttributeCreationEvent(DefaultAttributes.SUPPLIERS));
        payloads = modBus.post(new RegisterPayloadHandlersEvent()).payloads();
        // Every config, server configs included, is read from the one config folder at load time,
        // while the game reads server configs from the world's serverconfig folder when a world
        // loads.
        for (ModContainer mc : mods) for (ModConfig config : mc.getConfigs()) config.load(gameDir.resolve("config"));
        loadData();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        PacketDistributor.setSink(new Sink());
        ServerPlayer.menuHook = new MenuHook();
        if (minecraft != null) {
            modBus.post(new RegisterKeyMappingsEvent(minecraft.options));
            modBus.post(new RegisterMenuScreensEvent());
            modBus.post(new EntityRenderersEvent.RegisterRenderers());
            modBus.post(new RegisterColorHandlersEvent.Block(minecraft.getBlockColors()));
            modBus.post(new RegisterColorHandlersEvent.Item(minecraft.getItemColors()));
            modBus.post(new RegisterClientExtensionsEvent());
        }
    }

    private void construct(Class<?> c, ModContainer container) throws ReflectiveOperationException {
        // The first public constructor is taken, and parameters of any other type receive null;
        // FML looks for a constructor whose parameters are all of the types it supports and fails
        // loading if none is found.
        Constructor<?> ctor = c.getConstructors()[0];
        Object[] args = new Object[ctor.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> t = ctor.getParameterTypes()[i];
            args[i] = t == IEventBus.class ? modBus : t == ModContainer.class ? container : t == Dist.class ? dist : null;
        }
        ctor.newInstance(args);
    }

    private static Path rootOf(URI uri) throws IOException {
        if (uri.getScheme().equals("jar")) {
            String s = uri.toString();
            URI jar = URI.create(s.substring(0, s.indexOf("!/") + 2));
            FileSystem fs;
            try { fs = FileSystems.newFileSystem(jar, Map.of()); } catch (FileSystemAlreadyExistsException e) { fs = FileSystems.getFileSystem(jar); }
            return fs.getPath("/");
        }
        Path p = Path.of(uri);
        return Files.isDirectory(p) ? p : rootOf(URI.create("jar:" + uri + "!/"));
    }

    /** Every resource under the given folder (e.g. "data"), in every loaded root. */
    public List<Path> resources(String folder) throws IOException {
        List<Path> out = new ArrayList<>();
        for (Path root : roots) {
            Path dir = root.resolve(folder);
            if (!Files.isDirectory(dir)) continue;
            try (Stream<Path> files = Files.walk(dir)) { files.filter(Files::isRegularFile).forEach(out::add); }
        }
        return out;
    }

    public static JsonObject json(Path file) throws IOException {
        try (Reader r = Files.newBufferedReader(file)) { return JsonParser.parseReader(r).getAsJsonObject(); }
    }

    /** Language files, tags, loot tables, furnace fuels, biomes, placed features and biome modifiers from assets/ and data/. */
    private void loadData() throws IOException {
        for (Path f : resources("assets")) {
            // Only en_us files are read, so other languages never reach MutableComponent.LANGUAGE,
            // unlike the game, which loads the chosen language over en_us.
            if (f.getFileName().toString().equals("en_us.json") && f.getParent().getFileName().toString().equals("lang"))
                json(f).entrySet().forEach(e -> MutableComponent.LANGUAGE.put(e.getKey(), e.getValue().getAsString()));
        }
        Map<String, Registry<?>> tagged = Map.of("block", BuiltInRegistries.BLOCK, "item", BuiltInRegistries.ITEM, "entity_type", BuiltInRegistries.ENTITY_TYPE, "worldgen/biome", BuiltInRegistries.BIOME);
        Map<TagKey<?>, List<String>> tags = new LinkedHashMap<>();
        Map<ResourceLocation, Path> modifierFiles = new LinkedHashMap<>();
        for (Path f : resources("data")) {
            List<String> parts = new ArrayList<>();
            f.iterator().forEachRemaining(p -> parts.add(p.toString()));
            int data = parts.lastIndexOf("data");
            String ns = parts.get(data + 1), kind = parts.get(data + 2), rest = String.join("/", parts.subList(data + 3, parts.size())).replaceFirst("\\.json$", "");
            if (kind.equals("loot_table")) LootTable.TABLES.put(ResourceLocation.fromNamespaceAndPath(ns, rest), LootTable.parse(json(f)));
            if (kind.equals("recipe")) {
                // Only recipe types whose serializer is registered (the mod's own) can be read.
                JsonObject recipe = json(f);
                RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.get(ResourceLocation.parse(recipe.get("type").getAsString()));
                if (serializer != null && serializer.fromJson(recipe) instanceof CustomRecipe r) server.getRecipeManager().add(ResourceLocation.fromNamespaceAndPath(ns, rest), r);
            }
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(ns, rest.replaceFirst("^[a-z_]+/", ""));
            // Biome JSON contents are ignored: each file only registers an empty Biome under its
            // id.
            if (kind.equals("worldgen") && rest.startsWith("biome/")) Registry.register(BuiltInRegistries.BIOME, id, new net.minecraft.world.level.biome.Biome());
            if (kind.equals("worldgen") && rest.startsWith("placed_feature/")) Registry.register(BuiltInRegistries.PLACED_FEATURE, id, new net.minecraft.world.level.levelgen.placement.PlacedFeature(id));
            if (kind.equals("neoforge") && rest.startsWith("biome_modifier/")) modifierFiles.put(id, f);
            if (ns.equals("neoforge") && kind.equals("data_maps") && rest.equals("item/furnace_fuels"))
                json(f).getAsJsonObject("values").entrySet().forEach(e -> net.minecraft.world.item.Item.FURNACE_FUELS.put(BuiltInRegistries.ITEM.get(ResourceLocation.parse(e.getKey())), e.getValue().getAsJsonObject().get("burn_time").getAsInt()));
            if (!kind.equals("tags")) continue;
            for (var e : tagged.entrySet()) {
                if (!rest.startsWith(e.getKey() + "/")) continue;
                TagKey<?> key = TagKey.create(registryKey(e.getValue()), ResourceLocation.fromNamespaceAndPath(ns, rest.substring(e.getKey().length() + 1)));
                // Tag entries must be plain strings; object entries with "required" would throw
                // here, and "replace" is not read, so files with the same tag id are always
                // merged.
                json(f).getAsJsonArray("values").forEach(v -> tags.computeIfAbsent(key, k -> new ArrayList<>()).add(v.getAsString()));
            }
        }
        for (TagKey<?> key : tags.keySet()) bind(key, tags);
        // Modifiers are read through their registered codec once every placed feature is known, then run
        // phase by phase over every biome, as at server start.
        for (var e : modifierFiles.entrySet()) {
            JsonObject j = json(e.getValue());
            biomeModifiers.put(e.getKey(), NeoForgeRegistries.BIOME_MODIFIER_SERIALIZERS.get(ResourceLocation.parse(j.get("type").getAsString())).decode(j));
        }
        for (var biome : BuiltInRegistries.BIOME) {
            var holder = BuiltInRegistries.BIOME.wrapAsHolder(biome);
            for (var phase : net.neoforged.neoforge.common.world.BiomeModifier.Phase.values())
                for (var m : biomeModifiers.values()) m.modify(holder, phase, biome.modifiedInfo());
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> net.minecraft.resources.ResourceKey<Registry<T>> registryKey(Registry<?> r) { return (net.minecraft.resources.ResourceKey<Registry<T>>) r.key(); }

    /** Binds a tag to its ids, following "#tag" entries into other tags of the same registry. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void bind(TagKey<?> key, Map<TagKey<?>, List<String>> tags) {
        Set<ResourceLocation> ids = new LinkedHashSet<>();
        Deque<TagKey<?>> todo = new ArrayDeque<>(List.of(key));
        Set<TagKey<?>> seen = new HashSet<>();
        while (!todo.isEmpty()) {
            TagKey<?> k = todo.pop();
            if (!seen.add(k)) continue;
            // A "#tag" reference to a tag with no file adds no ids, while the game reports an
            // error for a required tag that is missing.
            for (String v : tags.getOrDefault(k, List.of())) {
                if (v.startsWith("#")) todo.add(TagKey.create((net.minecraft.resources.ResourceKey) key.registry(), ResourceLocation.parse(v.substring(1))));
                else ids.add(ResourceLocation.parse(v));
            }
        }
        ((Registry) BuiltInRegistries.byKey(key.registry().location())).bindTag(key, ids);
    }

    // --- players ---

    /** A player joins the overworld at 0.5, 64, 0.5; the first one gets this process's client. */
    public ServerPlayer join(String name, boolean operator) {
        ServerPlayer p = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
        p.permissionLevel = operator ? 4 : 0;
        // Players always appear at this fixed spot instead of at the world spawn.
        p.setPos(0.5, 64, 0.5);
        if (minecraft != null && clientPlayer == null) {
            clientPlayer = p;
            minecraft.level = new ClientLevel(server.overworld());
            minecraft.player = new LocalPlayer(minecraft.level, p.getGameProfile());
            minecraft.player.sendContainerClose = () -> serverWork.add(p::closeContainer);
            minecraft.gameMode = new MultiPlayerGameMode(minecraft, new MultiPlayerGameMode.Connection() {
                public void useItemOn(InteractionHand hand, BlockHitResult hit) { serverWork.add(() -> p.gameMode.useItemOn(hand, hit)); }
                public void useItem(InteractionHand hand) { serverWork.add(() -> p.gameMode.useItem(hand)); }
                public void startDestroyBlock(BlockPos pos, Direction face) { serverWork.add(() -> p.gameMode.startDestroyBlock(pos, face)); }
                public void attack(int id) { serverWork.add(() -> { Entity e = p.serverLevel().getEntity(id); if (e != null) p.gameMode.attack(e); }); }
                public void interact(int id, InteractionHand hand) { serverWork.add(() -> { Entity e = p.serverLevel().getEntity(id); if (e != null) p.gameMode.interact(e, hand); }); }
                public void clickContainer(int id, int slot, int button, net.minecraft.world.inventory.ClickType type) {
                    serverWork.add(() -> {
                        if (p.containerMenu.containerId != id) return;
                        p.containerMenu.clicked(slot, button, type, p);
                        if (minecraft.player != null) minecraft.player.containerMenu.setCarried(p.containerMenu.getCarried().copy());
                    });
                }
            });
            minecraft.level.addFreshEntity(minecraft.player);
        }
        server.getPlayerList().placeNewPlayer(p);
        syncClient();
        return p;
    }

    public void leave(ServerPlayer p) {
        server.getPlayerList().remove(p);
        if (p == clientPlayer) {
            clientPlayer = null;
            minecraft.setScreen(null);
            minecraft.player = null;
            minecraft.level = null;
        }
    }

    /** Runs a command line as the player; returns the command's result (0 when it failed). */
    public int command(ServerPlayer p, String line) { return commands.performPrefixedCommand(new CommandSourceStack(p), line); }

    // --- ticking ---

    /** One game tick: work the server was sent, the server, the client's copy of its player, work the client was sent, the client. */
    public void tick() {
        // Client and server share one thread and run in a fixed order each tick, where the game
        // runs them on separate threads.
        drain(serverWork);
        server.tickServer();
        syncClient();
        drain(clientWork);
        if (minecraft != null && minecraft.player != null) minecraft.tick();
    }

    public void tick(int n) { for (int i = 0; i < n; i++) tick(); }

    /** Runs queued payload work on both sides until none is left, without ticking. */
    public void flush() {
        while (!serverWork.isEmpty() || !clientWork.isEmpty()) {
            drain(serverWork);
            drain(clientWork);
        }
    }

    private static void drain(Deque<Runnable> work) {
        for (int n = work.size(); n > 0 && !work.isEmpty(); n--) work.poll().run();
    }

    /** The client's player follows its server player: position, look, pose and a copy of the inventory. */
    private void syncClient() {
        if (minecraft == null || minecraft.player == null || clientPlayer == null) return;
        LocalPlayer lp = minecraft.player;
        lp.setPos(clientPlayer.getX(), clientPlayer.getY(), clientPlayer.getZ());
        lp.setYRot(clientPlayer.getYRot());
        lp.setXRot(clientPlayer.getXRot());
        lp.setShiftKeyDown(clientPlayer.isShiftKeyDown());
        lp.updatePlayerPose();
        lp.tickCount = clientPlayer.tickCount;
        for (int i = 0; i < clientPlayer.getInventory().getContainerSize(); i++) lp.getInventory().setItem(i, clientPlayer.getInventory().getItem(i).copy());
        lp.getInventory().selected = clientPlayer.getInventory().selected;
    }

    // --- network ---

    private final class Sink implements PacketDistributor.Sink {
        @Override
        public void toServer(CustomPacketPayload payload) {
            PayloadRegistrar.Entry<?> e = entry(payload, true);
            CustomPacketPayload read = e.transfer(payload);
            ServerPlayer sender = clientPlayer;
            serverWork.add(() -> e.handle(read, context(sender, serverWork)));
        }

        @Override
        public void toPlayer(ServerPlayer player, CustomPacketPayload payload) {
            PayloadRegistrar.Entry<?> e = entry(payload, false);
            CustomPacketPayload read = e.transfer(payload);
            received.computeIfAbsent(player.getUUID(), k -> new ArrayList<>()).add(read);
            if (player == clientPlayer && minecraft.player != null) {
                LocalPlayer local = minecraft.player;
                clientWork.add(() -> e.handle(read, context(local, clientWork)));
            }
        }

        @Override
        public void toPlayersTrackingEntity(Entity entity, CustomPacketPayload payload) {
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                // One fixed 128-block radius stands in for each entity type's own tracking range
                // and for chunk view distance.
                if (p != entity && p.level() == entity.level() && p.distanceToSqr(entity) <= TRACKING_RANGE * TRACKING_RANGE) toPlayer(p, payload);
            }
        }
    }

    /** Blocks within which a player's client tracks an entity. */
    public static final int TRACKING_RANGE = 128;

    private PayloadRegistrar.Entry<?> entry(CustomPacketPayload payload, boolean toServer) {
        PayloadRegistrar.Entry<?> e = payloads.get(payload.type().id());
        if (e == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        if (e.toServer() != toServer) throw new IllegalStateException(payload.type().id() + " is not registered " + (toServer ? "play-to-server" : "play-to-client"));
        return e;
    }

    private static IPayloadContext context(Player player, Deque<Runnable> work) {
        return new IPayloadContext() {
            public Player player() { return player; }
            public void enqueueWork(Runnable task) { work.add(task); }
        };
    }

    /** Opens the client's copy of a menu and its screen; slot changes on the server reach the client's menu. */
    private final class MenuHook implements ServerPlayer.MenuHook {
        @Override
        public void opened(ServerPlayer player, AbstractContainerMenu menu, Component title, RegistryFriendlyByteBuf extraData) {
            if (player != clientPlayer || minecraft.player == null) return;
            LocalPlayer local = minecraft.player;
            AbstractContainerMenu copy = menu.getType().create(menu.containerId, local.getInventory(), extraData);
            local.containerMenu = copy;
            menu.setSynchronizer((m, slot, stack) -> copy.setItem(slot, 0, stack));
            Screen screen = MenuScreens.create(copy, local.getInventory(), title);
            if (screen != null) minecraft.setScreen(screen);
        }

        @Override
        public void closed(ServerPlayer player) {
            if (player != clientPlayer || minecraft.player == null) return;
            minecraft.player.containerMenu = minecraft.player.inventoryMenu;
            if (minecraft.screen != null) minecraft.setScreen(null);
        }
    }
}
