/*
 * Loads the mod once into a temporary config directory and resets the shared settings before each
 * test. Each test then places a radar in a new Level, fills cells with Start.setCell, adds storms
 * or posts lightning, and draws one frame with Start.renderFrame. The helpers read back what the
 * frame recorded: vertices and colours in the RADAR buffer, or the texture paths of textured
 * render types. Correlation coefficient colours are asked of the mode directly, one
 * PixelRenderData at a time. Settings, PMWeather.RANDOM, the radar counter and the lightning list
 * are static, so each test must set or restore what it relies on.
 */
package net.melbefen.radar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.protomanly.pmweather.PMWeather;
import dev.protomanly.pmweather.block.RadarBlock;
import dev.protomanly.pmweather.block.entity.RadarBlockEntity;
import dev.protomanly.pmweather.config.ClientConfig;
import dev.protomanly.pmweather.weather.Storm;

import host.Start;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.melbefen.radar.overlays.Lightning;
import net.melbefen.radar.overlays.RadarRenderer;
import net.melbefen.radar.overlays.StormIcons;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.nullved.pmweatherapi.client.event.LightningEvent;
import net.nullved.pmweatherapi.client.render.PixelRenderData;
import net.nullved.pmweatherapi.client.render.RadarRenderData;
import net.nullved.pmweatherapi.client.render.radar.RadarOverlays;
import net.nullved.pmweatherapi.client.render.radar.RadarRenderTypes;
import net.nullved.pmweatherapi.radar.RadarMode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The mod loaded once the way the start loads it. Each radar stands at a new place far from the
 * others, so strikes and cached colours of one test never reach another. A grid cell is 20.48
 * blocks (simSize 2048 over resolution 100) and 0.015 render units (diameter 3).
 */
class RadarPlusTest {
    /**
     * Static, so JUnit makes one directory for the whole class; load is given it, and
     * settingReadFromTheClientConfigFile writes radarplus-client.toml into it.
     */
    @TempDir
    static Path configDir;
    static ModContainer container;
    /**
     * Incremented before use in placeRadar and never reset, so radars sit at x = 100,000, then
     * 200,000, and so on, whatever order the tests run in.
     */
    static int radars;

    @BeforeAll
    static void load() throws Exception {
        container = Start.load(configDir);
    }

    /**
     * Config values and radarDebugging are static and JUnit fixes no test order, so each test
     * starts from these values whatever an earlier test changed.
     */
    @BeforeEach
    void defaults() {
        Config.CIRCLE_RADAR_ENABLED.set(true);
        Config.LIGHTNING_OVERLAY_ENABLED.set(true);
        Config.LIGHTNING_STRIKE_TIME.set(3);
        Config.RANGE_DEGRADATION_STRENGTH.set(2);
        Config.STORM_ICONS_ENABLED.set(true);
        ClientConfig.radarDebugging = false;
    }

    @Test
    void loadingRegistersOverlaysModeSettingsScreenAndLightningHandler() {
        assertEquals(List.of(RadarRenderer.class, Lightning.class, StormIcons.class),
                RadarOverlays.getOverlays().stream().map(Object::getClass).toList());
        // Throws, and so fails the test, if no mode is registered under the correlation
        // coefficient id.
        ccMode();
        assertSame(Config.SPEC, container.getConfigs().get(ModConfig.Type.CLIENT));
        // The screen's text shows current values, so it holds the strike time of 3 that defaults
        // set.
        String screen = container.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(container, null).toString();
        assertTrue(screen.contains("lightningStrikeTime = 3"), screen);

        RadarBlockEntity radar = placeRadar(Direction.UP);
        strike(cellPos(radar, 10, 10));
        assertEquals(List.of("textures/radar/lightning.png"), textures(Start.renderFrame(radar)));
    }

