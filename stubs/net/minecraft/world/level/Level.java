// Stand-in for Minecraft's Level (the game is not rebuilt here): block states and block entities by
// position, and the wind that WindEngine reports, since no weather is simulated.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class Level {
    public Vec3 wind = Vec3.ZERO;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    public BlockState getBlockState(BlockPos pos) {
        return states.get(pos);
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        BlockState old = states.put(pos, state);
        if (old == null || old.getBlock() != state.getBlock())
            blockEntities.put(pos, state.getBlock().newBlockEntity(this, pos));
        return true;
    }
}
