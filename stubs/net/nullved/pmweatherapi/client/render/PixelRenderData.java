// Stand-in for the radar API's per-pixel data (the radar API is not rebuilt here): what a radar mode
// colours a pixel from.
package net.nullved.pmweatherapi.client.render;

public record PixelRenderData(boolean canRender, float rdbz, float vel, float temp, int x, int z, int resolution, double wx,
        double wz, RadarRenderData radarRenderData) {}