    @Test
    void settingReadFromTheClientConfigFile() throws Exception {
        Files.writeString(configDir.resolve("radarplus-client.toml"), "circleRadarEnabled = false\n");
        // Registering again after the file is written makes circleRadarEnabled come from the file,
        // not from the value defaults set.
        container.registerConfig(ModConfig.Type.CLIENT, Config.SPEC);
        RadarBlockEntity radar = placeRadar(Direction.UP);
        Start.setCell(radar, 10, 0, 0.5f, 0, 15);
        // One square cell (4 vertices); three spokes would round onto it.
        assertEquals(4, radarVertices(Start.renderFrame(radar)).size());
    }

    @Test
    void radarImageDrawsSpokesThroughTheModeAndYieldsToDebugging() {
        RadarBlockEntity radar = placeRadar(Direction.UP);
        for (int x = -100; x <= 100; x++)
            for (int z = -100; z <= 100; z++)
                Start.setCell(radar, x, z, 0.5f, 0, 15);
        // 71,280 vertices: 180 × 99 quads of four.
        assertEquals(180 * 99 * 4, radarVertices(Start.renderFrame(radar)).size());
        // Once the mode draws the image, the base image is switched off; with debugging on, the
        // mode draws nothing and the base image comes back.
        assertTrue(RadarMode.isBaseRenderingDisabled());

        ClientConfig.radarDebugging = true;
        assertEquals(0, radarVertices(Start.renderFrame(radar)).size());
        assertFalse(RadarMode.isBaseRenderingDisabled());
    }

    @Test
    void lightningStaysWithinRangeForItsTimeAndCanBeTurnedOff() throws Exception {
        // With a strike time of 1, each 1.1 s sleep below outlasts a strike.
        Config.LIGHTNING_STRIKE_TIME.set(1);
        RadarBlockEntity radar = placeRadar(Direction.UP);
        // 2049 blocks east is one block past the 2048-block range and is not drawn; 2047 south,
        // just inside, is drawn.
        strike(radar.getBlockPos().getCenter().add(2049, 0, 0));
        assertEquals(List.of(), textures(Start.renderFrame(radar)));
        strike(radar.getBlockPos().getCenter().add(0, 0, 2047));
        assertEquals(List.of("textures/radar/lightning.png"), textures(Start.renderFrame(radar)));
        Config.LIGHTNING_OVERLAY_ENABLED.set(false);
        assertEquals(List.of(), textures(Start.renderFrame(radar)));
        Config.LIGHTNING_OVERLAY_ENABLED.set(true);
        Thread.sleep(1100);
        assertEquals(List.of(), textures(Start.renderFrame(radar)));
        // A new strike drops the expired ones even while no radar renders.
        strike(radar.getBlockPos().getCenter().add(2049, 0, 0));
        Thread.sleep(1100);
        strike(radar.getBlockPos().getCenter().add(2049, 0, 0));
        // The list is static and shared by all tests, so every earlier strike counts too; all of
        // them are over 1.1 s old here, which leaves only the last.
        Field strikes = Lightning.class.getDeclaredField("recentStrikes");
        strikes.setAccessible(true);
        assertEquals(1, ((List<?>) strikes.get(null)).size());
    }

    @Test
    void stormIconsForTornadicStormsInRangeInReflectivityOnly() {
        RadarBlockEntity radar = placeRadar(Direction.UP);
        // Only this storm shows: windspeed 100 is in the ef1 tier, the next storm is stage 2 and
        // not tornadic, and the third lies 2100 blocks north, past the 2048-block range.
        radar.storms.add(new Storm(0, 3, cellPos(radar, 20, 0), 200, 100, 100));
        radar.storms.add(new Storm(0, 2, cellPos(radar, -20, 0), 200, 100, 150));
        radar.storms.add(new Storm(0, 3, radar.getBlockPos().getCenter().add(0, 0, -2100), 200, 100, 250));
        assertEquals(List.of("textures/radar/cell/ef1.png"), textures(Start.renderFrame(radar)));
        radar.radarMode = RadarMode.VELOCITY;
        assertEquals(List.of(), textures(Start.renderFrame(radar)));
        radar.radarMode = RadarMode.REFLECTIVITY;
        Config.STORM_ICONS_ENABLED.set(false);
        assertEquals(List.of(), textures(Start.renderFrame(radar)));
    }

