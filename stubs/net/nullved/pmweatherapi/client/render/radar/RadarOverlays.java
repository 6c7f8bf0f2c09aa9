// Stand-in for the radar API's overlay registry (the radar API is not rebuilt here): each radar frame
// renders every registered overlay inside its own push and pop of the pose.
package net.nullved.pmweatherapi.client.render.radar;

import java.util.ArrayList;
import java.util.List;

import net.nullved.pmweatherapi.client.render.RadarRenderData;

public class RadarOverlays {
    private static final List<IRadarOverlay> OVERLAYS = new ArrayList<>();

    public static void registerOverlay(IRadarOverlay overlay) {
        OVERLAYS.add(overlay);
    }

    public static List<IRadarOverlay> getOverlays() {
        return List.copyOf(OVERLAYS);
    }

    public static void renderOverlays(boolean canRender, RadarRenderData radarRenderData, Object... args) {
        for (IRadarOverlay overlay : OVERLAYS) {
            radarRenderData.poseStack().pushPose();
            overlay.render(canRender, radarRenderData, args);
            radarRenderData.poseStack().popPose();
        }
    }
}
