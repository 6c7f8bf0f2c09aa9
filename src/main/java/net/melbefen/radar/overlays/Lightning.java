/*
 * Keeps a client-side list of lightning strike positions and draws a lightning texture on the
 * radar for each one. The static handler onLightning stamps each strike with the wall-clock time
 * at which the event is handled. render() then drops strikes older than the configured number of
 * seconds, rotates the shared pose once, and draws each remaining strike whose distance from the
 * radar block's centre is within simSize.
 */
package net.melbefen.radar.overlays;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.melbefen.radar.Config;
import net.melbefen.radar.RadarPlus;
import net.melbefen.radar.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.nullved.pmweatherapi.client.event.LightningEvent;
import net.nullved.pmweatherapi.client.render.RadarRenderData;
import net.nullved.pmweatherapi.client.render.radar.IRadarOverlay;

@OnlyIn(Dist.CLIENT)
public class Lightning implements IRadarOverlay {
    /**
     * Shared by every Lightning instance: strikes are added by the static event handler and
     * removed when they expire, inside render() and before each new strike.
     */
    private static final List<LightningStrike> recentStrikes = new ArrayList<>();

    /**
     * A strike's world position and the System.currentTimeMillis value taken when its event was
     * handled.
     */
    private record LightningStrike(Vec3 position, long timestamp) {}
    
    @Override
    public void render(boolean canRender, RadarRenderData radarRenderData, Object... args) {
        if (!canRender) return;
        if (!Config.LIGHTNING_OVERLAY_ENABLED.get()) return;
        BlockEntity blockEntity = radarRenderData.blockEntity();
        BlockPos pos = blockEntity.getBlockPos();
        float simSize = radarRenderData.simSize();
        long currentTime = System.currentTimeMillis();
        // The config value is in seconds, so it is multiplied by 1000 to match the millisecond
        // timestamps; with a setting of 5, a strike aged 5001 ms is removed.
        recentStrikes.removeIf(oldStrike -> currentTime - oldStrike.timestamp > 1000L * Config.LIGHTNING_STRIKE_TIME.get());
        // Applied once before the loop, so every strike is drawn in the same rotated frame.
        Util.rotateOverlay(radarRenderData.poseStack(), radarRenderData);
        for (LightningStrike strike : recentStrikes) {
            // Distance is 3D, height included, measured to the block centre; strikes beyond
            // simSize are not drawn.
            double distance = strike.position.distanceTo(pos.getCenter());
            if (distance <= simSize) renderLightning(radarRenderData, strike.position);
        }
    }

    @SubscribeEvent
    public static void onLightning(LightningEvent event) {
        dev.protomanly.pmweather.weather.Lightning lightning = event.getLightning();
        long currentTime = System.currentTimeMillis();
        // Pruning here as well keeps the list from growing while no radar is rendering.
        recentStrikes.removeIf(oldStrike -> currentTime - oldStrike.timestamp > 1000L * Config.LIGHTNING_STRIKE_TIME.get());
        recentStrikes.add(new LightningStrike(lightning.position, currentTime));
    }

    private void renderLightning(RadarRenderData radarRenderData, Vec3 worldPos) {
        Vec3 radarCoords = worldToRadarCoords(worldPos, radarRenderData);
        PoseStack pose = radarRenderData.poseStack();
        // The push and pop keep each strike's translate, scale and rotation from carrying over to
        // the next strike.
        pose.pushPose();
        // The small Y offset lifts the texture just above the radar surface; scale 0.2 shrinks it
        // and the -90° X rotation lays it flat.
        pose.translate(radarCoords.x, 0.002F, radarCoords.z);
        pose.scale(0.2f, 0.2f, 0.2f);
        pose.mulPose(Axis.XP.rotationDegrees(-90));
        this.renderTexture(ResourceLocation.fromNamespaceAndPath(RadarPlus.MODID, "textures/radar/lightning.png"), radarRenderData, pose);
        pose.popPose();
    }

    @Override
    public String getModID() {
        return RadarPlus.MODID;
    }
}