    @Test
    void correlationCoefficientColoursAndTheirCache() {
        RadarMode cc = ccMode();
        RadarBlockEntity radar = placeRadar(Direction.UP);
        // With canRender false, even 50 dBZ gives opaque black; with it true, 4 dBZ and no storm
        // also give black, since rgb(0, 0, 0) is the same 0xFF000000.
        assertEquals(0xFF000000, cc.getColorForPixel(pixel(radar, false, 0, 0, 50, 15)));
        assertEquals(rgb(0, 0, 0), cc.getColorForPixel(pixel(radar, true, -20, 0, 4, 15)));
        // Wind 170 lies between the 160 and 180 stops of the wind-band test, inside the yellow
        // band.
        radar.getLevel().wind = new Vec3(170, 0, 0);
        radar.storms.add(new Storm(0, 3, cellPos(radar, 20, 0), 200, 100, 100));
        // Inside a tornadic storm the wind band decides, even without echo.
        assertEquals(rgb(255, 255, 0), cc.getColorForPixel(pixel(radar, true, 20, 0, 0, 15)));

        // Cell (-30, 0) is cached at tick 1. At tick 60, 59 ticks later, the cached colour comes
        // back although dBZ is now 0. At tick 61, 60 ticks later, it is worked out again and comes
        // out black.
        radar.tickCount = 1;
        int cached = cc.getColorForPixel(pixel(radar, true, -30, 0, 50, 15));
        assertNotEquals(rgb(0, 0, 0), cached);
        radar.tickCount = 60;
        assertEquals(cached, cc.getColorForPixel(pixel(radar, true, -30, 0, 0, 15)));
        radar.tickCount = 61;
        assertEquals(rgb(0, 0, 0), cc.getColorForPixel(pixel(radar, true, -30, 0, 0, 15)));
        // The radar reloaded: its tick count restarts below the stored one.
        radar.tickCount = 0;
        // Had the black stored at tick 61 been trusted at tick 0, this would be black.
        assertNotEquals(rgb(0, 0, 0), cc.getColorForPixel(pixel(radar, true, -30, 0, 50, 15)));
    }

    @Test
    void placedRadarFacesTheClickedFaceAndItsImageLiesOnIt() {
        RadarBlockEntity east = placeRadar(Direction.EAST);
        assertEquals(Direction.EAST, east.getBlockState().getValue(Util.FACING));
        Start.setCell(east, 10, 10, 0.5f, 0, 15);
        List<BufferBuilder.Vertex> vertices = radarVertices(Start.renderFrame(east));
        assertFalse(vertices.isEmpty());
        // Every vertex shares x = 0.51, so the image is one flat plane across the x axis, which is
        // the axis the east face looks along.
        assertTrue(vertices.stream().allMatch(v -> Math.abs(v.position.x - 0.51f) < 1e-5));
        assertEquals(Direction.UP, placeRadar(Direction.DOWN).getBlockState().getValue(Util.FACING));
    }

