/*
 * Replaces the base radar image with its own per-sample drawing, unless client radar debugging is
 * on, in which case base rendering is switched back on and nothing is drawn here. Each sample
 * reads reflectivity, velocity and temperature from the radar block entity's maps. In reflectivity
 * mode it may swap reflectivity for a debris-ball value from nearby tornadic storms. Both values
 * are then weakened with distance from the centre, and the current RadarMode supplies a colour. A
 * quad is emitted only when that colour's alpha is non-zero. Samples follow either polar spokes or
 * a square grid, chosen by config.
 */
package net.melbefen.radar.overlays;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.protomanly.pmweather.block.entity.RadarBlockEntity;
import dev.protomanly.pmweather.config.ClientConfig;
import dev.protomanly.pmweather.config.ServerConfig;
import dev.protomanly.pmweather.weather.Storm;

import java.util.ArrayList;
import java.util.List;

import net.melbefen.radar.Config;
import net.melbefen.radar.RadarPlus;
import net.melbefen.radar.Util;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.nullved.pmweatherapi.client.render.PixelRenderData;
import net.nullved.pmweatherapi.client.render.RadarRenderData;
import net.nullved.pmweatherapi.client.render.radar.IRadarOverlay;
import net.nullved.pmweatherapi.client.render.radar.RadarRenderTypes;
import net.nullved.pmweatherapi.radar.RadarMode;

public class RadarRenderer implements IRadarOverlay {
    @Override
    public void render(boolean canRender, RadarRenderData radarRenderData, Object... args) {
        if (!canRender) return;
        if (ClientConfig.radarDebugging) {
            // The flag is set on every frame, so a change to the debugging setting takes effect on
            // the next render.
            RadarMode.disableBaseRendering(false);
            return;
        }
        RadarMode.disableBaseRendering(true);

        RadarBlockEntity radarBlockEntity = radarRenderData.blockEntity();
        int resolution = ClientConfig.radarResolution;
        Util.rotateOverlay(radarRenderData.poseStack(), radarRenderData);
        VertexConsumer bufferBuilder = radarRenderData.multiBufferSource().getBuffer(RadarRenderTypes.RADAR);
        this.circleRender(bufferBuilder, radarBlockEntity, resolution, radarRenderData);
    }

    /**
     * Samples 180 spokes 2° apart and ranges 1 to resolution-1 on each, so the centre and the ring
     * at resolution are not drawn. Each polar point is snapped to the nearest grid cell with
     * Math.round, so near the centre several spokes read the same cell.
     */
    private void circleRender(VertexConsumer bufferBuilder, RadarBlockEntity radarBlockEntity, int resolution, RadarRenderData radarRenderData) {
        PoseStack.Pose pose = radarRenderData.poseStack().last();
        float sizeRenderDiameter = radarRenderData.sizeRenderDiameter();
        if (Config.CIRCLE_RADAR_ENABLED.get()) {
            int numSpokes = 180;
            for (int angleIndex = 0; angleIndex < numSpokes; angleIndex++) {
                float angle = (float) (angleIndex * Math.PI * 2.0 / numSpokes);
                for (int rangeIndex = 1; rangeIndex < resolution; rangeIndex++) {
                    // Dividing by resolution and multiplying back leaves distance equal to
                    // rangeIndex up to float rounding; rangeIndex 7 gives 7.0.
                    float distance = (float) rangeIndex / resolution * resolution;
                    // For angleIndex 45 (90°) at range 7, cos is near zero and sin is 1, giving
                    // cell (0, 7).
                    int intX = Math.round(distance * (float) Math.cos(angle));
                    int intZ = Math.round(distance * (float) Math.sin(angle));
                    RadarData radarData = this.radarData(intX, intZ, resolution, radarBlockEntity);
                    RadarMode currentMode = getRadarMode(radarRenderData);
                    // The debris intensity is multiplied by 60 to match radarData's scaling of
                    // stored reflectivity, so 1.2 becomes 72. A NaN result means no tornado
                    // reaches this point, and the original data is kept.
                    if (currentMode == RadarMode.REFLECTIVITY) {
                        Vec3 worldPos = pixelPos(intX, intZ, resolution, radarRenderData);
                        float debrisIntensity = this.calcDebrisBall(worldPos, radarBlockEntity);
                        if (!Float.isNaN(debrisIntensity)) {
                            radarData = new RadarData(debrisIntensity * 60.0f, radarData.velocity(), radarData.temp());
                        }
                    }
                    float attenuatedDbz = this.signalLoss(radarData.dbz(), intX, intZ, resolution);
                    float attenuatedVelocity = this.velocityLoss(radarData.velocity(), intX, intZ, resolution);
                    Vec3 worldPos = this.pixelPos(intX, intZ, resolution, radarRenderData);
                    PixelRenderData pixelData = new PixelRenderData(true, attenuatedDbz, attenuatedVelocity, radarData.temp(), intX, intZ, resolution, worldPos.x, worldPos.z, radarRenderData);
                    int pixelColor = currentMode.getColorForPixel(pixelData);
                    // The top byte of the ARGB colour is alpha; fully transparent samples emit no
                    // vertices.
                    if ((pixelColor >> 24 & 255) != 0) {
                        // resolution is passed as the maximum radius, so range maps onto half the
                        // render diameter.
                        this.radLine(bufferBuilder, pose, angle, distance, resolution, pixelColor, sizeRenderDiameter, radarRenderData);
                    }
                }
            }
        } else {
        	this.squareRender(bufferBuilder, radarBlockEntity, resolution, radarRenderData);
        }
    }

