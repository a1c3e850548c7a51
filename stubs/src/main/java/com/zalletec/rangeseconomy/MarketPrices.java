// Stand-in for the economy mod's MarketPrices: the economy's settings that other mods read.
package com.zalletec.rangeseconomy;

public final class MarketPrices {
    private static volatile long walletLimit = Long.MAX_VALUE;

    private MarketPrices() {}

    /** Most money one wallet may hold. */
    public static long walletLimit() { return walletLimit; }
}