    @Test
    void rangeLossFadesWeakEchoesKeepsStrongOnesAndVelocitySignAndStrengthZeroKeepsAll() {
        Map<String, PixelRenderData> seen = new HashMap<>();
        // Records the data each pixel reaches the mode with, keyed by grid x and z, and draws
        // nothing; a later frame overwrites the entries.
        RadarMode probe = RadarMode.create(ResourceLocation.fromNamespaceAndPath("test", "probe"), p -> {
            seen.put(p.x() + "," + p.z(), p);
            return 0;
        });
        Config.CIRCLE_RADAR_ENABLED.set(false);
        RadarBlockEntity radar = placeRadar(Direction.UP);
        radar.radarMode = probe;
        // The maps store dBZ over 60, so 20 / 60 is a 20 dBZ echo, as the strength-0 frame shows.
        // Cell (100, 0) lies at the range's edge, 2048 blocks east, and (0, 100) is as far south.
        Start.setCell(radar, 100, 0, 20 / 60f, 0, 15);
        Start.setCell(radar, 0, 100, 50 / 60f, -30, 15);
        Start.renderFrame(radar);
        // At full range with strength 2, 20 dBZ fades to nothing while 50 dBZ keeps 14, and
        // velocity -30 shrinks to -3 but stays negative.
        assertEquals(0, seen.get("100,0").rdbz(), 1e-3);
        assertEquals(14, seen.get("0,100").rdbz(), 1e-3);
        assertEquals(-3, seen.get("0,100").vel(), 1e-3);

        Config.RANGE_DEGRADATION_STRENGTH.set(0);
        Start.renderFrame(radar);
        assertEquals(20, seen.get("100,0").rdbz(), 1e-3);
        assertEquals(50, seen.get("0,100").rdbz(), 1e-3);
        assertEquals(-30, seen.get("0,100").vel(), 1e-3);
    }

    @Test
    void debrisBallTiersAfterCompressionAndOnlyFromTornadicStorms() {
        assertEquals(0, debris(0, 3, 132), 0.5f); // 40 + 132 = 172 compresses to 149.6, under every tier
        assertEquals(45, debris(0, 3, 133), 0.5f); // 173 gives 150.4, the 150 tier: 0.75 × 60
        assertEquals(70, debris(0, 3, 219), 0.5f);
        assertEquals(72, debris(0, 3, 220), 0.5f); // 260 gives 220, the top tier
        // Stage 2 and storm type 1 are not tornadic, so there is no debris even at windspeed 500.
        assertEquals(0, debris(0, 2, 500), 0.5f);
        assertEquals(0, debris(1, 3, 220), 0.5f);
    }

    @Test
    void debrisBallFillsTheInnerSeventyPercentAndTheFirstStormWithATierWins() {
        // Storm radius 400 / 2.5 = 160 blocks, so debris reaches 112 blocks from the centre.
        Config.CIRCLE_RADAR_ENABLED.set(false);
        Config.RANGE_DEGRADATION_STRENGTH.set(0);
        RadarBlockEntity radar = placeRadar(Direction.UP);
        Start.setCell(radar, 20, 0, 50 / 60f, 0, 15);
        radar.storms.add(new Storm(0, 3, cellPos(radar, 20, 0).add(113, 0, 0), 200, 100, 220));
        // At 113 blocks the cell is past the 112-block reach, so the echo keeps its 50 dBZ.
        assertEquals(50, reflectivityAt(Start.renderFrame(radar), 20, 0), 0.5f);
        radar.storms.set(0, new Storm(0, 3, cellPos(radar, 20, 0).add(111, 0, 0), 200, 100, 220));
        // At 111 blocks, just inside the reach, the debris value replaces the echo and is almost 0
        // this near the rim.
        assertEquals(0, reflectivityAt(Start.renderFrame(radar), 20, 0), 0.5f);
        radar.storms.set(0, new Storm(0, 3, cellPos(radar, 20, 0).add(56, 0, 0), 200, 100, 220));
        // At 56 blocks, half the reach, the top tier's 72 is scaled by 0.354.
        assertEquals(72 * 0.354f, reflectivityAt(Start.renderFrame(radar), 20, 0), 0.5f);

        radar.storms.clear();
        // Windspeed 100 reaches no tier, so the second storm's 72 is used; once the first storm
        // has 133, its 45 wins over the later, stronger 72.
        radar.storms.add(new Storm(0, 3, cellPos(radar, 20, 0), 200, 100, 100));
        radar.storms.add(new Storm(0, 3, cellPos(radar, 20, 0), 200, 100, 220));
        assertEquals(72, reflectivityAt(Start.renderFrame(radar), 20, 0), 0.5f);
        radar.storms.set(0, new Storm(0, 3, cellPos(radar, 20, 0), 200, 100, 133));
        assertEquals(45, reflectivityAt(Start.renderFrame(radar), 20, 0), 0.5f);
    }

