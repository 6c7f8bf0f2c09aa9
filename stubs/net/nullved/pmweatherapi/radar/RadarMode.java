// Stand-in for the radar API's radar modes (the radar API is not rebuilt here): reflectivity and
// velocity with plain colour scales, and the modes that mods add, in the order a radar cycles
// through them. Whether the base radar image is drawn is only recorded.
package net.nullved.pmweatherapi.radar;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import net.nullved.pmweatherapi.client.render.PixelRenderData;

public class RadarMode {
    private static final List<RadarMode> MODES = new ArrayList<>();
    private static boolean baseRenderingDisabled;

    /** Transparent under 5 dBZ, then green to red up to 85 dBZ. */
    public static final RadarMode REFLECTIVITY = create(ResourceLocation.fromNamespaceAndPath("pmweather", "reflectivity"), pixel -> {
        if (pixel.rdbz() < 5) return 0;
        int red = Math.clamp((long) (pixel.rdbz() * 3), 0, 255);
        return 0xFF000000 | red << 16 | (255 - red) << 8;
    });
    /** Transparent under 1 in magnitude, red away from the radar and green toward it. */
    public static final RadarMode VELOCITY = create(ResourceLocation.fromNamespaceAndPath("pmweather", "velocity"), pixel -> {
        if (Math.abs(pixel.vel()) < 1) return 0;
        int shade = Math.clamp((long) (Math.abs(pixel.vel()) * 8), 64, 255);
        return 0xFF000000 | (pixel.vel() > 0 ? shade << 16 : shade << 8);
    });

    private final ResourceLocation id;
    private final Function<PixelRenderData, Integer> colorFunction;

    private RadarMode(ResourceLocation id, Function<PixelRenderData, Integer> colorFunction) {
        this.id = id;
        this.colorFunction = colorFunction;
    }

    public static RadarMode create(ResourceLocation id, Function<PixelRenderData, Integer> colorFunction) {
        RadarMode mode = new RadarMode(id, colorFunction);
        MODES.add(mode);
        return mode;
    }

    public static List<RadarMode> values() {
        return List.copyOf(MODES);
    }

    public int getColorForPixel(PixelRenderData pixelRenderData) {
        return colorFunction.apply(pixelRenderData);
    }

    public static void disableBaseRendering(boolean disable) {
        baseRenderingDisabled = disable;
    }

    public static boolean isBaseRenderingDisabled() {
        return baseRenderingDisabled;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
