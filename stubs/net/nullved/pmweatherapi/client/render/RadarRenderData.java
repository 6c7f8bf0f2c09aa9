// Stand-in for the radar API's per-frame render data (the radar API is not rebuilt here).
package net.nullved.pmweatherapi.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.protomanly.pmweather.block.entity.RadarBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;

public record RadarRenderData(RadarBlockEntity blockEntity, float sizeRenderDiameter, float simSize, PoseStack poseStack,
        MultiBufferSource multiBufferSource, int combinedLightIn) {}
