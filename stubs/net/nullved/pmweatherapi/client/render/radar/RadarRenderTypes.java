// Stand-in for the radar API's render types (the radar API is not rebuilt here).
package net.nullved.pmweatherapi.client.render.radar;

import net.minecraft.client.renderer.RenderType;

public class RadarRenderTypes {
    public static final RenderType RADAR = new RenderType("radar", null);
}
