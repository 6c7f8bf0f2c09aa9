/*
 * Adds the shared FACING property to RadarBlock's block-state definition, so every radar state
 * carries it; BlockMixin's setValue and Util.rotateOverlay's getValue both depend on this.
 */
package net.melbefen.radar.mixin;

import dev.protomanly.pmweather.block.RadarBlock;

import net.melbefen.radar.Util;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(RadarBlock.class)
public class RadarBlockMixin
{
    @Inject(method = "createBlockStateDefinition", at = @At("TAIL"))
    private void addFacing(StateDefinition.Builder<Block, BlockState> builder, CallbackInfo ci)
    {
        // Injected at TAIL, so the property is added after the block's own properties are
        // declared.
        builder.add(Util.FACING);
    }
}
