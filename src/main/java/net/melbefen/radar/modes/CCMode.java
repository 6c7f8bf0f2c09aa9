/*
 * Registers a radar mode that colours each pixel by a simulated correlation coefficient. CalcCC
 * serves a colour from a static cache keyed by radar position and pixel index while the entry is
 * under 60 radar ticks old. On a miss, calculateCCColor either picks a wind-speed band code, when
 * the pixel lies inside a tornadic storm, or derives a value from reflectivity and temperature
 * with random jitter. CCTable then turns the code or value into an ARGB colour, blending between
 * colour stops with lerpColor.
 */
package net.melbefen.radar.modes;

import dev.protomanly.pmweather.PMWeather;
import dev.protomanly.pmweather.block.entity.RadarBlockEntity;
import dev.protomanly.pmweather.weather.Storm;
import dev.protomanly.pmweather.weather.WindEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.melbefen.radar.RadarPlus;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.nullved.pmweatherapi.client.render.PixelRenderData;
import net.nullved.pmweatherapi.radar.RadarMode;

public class CCMode
{
    /**
     * Outer key is the radar block position and the inner key is the pixel index from CalcCC; both
     * maps are concurrent. Cleanup removes only expired inner entries, not per-radar maps.
     */
    private static final Map<BlockPos, Map<Long, CachedCCData>> CC_CACHE = new ConcurrentHashMap<>();
    private static final int CACHE_DURATION_TICKS = 60;

    private record CachedCCData(int color, long timestamp)
    {
        boolean isExpired(long currentTick)
        {
            // Stored at tick 100, the entry is expired from tick 160 on, and before tick 100 (the
            // radar's tick count restarted since).
            return currentTick < this.timestamp || (currentTick - this.timestamp) >= CACHE_DURATION_TICKS;
        }
    }

    public static void create()
    {
        // Registered as radarplus:correlation_coefficient, with CalcCC supplying each pixel's
        // colour.
        RadarMode.create(ResourceLocation.fromNamespaceAndPath(RadarPlus.MODID, "correlation_coefficient"), CCMode::CalcCC);
    }

    private static int CalcCC(PixelRenderData prd)
    {
        // Pixels that cannot be rendered are drawn opaque black and never enter the cache.
        if (!prd.canRender())
            return 0xFF000000;

        RadarBlockEntity radarBlockEntity = prd.radarRenderData().blockEntity();
        BlockPos radarPos = radarBlockEntity.getBlockPos();
        long currentTick = radarBlockEntity.tickCount;

        // Unique index of this pixel within the radar grid
        int resolution = prd.resolution();
        // Shifts x and z by resolution + 1 and uses a row width of 2 * resolution + 1. For
        // resolution 50, x = 0 and z = 0 give 51 + 51 * 101 = 5202. The 2L keeps the product in
        // long arithmetic.
        long pixelId = (prd.x() + resolution + 1) + ((prd.z() + resolution + 1) * (resolution * 2L + 1));

        Map<Long, CachedCCData> radarCache = CC_CACHE.computeIfAbsent(radarPos, k -> new ConcurrentHashMap<>());

        CachedCCData cached = radarCache.get(pixelId);
        if (cached != null && !cached.isExpired(currentTick))
            return cached.color;

        // The computed colour includes random jitter, so caching it keeps a pixel steady for up to
        // 60 ticks instead of changing every frame.
        int calculatedColor = calculateCCColor(prd, radarBlockEntity);

        radarCache.put(pixelId, new CachedCCData(calculatedColor, currentTick));

        // Cleanup runs only when a cache miss happens on a tick that is a multiple of 100, and
        // then sweeps this radar's whole map.
        if (currentTick % 100 == 0)
            cleanupCache(radarPos, currentTick);

        return calculatedColor;
    }

    private static void cleanupCache(BlockPos radarPos, long currentTick)
    {
        Map<Long, CachedCCData> radarCache = CC_CACHE.get(radarPos);
        if (radarCache != null)
            radarCache.entrySet().removeIf(entry -> entry.getValue().isExpired(currentTick));
    }