    /**
     * Walks a (2*resolution+1)² grid, so the corner cells lie outside radius resolution;
     * resolution 100 gives 201×201 = 40401 samples.
     */
    private void squareRender(VertexConsumer bufferBuilder, RadarBlockEntity radarBlockEntity, int resolution, RadarRenderData radarRenderData) {
        PoseStack.Pose pose = radarRenderData.poseStack().last();
        float sizeRenderDiameter = radarRenderData.sizeRenderDiameter();
        for (int x = -resolution; x <= resolution; ++x) {
            for (int z = -resolution; z <= resolution; ++z) {
                RadarData radarData = this.radarData(x, z, resolution, radarBlockEntity);
                RadarMode currentMode = getRadarMode(radarRenderData);
                if (currentMode == RadarMode.REFLECTIVITY) {
                    Vec3 worldPos = pixelPos(x, z, resolution, radarRenderData);
                    float debrisIntensity = this.calcDebrisBall(worldPos, radarBlockEntity);
                    if (!Float.isNaN(debrisIntensity)) {
                        radarData = new RadarData(debrisIntensity * 60.0f, radarData.velocity(), radarData.temp());
                    }
                }
                float attenuatedDbz = this.signalLoss(radarData.dbz(), x, z, resolution);
                float attenuatedVelocity = this.velocityLoss(radarData.velocity(), x, z, resolution);
                Vec3 worldPos = this.pixelPos(x, z, resolution, radarRenderData);
                PixelRenderData pixelData = new PixelRenderData(true, attenuatedDbz, attenuatedVelocity, radarData.temp(), x, z, resolution, worldPos.x, worldPos.z, radarRenderData);
                int pixelColor = currentMode.getColorForPixel(pixelData);
                if ((pixelColor >> 24 & 255) != 0) {
                    this.renderPixel(bufferBuilder, pose, x, z, resolution, pixelColor, sizeRenderDiameter, radarRenderData);
                }
            }
        }
    }

    private void renderPixel(VertexConsumer bufferBuilder, PoseStack.Pose pose, int x, int z, int resolution, int color, float sizeRenderDiameter, RadarRenderData radarRenderData) {
        // Grid cells span ±resolution and map to ±sizeRenderDiameter/2. With diameter 2 and
        // resolution 100, pixelSize is 0.01 and cell 50 is centred at 0.5.
        float pixelSize = sizeRenderDiameter / (2 * resolution);
        float renderX = (float) x / resolution * (sizeRenderDiameter / 2.0f);
        float renderZ = (float) z / resolution * (sizeRenderDiameter / 2.0f);
        // The ARGB channels are unpacked into 0–1 floats.
        float r = (color >> 16 & 255) / 255.0f;
        float g = (color >> 8 & 255) / 255.0f;
        float b = (color & 255) / 255.0f;
        float a = (color >> 24 & 255) / 255.0f;
        int light = radarRenderData.combinedLightIn();
        bufferBuilder.addVertex(pose.pose(), renderX - pixelSize / 2.0f, 0.0f, renderZ - pixelSize / 2.0f)
                .setColor(r, g, b, a)
                .setLight(light);
        bufferBuilder.addVertex(pose.pose(), renderX - pixelSize / 2.0f, 0.0f, renderZ + pixelSize / 2.0f)
                .setColor(r, g, b, a)
                .setLight(light);
        bufferBuilder.addVertex(pose.pose(), renderX + pixelSize / 2.0f, 0.0f, renderZ + pixelSize / 2.0f)
                .setColor(r, g, b, a)
                .setLight(light);
        bufferBuilder.addVertex(pose.pose(), renderX + pixelSize / 2.0f, 0.0f, renderZ - pixelSize / 2.0f)
                .setColor(r, g, b, a)
                .setLight(light);
    }
    
