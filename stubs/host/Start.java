// The start, a stand-in for the game and its mod loader (neither is rebuilt here): loads the mod as
// the loader would, then does the game's part once for each of the mod's jobs and prints the result.
package host;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.protomanly.pmweather.block.RadarBlock;
import dev.protomanly.pmweather.block.entity.RadarBlockEntity;
import dev.protomanly.pmweather.config.ClientConfig;
import dev.protomanly.pmweather.weather.Lightning;
import dev.protomanly.pmweather.weather.Storm;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import net.melbefen.radar.RadarPlus;
import net.melbefen.radar.Util;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.nullved.pmweatherapi.client.event.LightningEvent;
import net.nullved.pmweatherapi.client.render.RadarRenderData;
import net.nullved.pmweatherapi.client.render.radar.RadarOverlays;
import net.nullved.pmweatherapi.radar.RadarMode;

import org.apache.logging.log4j.core.config.Configurator;

public class Start {
    /** Reads the mod's metadata, sets up the mixins its config lists, and constructs the mod. */
    public static ModContainer load(Path configDir) throws Exception {
        CommentedConfig metadata;
        try (Reader reader = new InputStreamReader(Thread.currentThread().getContextClassLoader()
                .getResourceAsStream("META-INF/neoforge.mods.toml"), StandardCharsets.UTF_8)) {
            metadata = TomlFormat.instance().createParser().parse(reader);
        }
        for (Config mixins : metadata.<List<Config>>get("mixins"))
            Mixins.addConfiguration(mixins.get("config"));
        Config mod = metadata.<List<Config>>get("mods").getFirst();
        System.out.println("Loading " + mod.get("displayName") + " " + mod.get("version") + " (" + mod.get("modId") + ")");
        ModContainer container = new ModContainer(mod.get("modId"), configDir);
        new RadarPlus(container);
        return container;
    }

    /** Renders one radar frame the way the radar's renderer hands it to the overlays. */
    public static MultiBufferSource.BufferSource renderFrame(RadarBlockEntity radar) {
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        RadarOverlays.renderOverlays(true, new RadarRenderData(radar, 3.0f, 2048.0f, new PoseStack(), buffers, 0xF000F0));
        return buffers;
    }

    /** Stores one grid cell's data, keyed the way the radar's maps are. */
    public static void setCell(RadarBlockEntity radar, int x, int z, float reflectivity, float velocity, float temperature) {
        int res = ClientConfig.radarResolution;
        long id = (x + res + 1) + (z + res + 1) * (res * 2L + 1);
        radar.reflectivityMap.put(id, reflectivity);
        radar.velocityMap.put(id, velocity);
        radar.temperatureMap.put(id, temperature);
    }

    /** The argument, if any, is the face the radar is placed on (NORTH by default). */
    public static void main(String[] args) throws Exception {
        Configurator.setRootLevel(org.apache.logging.log4j.Level.INFO);
        ModContainer container = load(Path.of("config"));
        System.out.println("Overlays: " + RadarOverlays.getOverlays().stream().map(o -> o.getClass().getSimpleName()).toList());
        System.out.println("Radar modes: " + RadarMode.values());
        System.out.println(container.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(container, null));

        Level level = new Level();
        BlockPos pos = new BlockPos(0, 64, 0);
        Direction face = args.length > 0 ? Direction.valueOf(args[0]) : Direction.NORTH;
        new BlockItem(new RadarBlock()).place(new BlockPlaceContext(level, pos, face));
        RadarBlockEntity radar = (RadarBlockEntity) level.getBlockEntity(pos);
        System.out.println("Radar placed on the " + face + " face: FACING = " + radar.getBlockState().getValue(Util.FACING));

        // A cell of rain around grid cell (30, 20): stronger and colder toward its centre, wind
        // shear across it, and a tornadic storm inside it.
        int res = ClientConfig.radarResolution;
        for (int x = -res; x <= res; x++) {
            for (int z = -res; z <= res; z++) {
                double d = Math.hypot(x - 30, z - 20);
                if (d < 25)
                    setCell(radar, x, z, (float) (1 - d / 25), z - 20, d < 8 ? 2.0f : 15.0f);
            }
        }
        radar.storms.add(new Storm(0, 3, new Vec3(30 * 2048.0 / res, 64, 20 * 2048.0 / res), 200, 100, 170));
        level.wind = new Vec3(150, 0, 60);
        NeoForge.EVENT_BUS.post(new LightningEvent(new Lightning(new Vec3(-400, 70, 300))));
        System.out.println("Storm: tornadic, windspeed 170, at " + radar.storms.getFirst().position + "; wind " + level.wind.length() + " mph; one lightning strike");

        for (RadarMode mode : RadarMode.values()) {
            radar.tickCount++;
            radar.radarMode = mode;
            print("Frame in " + mode + " mode", renderFrame(radar));
        }
        ClientConfig.radarDebugging = true;
        print("Frame with radar debugging on", renderFrame(radar));
    }

    private static void print(String title, MultiBufferSource.BufferSource frame) {
        System.out.println(title + " (base image " + (RadarMode.isBaseRenderingDisabled() ? "off" : "drawn") + "):");
        frame.buffers.forEach((type, buffer) -> System.out.println("  " + type.name()
                + (type.texture() == null ? "" : " " + type.texture()) + ": " + buffer.vertices.size() / 4 + " quads"));
    }
}