    @Test
    void stormIconTiersAtTheirBoundaries() {
        int[] windspeeds = {65, 66, 86, 87, 111, 112, 136, 137, 166, 167, 200, 201};
        // Each pair brackets a tier change: rot up to 65, then ef0 from 66, ef1 from 87, ef2 from
        // 112, ef3 from 137, ef4 from 167 and ef5 from 201.
        String[] icons = {"rot", "ef0", "ef0", "ef1", "ef1", "ef2", "ef2", "ef3", "ef3", "ef4", "ef4", "ef5"};
        for (int i = 0; i < windspeeds.length; i++) {
            RadarBlockEntity radar = placeRadar(Direction.UP);
            radar.storms.add(new Storm(0, 3, cellPos(radar, 20, 0), 200, 100, windspeeds[i]));
            assertEquals(List.of("textures/radar/cell/" + icons[i] + ".png"), textures(Start.renderFrame(radar)), "windspeed " + windspeeds[i]);
        }
    }

    @Test
    void correlationCoefficientWindBandsAndBlendsBetweenStops() {
        RadarMode cc = ccMode();
        RadarBlockEntity radar = placeRadar(Direction.UP);
        radar.storms.add(new Storm(0, 3, cellPos(radar, 20, 0), 200, 100, 100));
        int[] winds = {280, 279, 260, 220, 200, 180, 160, 130, 120, 80, 79};
        int[] colours = {rgb(0, 0, 0), rgb(128, 128, 128), rgb(128, 128, 128), rgb(10, 10, 190), rgb(120, 120, 255),
                rgb(135, 215, 10), rgb(255, 255, 0), rgb(255, 140, 0), rgb(225, 3, 0), rgb(139, 30, 77), rgb(164, 54, 150)};
        for (int i = 0; i < winds.length; i++) {
            radar.getLevel().wind = new Vec3(0, 0, winds[i]);
            // z runs from -5 to 5, a new cell on each pass, so no colour cached by an earlier pass
            // is returned.
            assertEquals(colours[i], cc.getColorForPixel(pixel(radar, true, 20, i - 5, 30, 15)), "wind " + winds[i]);
        }

        Random random = PMWeather.RANDOM;
        // Fixing nextFloat at 0.5 makes the random part of each colour predictable; the old
        // generator is static, so it is put back in finally.
        PMWeather.RANDOM = new Random() {
            @Override
            public float nextFloat() {
                return 0.5f;
            }
        };
        // These cells lie 60 cells, 1228.8 blocks, from the storm, and each has its own z so that
        // no cached colour is reused.
        try {
            // Warm: 1.015, 30% of the way from pink to purple.
            assertEquals(rgb(227, 142, 195), cc.getColorForPixel(pixel(radar, true, -40, 0, 30, 15)));
            // Just above freezing: 1.015 × 0.93 = 0.944, 88% of the way from yellow to orange.
            assertEquals(rgb(255, 153, 0), cc.getColorForPixel(pixel(radar, true, -40, 1, 30, -1)));
            // Melting layer over 35 dBZ: 0.625 × 0.75 = 0.469, 12.5% of the way from black to blue.
            assertEquals(rgb(1, 1, 23), cc.getColorForPixel(pixel(radar, true, -40, 2, 40, 2)));
        } finally {
            PMWeather.RANDOM = random;
        }
    }

