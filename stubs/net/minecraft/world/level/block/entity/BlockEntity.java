// Stand-in for Minecraft's BlockEntity (the game is not rebuilt here).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    private final Level level;
    private final BlockPos pos;

    public BlockEntity(Level level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getBlockPos() {
        return pos;
    }

    /**
     * Reads the level on each call; Minecraft's block entity returns its own stored state.
     */
    public BlockState getBlockState() {
        return level.getBlockState(pos);
    }
}
