// Stand-in for the radar API's overlay interface (the radar API is not rebuilt here). A radar offset
// of half the render diameter stands for simSize blocks from the radar block's centre.
package net.nullved.pmweatherapi.client.render.radar;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.nullved.pmweatherapi.client.render.RadarRenderData;
import net.nullved.pmweatherapi.radar.RadarMode;

import org.apache.logging.log4j.LogManager;
import org.joml.Matrix4f;

public interface IRadarOverlay {
    void render(boolean canRender, RadarRenderData radarRenderData, Object... args);

    String getModID();

    default RadarMode getRadarMode(RadarRenderData radarRenderData) {
        return radarRenderData.blockEntity().radarMode;
    }

    default Vec3 worldToRadarCoords(Vec3 worldPos, RadarRenderData radarRenderData) {
        return worldToRadarCoords(worldPos, radarRenderData.blockEntity().getBlockPos(), radarRenderData.sizeRenderDiameter(), radarRenderData.simSize());
    }

    default Vec3 worldToRadarCoords(Vec3 worldPos, BlockPos radarPos, float sizeRenderDiameter, float simSize) {
        Vec3 centre = radarPos.getCenter();
        double scale = sizeRenderDiameter / 2.0 / simSize;
        return new Vec3((worldPos.x - centre.x) * scale, 0, (worldPos.z - centre.z) * scale);
    }

    default Vec3 radarToWorldCoords(double radarX, double radarZ, BlockPos radarPos, float sizeRenderDiameter, float simSize) {
        double scale = simSize / (sizeRenderDiameter / 2.0);
        return radarPos.getCenter().add(radarX * scale, 0, radarZ * scale);
    }

    /** Draws the texture as a unit quad on the pose's XY plane. */
    default void renderTexture(ResourceLocation texture, RadarRenderData radarRenderData, PoseStack poseStack) {
        if (Thread.currentThread().getContextClassLoader().getResource("assets/" + texture.getNamespace() + "/" + texture.getPath()) == null)
            LogManager.getLogger().warn("Failed to load texture: {}", texture);
        VertexConsumer buffer = radarRenderData.multiBufferSource().getBuffer(new RenderType("texture", texture));
        Matrix4f pose = poseStack.last().pose();
        int light = radarRenderData.combinedLightIn();
        buffer.addVertex(pose, -0.5f, -0.5f, 0).setColor(1, 1, 1, 1).setLight(light);
        buffer.addVertex(pose, 0.5f, -0.5f, 0).setColor(1, 1, 1, 1).setLight(light);
        buffer.addVertex(pose, 0.5f, 0.5f, 0).setColor(1, 1, 1, 1).setLight(light);
        buffer.addVertex(pose, -0.5f, 0.5f, 0).setColor(1, 1, 1, 1).setLight(light);
    }
}