    /**
     * Placing through BlockItem.place with the clicked face sets the facing state the way a
     * player's click would; the entity returned is the one that placement made.
     */
    private static RadarBlockEntity placeRadar(Direction face) {
        Level level = new Level();
        BlockPos pos = new BlockPos(100_000 * ++radars, 64, 0);
        new BlockItem(new RadarBlock()).place(new BlockPlaceContext(level, pos, face));
        return (RadarBlockEntity) level.getBlockEntity(pos);
    }

    private static Vec3 cellPos(RadarBlockEntity radar, int x, int z) {
        // Grid cells times 20.48 give blocks from the block's centre; for example, cell 20 is
        // 409.6 blocks east.
        return radar.getBlockPos().getCenter().add(x * 20.48, 0, z * 20.48);
    }

    private static void strike(Vec3 pos) {
        // Posted on the event bus, so the handler the mod registered at load receives it.
        NeoForge.EVENT_BUS.post(new LightningEvent(new dev.protomanly.pmweather.weather.Lightning(pos)));
    }

    private static RadarMode ccMode() {
        return RadarMode.values().stream().filter(mode -> mode.toString().equals("radarplus:correlation_coefficient")).findFirst().orElseThrow();
    }

    private static PixelRenderData pixel(RadarBlockEntity radar, boolean canRender, int x, int z, float dbz, float temp) {
        Vec3 pos = cellPos(radar, x, z);
        RadarRenderData data = new RadarRenderData(radar, 3.0f, 2048.0f, new PoseStack(), new MultiBufferSource.BufferSource(), 0);
        return new PixelRenderData(canRender, dbz, 0, temp, x, z, 100, pos.x, pos.z, data);
    }

    /**
     * The radar has one storm at cell (20, 0) and no echo, so any dBZ read back there comes from
     * debris alone.
     */
    private static float debris(int stormType, int stage, int windspeed) {
        Config.CIRCLE_RADAR_ENABLED.set(false);
        Config.RANGE_DEGRADATION_STRENGTH.set(0);
        RadarBlockEntity radar = placeRadar(Direction.UP);
        radar.storms.add(new Storm(stormType, stage, cellPos(radar, 20, 0), 200, 100, windspeed));
        return reflectivityAt(Start.renderFrame(radar), 20, 0);
    }

    /** The dBZ that the reflectivity scale (3 red steps a dBZ) drew at a square-grid cell, 0 where nothing was drawn. */
    private static float reflectivityAt(MultiBufferSource.BufferSource frame, int x, int z) {
        List<BufferBuilder.Vertex> vertices = radarVertices(frame);
        // Vertices come four to a quad, and the first and third are opposite corners, so their sum
        // is twice the centre. Cell (20, 0) has centre x 0.3 and a sum of 0.6.
        for (int i = 0; i < vertices.size(); i += 4) {
            BufferBuilder.Vertex first = vertices.get(i), third = vertices.get(i + 2);
            // For example, red 0.6 rounds to 153, which is 51 dBZ.
            if (Math.abs(first.position.x + third.position.x - x * 0.03f) < 1e-4 && Math.abs(first.position.z + third.position.z - z * 0.03f) < 1e-4)
                return Math.round(first.color[0] * 255) / 3f;
        }
        return 0;
    }

    private static List<BufferBuilder.Vertex> radarVertices(MultiBufferSource.BufferSource frame) {
        BufferBuilder buffer = frame.buffers.get(RadarRenderTypes.RADAR);
        // When nothing is drawn there is no RADAR buffer, so an empty list lets a count of 0 be
        // asserted.
        return buffer == null ? List.of() : buffer.vertices;
    }

    private static List<String> textures(MultiBufferSource.BufferSource frame) {
        // One path per textured render type in the frame; each test expects at most one, so the
        // key order never matters.
        return frame.buffers.keySet().stream().filter(type -> type.texture() != null).map(type -> type.texture().getPath()).toList();
    }

    private static int rgb(int r, int g, int b) {
        return 0xFF000000 | r << 16 | g << 8 | b;
    }
}
