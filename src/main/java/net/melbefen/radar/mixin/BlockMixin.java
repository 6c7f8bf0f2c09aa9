/*
 * Runs after every BlockItem placement, whatever result it returns, and if the clicked position
 * now holds a RadarBlock, stores a FACING value taken from the clicked face.
 */
package net.melbefen.radar.mixin;

import dev.protomanly.pmweather.block.RadarBlock;

import net.melbefen.radar.Util;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BlockItem.class)
public class BlockMixin
{
    @Inject(method = "place", at = @At("RETURN"))
    private void onPlace(BlockPlaceContext context, CallbackInfoReturnable<InteractionResult> cir)
    {
        if (context.getLevel().getBlockState(context.getClickedPos()).getBlock() instanceof RadarBlock)
        {
            // FACING has no DOWN value and setValue would throw on it, so a click on a block's
            // underside is stored as UP.
            Direction facing = context.getClickedFace() == Direction.DOWN ? Direction.UP : context.getClickedFace();
            context.getLevel().setBlockAndUpdate(context.getClickedPos(), context.getLevel().getBlockState(context.getClickedPos()).setValue(Util.FACING, facing));
        }
    }
}
