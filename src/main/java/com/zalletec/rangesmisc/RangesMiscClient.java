/*
 * Client-only entry point that registers the NeoForge generic configuration screen as this mod's
 * config screen.
 */
package com.zalletec.rangesmisc;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@Mod(value = "rangesmisc", dist = Dist.CLIENT)
public final class RangesMiscClient {
    public RangesMiscClient(ModContainer container) {
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }
}