    private static int calculateCCColor(PixelRenderData prd, RadarBlockEntity radarBlockEntity)
    {
        float dbz = prd.rdbz();
        float temp = prd.temp();
        Vec3 worldPos = new Vec3(prd.wx(), radarBlockEntity.getBlockPos().getY(), prd.wz());

        // Iterates over a copy of the storm list, so the loop does not see later changes to that
        // list.
        List<Storm> storms = new ArrayList<>(radarBlockEntity.storms);
        for (Storm storm : storms) {
            if (storm.isTornadic()) {
                // Multiplying by (1, 0, 1) zeroes both Y values, so this is a horizontal distance.
                double stormDist = worldPos.multiply(1, 0, 1).distanceTo(storm.position.multiply(1, 0, 1));
                // Sets the affected radius: the full width under 100, 85% from 100 to 150, and 55%
                // above 150. For example, width 200 gives 110.
                double stormSize = storm.width * 0.85;
                if (storm.width < 100)
                    stormSize = storm.width;
                else if (storm.width > 150)
                    stormSize = storm.width * 0.55;
                if (stormDist < stormSize) {
                    // The first tornadic storm covering the pixel decides the colour. The wind
                    // vector's length is mapped to a code from -2 down to -1.1; for example, 190
                    // gives -1.6, which CCTable draws as rgb(135, 215, 10).
                    Vec3 windVector = WindEngine.getWind(worldPos, radarBlockEntity.getLevel(), false, false, false);
                    float windMph = (float) windVector.length();
                    if (windMph >= 280)
                        return CCTable(-2);
                    if (windMph >= 260)
                        return CCTable(-1.9f);
                    if (windMph >= 220)
                        return CCTable(-1.8f);
                    if (windMph >= 200)
                        return CCTable(-1.7f);
                    if (windMph >= 180)
                        return CCTable(-1.6f);
                    if (windMph >= 160)
                        return CCTable(-1.5f);
                    if (windMph >= 130)
                        return CCTable(-1.4f);
                    if (windMph >= 120)
                        return CCTable(-1.3f);
                    if (windMph >= 80)
                        return CCTable(-1.2f);
                    return CCTable(-1.1f);
                }
            }
        }

        // Weak echoes below 5 dBZ get code -1, which CCTable draws black.
        if (dbz < 5)
            return CCTable(-1);

        float cc;
        // Ranges by case: at or below 0, about 1.0 to 1.03, scaled by 0.9 to 0.96 when above -3.
        // From 0 to 4, 0.5 to 0.75, times 0.75 above 35 dBZ. When warmer, 1.0 to 1.03 below 63
        // dBZ, otherwise 0.85 to 0.90.
        if (temp <= 0)
        {
            cc = 1 + (PMWeather.RANDOM.nextFloat() * 0.03f);
            if (temp > -3)
                cc *= (0.9f + (PMWeather.RANDOM.nextFloat() * 0.06f));
        }
        else if (temp >= 0 && temp <= 4)
        {
            cc = 0.5f + (PMWeather.RANDOM.nextFloat() * 0.25f);
            if (dbz > 35)
                cc *= 0.75f;
        }
        else if (dbz < 63)
        {
            cc = 1 + (PMWeather.RANDOM.nextFloat() * 0.03f);
        }
        else
        {
            cc = 0.85f + (PMWeather.RANDOM.nextFloat() * 0.05f);
        }

        // Adds jitter of up to ±0.0075, then clamps to the 0 to 1.05 range that CCTable covers.
        cc += ((PMWeather.RANDOM.nextFloat() - 0.5f) * 0.015f);

        cc = Math.clamp(cc, 0, 1.05f);

        return CCTable(cc);
    }

