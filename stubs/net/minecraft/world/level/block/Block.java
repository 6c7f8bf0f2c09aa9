// Stand-in for Minecraft's Block (the game is not rebuilt here): its default state holds the first
// allowed value of each property that createBlockStateDefinition adds.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
    private final BlockState defaultState;

    public Block() {
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>();
        createBlockStateDefinition(builder);
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> property : builder.properties)
            values.put(property, property.getPossibleValues().getFirst());
        defaultState = new BlockState(this, values);
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {}

    public BlockState defaultBlockState() {
        return defaultState;
    }

    /** The block entity that the level keeps for this block; null for a block without one. */
    public BlockEntity newBlockEntity(Level level, BlockPos pos) {
        return null;
    }
}
