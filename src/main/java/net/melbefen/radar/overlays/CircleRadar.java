/*
 * Draws a radar overlay in place of the base radar image, taking per-cell reflectivity, velocity
 * and temperature from the radar block entity's maps. For each cell it reads the map values and,
 * in reflectivity mode, may swap in a debris-ball strength from nearby mature storms. It then
 * weakens both values with distance from the radar centre, asks the radar mode for a colour, and
 * writes one flat quad per visible cell into the buffer. A config flag chooses between a polar
 * layout of 180 spokes and a square grid; both layouts share the same per-cell pipeline.
 */
package net.melbefen.radar.overlays;

import com.mojang.blaze3d.vertex.BufferBuilder;

import dev.protomanly.pmweather.block.entity.RadarBlockEntity;
import dev.protomanly.pmweather.config.ClientConfig;
import dev.protomanly.pmweather.config.ServerConfig;
import dev.protomanly.pmweather.weather.Storm;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.melbefen.radar.Config;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.nullved.pmweatherapi.client.render.IRadarOverlay;
import net.nullved.pmweatherapi.client.render.PixelRenderData;
import net.nullved.pmweatherapi.client.render.RenderData;
import net.nullved.pmweatherapi.radar.RadarMode;

import org.joml.Vector3f;

public class CircleRadar implements IRadarOverlay {
    /**
     * Base rendering is switched off on every frame this overlay draws and switched back on only
     * in radar debugging mode, so the debugging view shows the base image instead of this overlay.
     */
    @Override
    public void render(boolean canRender, RenderData r, BufferBuilder b, Object... args) {
        if (!canRender)
            return;
        if (ClientConfig.radarDebugging) {
            RadarMode.disableBaseRendering(false);
            return;
        }
        RadarMode.disableBaseRendering(true);

        RadarBlockEntity blockEntity = (RadarBlockEntity) r.blockEntity();
        int resolution = ClientConfig.radarResolution;
        float diameter = r.sizeRenderDiameter();

        circleRender(b, blockEntity, resolution, diameter, r);
    }

    private void circleRender(BufferBuilder b, RadarBlockEntity blockEntity, int resolution, float diameter,
            RenderData r) {
        if (Config.CIRCLE_RADAR_ENABLED.get()) {
            // Spokes sit 2π/180 ≈ 0.0349 rad apart, while each sector spans 2 × 0.018 = 0.036 rad
            // in renderRadialLine, so neighbouring sectors overlap slightly and leave no gaps.
            int numSpokes = 180;

            for (int spoke = 0; spoke < numSpokes; spoke++) {
                float angle = (float) (spoke * Math.PI * 2.0 / numSpokes);

                for (int ring = 1; ring < resolution; ring++) {
                    // This reduces to the ring number itself (ring 7 of 100 gives 7.0), so the
                    // radius is measured in cell units. Rings stop at resolution − 1, so the
                    // outermost sector ends at the edge of the render diameter.
                    float radius = (float) ring / resolution * resolution;

                    float realX = radius * (float) Math.cos(angle);
                    float realY = radius * (float) Math.sin(angle);

                    // Rounding snaps the polar sample to the nearest grid cell, because the data
                    // maps are keyed by integer cell coordinates.
                    int curPixelX = Math.round(realX);
                    int curPixelY = Math.round(realY);

                    RadarData data = radarData(curPixelX, curPixelY, resolution, blockEntity);
                    RadarMode mode = getRadarMode(r);
                    if (mode == RadarMode.REFLECTIVITY) {
                        // -- Check for destruction, only works with reflectivity color palette.
                        Vec3 pos = pixelPos(curPixelX, curPixelY, resolution, blockEntity);
                        float pint = calcDebrisBall(pos, blockEntity);
                        if (!Float.isNaN(pint)) {
                            // The debris value is scaled by 60 like map reflectivity, so a debris
                            // value of 1.0 becomes 60 dBZ; velocity and temperature keep their map
                            // values.
                            data = new RadarData(pint * 60, data.velocity(), data.temp());
                        }
                    }

                    float processedDbz = signalLoss(data.dbz(), curPixelX, curPixelY, resolution);
                    float processedVelocity = velocityLoss(data.velocity(), curPixelX, curPixelY, resolution);

                    Vec3 pos = pixelPos(curPixelX, curPixelY, resolution, blockEntity);
                    PixelRenderData pd = new PixelRenderData(true, processedDbz,
                            processedVelocity, data.temp(), curPixelX, curPixelY, resolution, pos, r);
                    Color color = mode.getColorForPixel(pd);

                    // Cells whose colour is fully transparent emit no quad at all.
                    if (color.getAlpha() == 0)
                        continue;

                    renderRadialLine(b, angle, radius, resolution, color, diameter);
                }
            }
        } else {
            squareRender(b, blockEntity, resolution, diameter, r);
        }
    }

