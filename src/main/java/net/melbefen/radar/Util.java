/*
 * Shared FACING property for radar blocks, with five values and no DOWN, and a helper that turns
 * the overlay pose stack so radar overlays are drawn on the face the block points at. The mixins
 * add and set this property; overlay renderers call rotateOverlay before drawing.
 */
package net.melbefen.radar;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.nullved.pmweatherapi.client.render.RadarRenderData;

public class Util
{
    /**
     * DOWN is left out, so callers must map a downward face to another value before calling
     * setValue with this property.
     */
    public static final DirectionProperty FACING = DirectionProperty.create("facing", new Direction[]{Direction.UP, Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST});

    /**
     * UP matches no branch and leaves the pose unchanged. Each side rotates the pose so the
     * overlay plane faces that direction, then translates by 0.51 instead of 0.5, which puts the
     * overlay just outside the block face.
     */
    public static void rotateOverlay(PoseStack poseStack, RadarRenderData radarRenderData)
    {
        // getValue throws if the block state lacks FACING, so this depends on RadarBlockMixin
        // having added the property.
        Direction facing = radarRenderData.blockEntity().getBlockState().getValue(FACING);
        if (facing == Direction.NORTH)
        {
            poseStack.mulPose(Axis.XN.rotationDegrees(-90));
            poseStack.mulPose(Axis.ZN.rotationDegrees(180));
            poseStack.translate(0.0, 0.51, 0.5);
        }
        else if (facing == Direction.SOUTH)
        {
            poseStack.mulPose(Axis.XN.rotationDegrees(-90));
            poseStack.translate(0.0, 0.51, 0.5);
        }
        else if (facing == Direction.EAST)
        {
            poseStack.mulPose(Axis.ZN.rotationDegrees(90));
            poseStack.mulPose(Axis.YN.rotationDegrees(-90));
            poseStack.translate(0.0, 0.51, 0.5);
        }
        else if (facing == Direction.WEST)
        {
            poseStack.mulPose(Axis.ZP.rotationDegrees(90));
            poseStack.mulPose(Axis.YN.rotationDegrees(90));
            poseStack.translate(0.0, 0.51, 0.5);
        }
    }
}
