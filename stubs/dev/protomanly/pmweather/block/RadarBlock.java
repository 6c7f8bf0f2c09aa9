// Stand-in for the weather mod's radar block (the weather mod is not rebuilt here): a block with a
// radar block entity; createBlockStateDefinition runs the mixins' TAIL handlers.
package dev.protomanly.pmweather.block;

import dev.protomanly.pmweather.block.entity.RadarBlockEntity;

import host.Mixins;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public class RadarBlock extends Block {
    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        Mixins.apply(RadarBlock.class, "createBlockStateDefinition", "TAIL", builder, new CallbackInfo("createBlockStateDefinition", false));
    }

    @Override
    public BlockEntity newBlockEntity(Level level, BlockPos pos) {
        return new RadarBlockEntity(level, pos);
    }
}
