/*
 * Draws an icon over each tornadic storm the radar block entity holds, when enabled in config and
 * only in reflectivity mode. render() copies the storm list and keeps storms whose 3D distance
 * from the block centre is within simSize. renderStormIcon picks a texture by windspeed and places
 * it at the storm's radar position. Each icon's transforms, including the overlay rotation, sit
 * inside a push/pop pair, so they do not carry over to the next icon.
 */
package net.melbefen.radar.overlays;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.protomanly.pmweather.block.entity.RadarBlockEntity;
import dev.protomanly.pmweather.weather.Storm;

import java.util.ArrayList;
import java.util.List;

import net.melbefen.radar.Config;
import net.melbefen.radar.RadarPlus;
import net.melbefen.radar.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.nullved.pmweatherapi.client.render.RadarRenderData;
import net.nullved.pmweatherapi.client.render.radar.IRadarOverlay;
import net.nullved.pmweatherapi.radar.RadarMode;

public class StormIcons implements IRadarOverlay {

	@Override
	public void render(boolean canRender, RadarRenderData radarRenderData, Object... args) {
		if (!canRender) return;
		if (!Config.STORM_ICONS_ENABLED.get()) return;
		RadarBlockEntity radarBlockEntity = radarRenderData.blockEntity();
		BlockPos radarPos = radarBlockEntity.getBlockPos();
		float simSize = radarRenderData.simSize();
		// The list is copied before iteration rather than iterating the entity's own list.
		List<Storm> storms = new ArrayList<>(radarBlockEntity.storms);
		for (Storm storm : storms) {
			if (storm.isTornadic()) {
				double distance = storm.position.distanceTo(radarPos.getCenter());
				if (distance <= simSize) renderStormIcon(storm, radarRenderData, simSize);
			}
		}
	}

	private void renderStormIcon(Storm storm, RadarRenderData radarRenderData, float simSize) {
		// Checked per storm; in any other mode nothing is drawn.
		if (getRadarMode(radarRenderData) != RadarMode.REFLECTIVITY) return;
		ResourceLocation iconTexture = this.getIcon(storm.windspeed);
		PoseStack pose = radarRenderData.poseStack();
		Vec3 radarCoords = worldToRadarCoords(storm.position, radarRenderData.blockEntity().getBlockPos(), radarRenderData.sizeRenderDiameter(), simSize);
		pose.pushPose();
		// Unlike the lightning overlay, the rotation is applied inside the push, once per icon.
		Util.rotateOverlay(radarRenderData.poseStack(), radarRenderData);
		// Y 0.003 is a touch above the lightning overlay's 0.002, and the icon is shifted 0.03
		// along Z.
		pose.translate(radarCoords.x, 0.003F, radarCoords.z - 0.03F);
		pose.scale(0.1f, 0.1f, 0.1f);
		pose.mulPose(Axis.XP.rotationDegrees(-90));
		// After laying the texture flat, a 180° Z turn flips its orientation.
		pose.mulPose(Axis.ZP.rotationDegrees(180));
		renderTexture(iconTexture, radarRenderData, pose);
		pose.popPose();
	}

	/**
	 * Each bound is an inclusive upper limit: 65 or less gives rot.png, 86 gives ef0, 87 gives
	 * ef1, and anything above 200 gives ef5.
	 */
	private ResourceLocation getIcon(int windspeed) {
		if (windspeed <= 65) return ResourceLocation.fromNamespaceAndPath(RadarPlus.MODID, "textures/radar/cell/rot.png");
		else if (windspeed <= 86) return ResourceLocation.fromNamespaceAndPath(RadarPlus.MODID, "textures/radar/cell/ef0.png");
		else if (windspeed <= 111) return ResourceLocation.fromNamespaceAndPath(RadarPlus.MODID, "textures/radar/cell/ef1.png");
		else if (windspeed <= 136) return ResourceLocation.fromNamespaceAndPath(RadarPlus.MODID, "textures/radar/cell/ef2.png");
		else if (windspeed <= 166) return ResourceLocation.fromNamespaceAndPath(RadarPlus.MODID, "textures/radar/cell/ef3.png");
		else if (windspeed <= 200) return ResourceLocation.fromNamespaceAndPath(RadarPlus.MODID, "textures/radar/cell/ef4.png");
		else return ResourceLocation.fromNamespaceAndPath(RadarPlus.MODID, "textures/radar/cell/ef5.png");
	}

	@Override
	public String getModID() {
		return RadarPlus.MODID;
	}
}
