/*
 * Mod entry point: when the mod loader constructs it, it registers the client config and a generic
 * config screen, adds three overlays to the radar overlay registry, subscribes Lightning's static
 * event handlers on the NeoForge bus, and registers the correlation-coefficient radar mode.
 */
package net.melbefen.radar;

import net.melbefen.radar.modes.CCMode;
import net.melbefen.radar.overlays.Lightning;
import net.melbefen.radar.overlays.RadarRenderer;
import net.melbefen.radar.overlays.StormIcons;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.nullved.pmweatherapi.client.render.radar.RadarOverlays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(RadarPlus.MODID)
public class RadarPlus
{
    public static final String MODID = "radarplus";
    public static final Logger LOGGER = LogManager.getLogger();

    public RadarPlus(ModContainer container)
    {
        LOGGER.info("Radar Overhaul is loading...");
        container.registerConfig(ModConfig.Type.CLIENT, Config.SPEC);
        // The screen factory builds NeoForge's generic ConfigurationScreen, which edits the specs
        // registered on this container, such as the client spec just above.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
        RadarOverlays.registerOverlay(new RadarRenderer());
        RadarOverlays.registerOverlay(new Lightning());
        RadarOverlays.registerOverlay(new StormIcons());
        NeoForge.EVENT_BUS.register(Lightning.class);
        // Registers the radar mode once at construction; CCMode keeps no per-instance state.
        CCMode.create();
        LOGGER.info("Radar Overhaul loaded successfully!");
    }
}