    /**
     * Blends each 8-bit channel, alpha included, linearly and truncates the result. A factor of
     * 0.5 between green 255 and 140 gives 197.
     */
    private static int lerpColor(float factor, int color1, int color2)
    {
        factor = Math.clamp(factor, 0f, 1f);
        int a1 = (color1 >> 24) & 0xFF;
        int r1 = (color1 >> 16) & 0xFF;
        int g1 = (color1 >> 8) & 0xFF;
        int b1 = color1 & 0xFF;

        int a2 = (color2 >> 24) & 0xFF;
        int r2 = (color2 >> 16) & 0xFF;
        int g2 = (color2 >> 8) & 0xFF;
        int b2 = color2 & 0xFF;

        int a = (int)(a1 + factor * (a2 - a1));
        int r = (int)(r1 + factor * (r2 - r1));
        int g = (int)(g1 + factor * (g2 - g1));
        int b = (int)(b1 + factor * (b2 - b1));

        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Alpha is always forced to 0xFF.
     */
    private static int rgb(int r, int g, int b) {
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * The band codes match exactly because callers pass the same float literals. Any other
     * negative value is drawn black. Values from 0 to 1.05 are blended within colour stops; for
     * example, 0.96 gives a factor of about 0.5 between (255, 140, 0) and (225, 3, 0), which is
     * roughly (240, 71, 0).
     */
    private static int CCTable(float ccValue)
    {
        if (ccValue == -2) return rgb(0, 0, 0);
        if (ccValue == -1.9f) return rgb(128, 128, 128);
        if (ccValue == -1.8f) return rgb(10, 10, 190);
        if (ccValue == -1.7f) return rgb(120, 120, 255);
        if (ccValue == -1.6f) return rgb(135, 215, 10);
        if (ccValue == -1.5f) return rgb(255, 255, 0);
        if (ccValue == -1.4f) return rgb(255, 140, 0);
        if (ccValue == -1.3f) return rgb(225, 3, 0);
        if (ccValue == -1.2f) return rgb(139, 30, 77);
        if (ccValue == -1.1f) return rgb(164, 54, 150);
        if (ccValue == -1) return rgb(0, 0, 0);
        if (ccValue < 0) return rgb(0, 0, 0);

        ccValue = Math.clamp(ccValue, 0, 1.05f);

        if (ccValue >= 1.05f) return rgb(164, 54, 150);
        if (ccValue >= 1.0f) {
            float factor = (ccValue - 1.0f) / 0.05f;
            return lerpColor(factor, rgb(255, 180, 215), rgb(164, 54, 150));
        }
        if (ccValue >= 0.99f) {
            float factor = (ccValue - 0.99f) / 0.01f;
            return lerpColor(factor, rgb(139, 30, 77), rgb(255, 180, 215));
        }
        if (ccValue >= 0.97f) {
            float factor = (ccValue - 0.97f) / 0.02f;
            return lerpColor(factor, rgb(225, 3, 0), rgb(139, 30, 77));
        }
        if (ccValue >= 0.95f) {
            float factor = (ccValue - 0.95f) / 0.02f;
            return lerpColor(factor, rgb(255, 140, 0), rgb(225, 3, 0));
        }
        if (ccValue >= 0.9f) {
            float factor = (ccValue - 0.9f) / 0.05f;
            return lerpColor(factor, rgb(255, 255, 0), rgb(255, 140, 0));
        }
        if (ccValue >= 0.85f) {
            float factor = (ccValue - 0.85f) / 0.05f;
            return lerpColor(factor, rgb(135, 215, 10), rgb(255, 255, 0));
        }
        if (ccValue >= 0.8f) {
            float factor = (ccValue - 0.8f) / 0.05f;
            return lerpColor(factor, rgb(95, 245, 100), rgb(135, 215, 10));
        }
        if (ccValue >= 0.75f) {
            float factor = (ccValue - 0.75f) / 0.05f;
            return lerpColor(factor, rgb(120, 120, 255), rgb(95, 245, 100));
        }
        if (ccValue >= 0.6f) {
            float factor = (ccValue - 0.6f) / 0.15f;
            return lerpColor(factor, rgb(10, 10, 190), rgb(120, 120, 255));
        }
        if (ccValue >= 0.45f) {
            float factor = (ccValue - 0.45f) / 0.15f;
            return lerpColor(factor, rgb(0, 0, 0), rgb(10, 10, 190));
        }

        // Below 0.45 the colour fades from white at 0 to black at 0.45.
        float factor = ccValue / 0.45f;
        return lerpColor(factor, rgb(255, 255, 255), rgb(0, 0, 0));
    }
}