	/**
	 * Returns a value from the first tornadic storm in the copied list that reaches the point with
	 * an adjusted windspeed of at least 150, otherwise NaN.
	 */
	private float calcDebrisBall(Vec3 worldPos, RadarBlockEntity radarBlockEntity) {
		List<Storm> storms = new ArrayList<>(radarBlockEntity.storms);
		for (Storm storm : storms) {
			if (!storm.isTornadic())
				continue;
			// Zeroing Y makes the distance horizontal only.
			double stormDist = worldPos.multiply(1, 0, 1).distanceTo(storm.position.multiply(1, 0, 1));
			double stormSize = ServerConfig.stormSize / 2.5;
			if (stormDist < stormSize) {
				// Stage 2 scales energy, so energy 100 gives 40. Stage 3 adds 40 to windspeed, and
				// other stages give 0, which never reaches 150.
				float stormWindspeed = switch (storm.stage) {
					case 2 -> storm.energy / 100.0f * 40.0f;
					case 3 -> 40 + storm.windspeed;
					default -> 0;
				};
				// Only 80% of any excess over 60 counts, so 240 becomes 240 - 36 = 204.
				if (stormWindspeed > 60)
					stormWindspeed -= (stormWindspeed - 60) * 0.2f;
				// Reaches 1 at 70% of the outer radius: if stormSize/2.5 is 400, a point 140 away
				// gives 0.5.
				double normalizedDist = stormDist / (stormSize * 0.7);
				if (normalizedDist <= 1) {
					float clampedDist = Mth.clamp((float) normalizedDist, 0, 1);
					float falloff = 1.0f - clampedDist;
					// A falloff of 0.5 gives a multiplier of about 0.354.
					float distanceMultiplier = (float) Math.pow(falloff, 1.5);
					
					// A windspeed of 204 takes the 200 tier: 1.133 × 0.354 ≈ 0.40, which the
					// caller turns into about 24.
					if (stormWindspeed >= 220) return 1.2f * distanceMultiplier;
					if (stormWindspeed >= 210) return 1.1666666666666667f * distanceMultiplier;
					if (stormWindspeed >= 200) return 1.1333333333333333f * distanceMultiplier;
					if (stormWindspeed >= 190) return 1.1f * distanceMultiplier;
					if (stormWindspeed >= 180) return 1.0666666666666667f * distanceMultiplier;
					if (stormWindspeed >= 170) return 0.9166666666666666f * distanceMultiplier;
					if (stormWindspeed >= 160) return 0.8333333333333334f * distanceMultiplier;
					if (stormWindspeed >= 150) return 0.75f * distanceMultiplier;
				}
			}
		}
		return Float.NaN;
	}

	/**
	 * distanceFactor runs from 0 at the centre to 1 at resolution or beyond and is raised to
	 * RANGE_DEGRADATION_STRENGTH; a strength of 0 turns loss off. Values below 21 fade toward 0,
	 * and values from 21 up fade toward 28% of themselves. With strength 2, 50 becomes 14 at full
	 * range and 50 - 36 × 0.25 = 41 at half range.
	 */
	private float signalLoss(float originalDbz, int x, int z, int resolution) {
		// Zero and negative reflectivity pass through unchanged.
		if (originalDbz <= 0) return originalDbz;
		float distance = (float) Math.sqrt(x * x + z * z);
		float distanceFactor = Math.min(distance / resolution, 1.0f);
		final float MIN_SIGNAL_PERCENTAGE = 0.28f;
		final float WEAK_SIGNAL_THRESHOLD = 21.0f;
		double degradationStrength = Config.RANGE_DEGRADATION_STRENGTH.get();
		float attenuationFactor = degradationStrength == 0 ? 0.0f : (float) Math.pow(distanceFactor, degradationStrength);
		float minimumDbz = originalDbz < WEAK_SIGNAL_THRESHOLD ? 0.0f : originalDbz * MIN_SIGNAL_PERCENTAGE;
		return originalDbz - (originalDbz - minimumDbz) * attenuationFactor;
	}