    private void squareRender(BufferBuilder b, RadarBlockEntity blockEntity, int resolution, float diameter,
            RenderData r) {
        // Covers (2·resolution + 1)² cells. Loss is measured from the centre, so corner cells
        // beyond the circle get the full edge attenuation.
        for (int curPixelX = -resolution; curPixelX <= resolution; curPixelX++) {
            for (int curPixelY = -resolution; curPixelY <= resolution; curPixelY++) {

                RadarData data = radarData(curPixelX, curPixelY, resolution, blockEntity);
                RadarMode mode = getRadarMode(r);
                if (mode == RadarMode.REFLECTIVITY) {
                    // -- Check for destruction, only works with reflectivity color palette.
                    Vec3 pos = pixelPos(curPixelX, curPixelY, resolution, blockEntity);
                    float pint = calcDebrisBall(pos, blockEntity);
                    if (!Float.isNaN(pint)) {
                        data = new RadarData(pint * 60, data.velocity(), data.temp());
                    }
                }

                float processedDbz = signalLoss(data.dbz, curPixelX, curPixelY, resolution);
                float processedVelocity = velocityLoss(data.velocity, curPixelX, curPixelY, resolution);

                Vec3 pos = pixelPos(curPixelX, curPixelY, resolution, blockEntity);
                PixelRenderData pd = new PixelRenderData(true, processedDbz,
                        processedVelocity, data.temp, curPixelX, curPixelY, resolution, pos, r);
                Color color = mode.getColorForPixel(pd);

                if (color.getAlpha() == 0)
                    continue;

                renderSquarePixel(b, curPixelX, curPixelY, resolution, color, diameter);
            }
        }
    }

    private void renderSquarePixel(BufferBuilder b, int centerX, int centerY, int resolution, Color color,
            float diameter) {
        // Maps cell coordinates −resolution…resolution onto −diameter/2…diameter/2. For resolution
        // 100 and diameter 2, each cell is 0.01 wide and cell x = 50 is centred at 0.5.
        float pixelSize = diameter / (2 * resolution);
        float posX = (float) centerX / resolution * (diameter / 2);
        float posY = (float) centerY / resolution * (diameter / 2);

        float r = color.getRed() / 255f;
        float g = color.getGreen() / 255f;
        float bl = color.getBlue() / 255f;
        float a = color.getAlpha() / 255f;

        // The corners lie in the horizontal plane at height 0 and go around the square in order,
        // as the quad needs.
        Vector3f p1 = new Vector3f(posX - (pixelSize / 2), 0, posY - (pixelSize / 2));
        Vector3f p2 = new Vector3f(posX - (pixelSize / 2), 0, posY + (pixelSize / 2));
        Vector3f p3 = new Vector3f(posX + (pixelSize / 2), 0, posY + (pixelSize / 2));
        Vector3f p4 = new Vector3f(posX + (pixelSize / 2), 0, posY - (pixelSize / 2));

        b.addVertex(p1).setColor(r, g, bl, a);
        b.addVertex(p2).setColor(r, g, bl, a);
        b.addVertex(p3).setColor(r, g, bl, a);
        b.addVertex(p4).setColor(r, g, bl, a);
    }

