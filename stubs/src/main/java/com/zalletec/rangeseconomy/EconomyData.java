// Stand-in for the economy mod's EconomyData: players' wallet money per server, kept in a map.
package com.zalletec.rangeseconomy;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;

public final class EconomyData {
    private static final Map<MinecraftServer, EconomyData> BY_SERVER = new WeakHashMap<>();
    private final Map<UUID, Long> wallets = new ConcurrentHashMap<>();

    public static synchronized EconomyData get(MinecraftServer server) {
        return BY_SERVER.computeIfAbsent(server, s -> new EconomyData());
    }

    public long wallet(UUID player) { return wallets.getOrDefault(player, 0L); }

    public void setWallet(UUID player, long amount) { wallets.put(player, amount); }

    /**
     * Moves amount from one wallet to the other; the payer also pays the fee. Fails, changing
     * nothing, when the payer lacks amount + fee or the receiver would pass the limit.
     */
    public synchronized boolean exchangeWallets(UUID from, UUID to, long amount, long fee, long limit) {
        if (amount < 0 || fee < 0 || from.equals(to)) return false;
        long cost = amount + fee;
        if (wallet(from) < cost || wallet(to) + amount > limit) return false;
        wallets.put(from, wallet(from) - cost);
        wallets.put(to, wallet(to) + amount);
        return true;
    }
}