	/**
	 * Uses the same curve as signalLoss, but the floor is always 10% of the original, and negative
	 * values keep their sign; -30 at full range becomes -3.
	 */
	private float velocityLoss(float originalVelocity, int x, int z, int resolution) {
		if (originalVelocity == 0) return originalVelocity;
		float distance = (float) Math.sqrt(x * x + z * z);
		float distanceFactor = Math.min(distance / resolution, 1.0f);
		final float MIN_SIGNAL_PERCENTAGE = 0.1f;
		double degradationStrength = Config.RANGE_DEGRADATION_STRENGTH.get();
		float attenuationFactor = degradationStrength == 0 ? 0.0f : (float) Math.pow(distanceFactor, degradationStrength);
		float minimumVelocity = originalVelocity * MIN_SIGNAL_PERCENTAGE;
		return originalVelocity - (originalVelocity - minimumVelocity) * attenuationFactor;
	}

    /**
     * Emits one quad covering an annular sector from distance to distance+1 grid units, ±0.018 rad
     * about angle. That is about 2.06° wide, so it slightly overlaps the 2° spoke spacing. With
     * distance 50, resolution 100 and diameter 2, the sector runs from 0.5 to 0.51.
     */
    private void radLine(VertexConsumer bufferBuilder, PoseStack.Pose pose, float angle, float distance, float maxRadius, int color, float sizeRenderDiameter, RadarRenderData radarRenderData) {
        float r = (color >> 16 & 255) / 255.0f;
        float g = (color >> 8 & 255) / 255.0f;
        float b = (color & 255) / 255.0f;
        float a = (color >> 24 & 255) / 255.0f;
        int light = radarRenderData.combinedLightIn();
        float lineWidth = 0.018f;
        float startDist = distance * (sizeRenderDiameter / 2.0f) / maxRadius;
        float endDist = (distance + 1.0f) * (sizeRenderDiameter / 2.0f) / maxRadius;
        float ilx = startDist * (float) Math.cos(angle - lineWidth);
        float ilz = startDist * (float) Math.sin(angle - lineWidth);
        float irx = startDist * (float) Math.cos(angle + lineWidth);
        float irz = startDist * (float) Math.sin(angle + lineWidth);
        float olx = endDist * (float) Math.cos(angle - lineWidth);
        float olz = endDist * (float) Math.sin(angle - lineWidth);
        float orx = endDist * (float) Math.cos(angle + lineWidth);
        float orz = endDist * (float) Math.sin(angle + lineWidth);
        bufferBuilder.addVertex(pose.pose(), ilx, 0.0f, ilz)
                .setColor(r, g, b, a)
                .setLight(light);
        bufferBuilder.addVertex(pose.pose(), irx, 0.0f, irz)
                .setColor(r, g, b, a)
                .setLight(light);
        bufferBuilder.addVertex(pose.pose(), orx, 0.0f, orz)
                .setColor(r, g, b, a)
                .setLight(light);
        bufferBuilder.addVertex(pose.pose(), olx, 0.0f, olz)
                .setColor(r, g, b, a)
                .setLight(light);
    }

    /**
     * Flattens the cell into a map key by shifting x and z by resolution+1 and scaling z by the
     * row width 2*resolution+1 in long arithmetic; with resolution 100, cell (0,0) becomes 101 +
     * 101 × 201 = 20402. Missing entries default to 0 reflectivity, 0 velocity and 15 temperature,
     * and reflectivity is scaled by 60.
     */
    private RadarData radarData(int x, int z, int resolution, RadarBlockEntity radarBlockEntity) {
        long id = (x + resolution + 1) + (z + resolution + 1) * (resolution * 2L + 1L);
        float dbz = radarBlockEntity.reflectivityMap.getOrDefault(id, 0.0f) * 60.0f;
        float velocity = radarBlockEntity.velocityMap.getOrDefault(id, 0.0f);
        float temp = radarBlockEntity.temperatureMap.getOrDefault(id, 15.0f);
        return new RadarData(dbz, velocity, temp);
    }

    private record RadarData(float dbz, float velocity, float temp) {}

    private Vec3 pixelPos(int x, int z, int resolution, RadarRenderData radarRenderData) {
        // Maps the cell into render space the same way renderPixel does, then converts that point
        // to world coordinates around the radar block.
        return radarToWorldCoords((double) x / resolution * (radarRenderData.sizeRenderDiameter() / 2.0), (double) z / resolution * (radarRenderData.sizeRenderDiameter() / 2.0), radarRenderData.blockEntity().getBlockPos(), radarRenderData.sizeRenderDiameter(), radarRenderData.simSize());
    }

    @Override
    public String getModID() {
        return RadarPlus.MODID;
    }
}