    private float calcDebrisBall(Vec3 pixPos, RadarBlockEntity blockEntity) {
        // Iterates over a copy of the storm list, so the live collection is not traversed directly
        // while rendering.
        List<Storm> strz = new ArrayList<>(blockEntity.storms);
        Iterator stormIterator = strz.iterator();

        while (true) {
            while (true) {
                Storm storm;
                do {
                    if (!stormIterator.hasNext()) {
                        return Float.NaN;
                    }

                    storm = (Storm) stormIterator.next();
                } while (storm.stormType != 0 || storm.stage < 3);

                // Distance is horizontal only: both positions have their Y set to zero before
                // comparison.
                double dist = pixPos.multiply(1.0, 0.0, 1.0).distanceTo(storm.position.multiply(1.0, 0.0, 1.0));
                double size = ServerConfig.stormSize / 2.5;
                if (dist < size) {
                    float v3;
                    switch (storm.stage) {
                        case 2:
                            v3 = storm.energy / 100.0F * 40.0F;
                            break;
                        case 3:
                            // Example: windspeed 200 gives 240. Above 60, a fifth of the excess is
                            // removed, giving 240 − 36 = 204.
                            v3 = 40.0F + storm.windspeed;
                            break;
                        default:
                            v3 = 0.0F;
                    }
                    if (v3 > 60.0) {
                        v3 -= (v3 - 60.0F) * 0.2F;
                    }

                    // Full strength is reached only inside 70% of the storm radius.
                    // intensityDistance 0.5 gives (0.5)^1.5 ≈ 0.354 as the falloff.
                    double intensityDistance = dist / (size * 0.7);

                    if (intensityDistance <= 1.0) {
                        float fvint = (float) Math.pow(1.0 - (double) Mth.clamp((float) intensityDistance, 0.0F, 1.0F),
                                1.5);

                        // The intensity tiers run from 170 up. Working back through the 60 cap,
                        // 170 needs a raw value of 197.5, so a stage 3 storm needs windspeed ≥
                        // 157.5. Storms below that fall through to the next storm. The first
                        // qualifying storm wins, and NaN means no debris value applies.
                        if (v3 >= 220.0F) {
                            return 1.2F * fvint;
                        } else if (v3 >= 210.0F) {
                            return 1.1666666F * fvint;
                        } else if (v3 >= 200.0F) {
                            return 1.1333333F * fvint;
                        } else if (v3 >= 190.0F) {
                            return 1.1F * fvint;
                        } else if (v3 >= 180.0F) {
                            return 1.0666667F * fvint;
                        } else if (v3 >= 170.0F) {
                            return 0.9166667F * fvint;
                        }
                    }
                }
            }
        }
    }

    private float signalLoss(float originalDbz, int x, int y, int maxRange) {
        // Non-positive reflectivity is returned unchanged.
        if (originalDbz <= 0)
            return originalDbz;

        float distance = (float) Math.sqrt(x * x + y * y);
        // Distance is in cells and is capped at the range edge, so the ratio stays in 0…1.
        float distanceRatio = Math.min(distance / maxRange, 1.0f);

        float MIN_SIGNAL_PERCENTAGE = 0.28f;
        float WEAK_SIGNAL_THRESHOLD = 21.0f;
        double degradationStrength = Config.RANGE_DEGRADATION_STRENGTH.get();

        float attenuationFactor = (float) Math.pow(distanceRatio, degradationStrength);

        // Echoes below 21 dBZ can fade to nothing at the edge, while stronger echoes keep at least
        // 28%. Example: 50 dBZ at ratio 0.5 with strength 2 gives attenuation 0.25 and a loss of
        // 36 × 0.25, leaving 41; at the edge it is 14.
        float minimumDbz = (originalDbz < WEAK_SIGNAL_THRESHOLD? 0.0f : originalDbz * MIN_SIGNAL_PERCENTAGE);

        float maxLoss = originalDbz - minimumDbz;

        return originalDbz - (maxLoss * attenuationFactor);
    }

    private float velocityLoss(float originalVel, int x, int y, int maxRange) {
        // Zero velocity is returned unchanged.
        if (originalVel == 0)
            return originalVel;

        float distance = (float) Math.sqrt(x * x + y * y);
        float distanceRatio = Math.min(distance / maxRange, 1.0f);

        float MIN_SIGNAL_PERCENTAGE = 0.10f;
        double degradationStrength = Config.RANGE_DEGRADATION_STRENGTH.get();

        float attenuationFactor = (float) Math.pow(distanceRatio, degradationStrength);

        // Uses the same distance curve as signalLoss, but the floor is 10% of the original and
        // keeps its sign. −30 at the edge becomes −3.
        float minimumVel = originalVel * MIN_SIGNAL_PERCENTAGE;

        float maxLoss = originalVel - minimumVel;

        return originalVel - (maxLoss * attenuationFactor);
    }

