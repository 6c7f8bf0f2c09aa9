// Stand-in for Minecraft's BlockPlaceContext (the game is not rebuilt here): where a block goes, and
// the face that was clicked to place it.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

public record BlockPlaceContext(Level getLevel, BlockPos getClickedPos, Direction getClickedFace) {}