    /**
     * Holds reflectivity already scaled to dBZ, radial velocity and temperature for one cell.
     */
    private record RadarData(float dbz, float velocity, float temp) {
    }

    private void renderRadialLine(BufferBuilder b, float angle, float radius, float totalRadius, Color color,
            float renderDiameter) {
        float r = color.getRed() / 255f;
        float g = color.getGreen() / 255f;
        float bl = color.getBlue() / 255f;
        float a = color.getAlpha() / 255f;

        float angularThickness = 0.018f;

        // Converts cell radius into render units. With total radius 100 and diameter 2, ring 50
        // spans 0.5 to 0.51.
        float innerRadius = radius * (renderDiameter / 2) / totalRadius;
        float outerRadius = (radius + 1) * (renderDiameter / 2) / totalRadius;

        Vector3f p1 = new Vector3f(innerRadius * (float) Math.cos(angle - angularThickness), 0,
                innerRadius * (float) Math.sin(angle - angularThickness));
        Vector3f p2 = new Vector3f(innerRadius * (float) Math.cos(angle + angularThickness), 0,
                innerRadius * (float) Math.sin(angle + angularThickness));
        Vector3f p3 = new Vector3f(outerRadius * (float) Math.cos(angle + angularThickness), 0,
                outerRadius * (float) Math.sin(angle + angularThickness));
        Vector3f p4 = new Vector3f(outerRadius * (float) Math.cos(angle - angularThickness), 0,
                outerRadius * (float) Math.sin(angle - angularThickness));

        b.addVertex(p1).setColor(r, g, bl, a);
        b.addVertex(p2).setColor(r, g, bl, a);
        b.addVertex(p3).setColor(r, g, bl, a);
        b.addVertex(p4).setColor(r, g, bl, a);
    }

    private RadarData radarData(int curPixelX, int curPixelY, int resolution, RadarBlockEntity blockEntity) {
        // Flattens (x, y) into a row-major index with rows 2·resolution + 1 wide, offset by
        // resolution + 1. For resolution 100, cell (−100, −100) gives 1 + 1 × 201 = 202. The long
        // cast keeps the row product from overflowing int.
        long index = (curPixelX + resolution + 1)
                + ((curPixelY + resolution + 1)
                        * ((long) resolution * 2 + 1));

        // Map reflectivity is stored scaled down and multiplied by 60 here; cells with no entry
        // read as 0 dBZ and 0 velocity.
        float dbzAttempt = (float) blockEntity.reflectivityMap
                .getOrDefault(index, 0.0f) * 60;
        float dbz = dbzAttempt;

        float velAttempt = (float) blockEntity.velocityMap.getOrDefault(index, 0.0f);
        float velocity = velAttempt;

        // 未设置温度时默认为15
        float tempAttempt = (float) blockEntity.temperatureMap.getOrDefault(index, 15f);
        float temp = tempAttempt;

        return new RadarData(dbz, velocity, temp);
    }

    private Vec3 pixelPos(int x, int y, int res, RadarBlockEntity blockEntity) {
        // The range edge lies 2048 blocks from the radar, or 8192 with the range upgrade. Cell x =
        // 50 at resolution 100 lands 1024 blocks along X from the block centre. The result takes
        // the block centre's Y.
        float radarSize = 2048;
        if (blockEntity.hasRangeUpgrade) {
            radarSize *= 4;
        }
        Vec3 pixPos = new Vec3(x, 0, y);
        pixPos = pixPos.multiply(1f / res, 0, 1f / res);
        pixPos = pixPos.multiply(radarSize, 0, radarSize);
        pixPos = pixPos.add(blockEntity.getBlockPos().getCenter());
        return pixPos;
    }

    @Override
    public String getModID() {
        // Identifier this overlay reports through the overlay interface.
        return "radarplus";
    }
}
