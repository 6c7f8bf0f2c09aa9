// Stand-in for Minecraft's BlockItem (the game is not rebuilt here): place() puts its block in the
// level, then runs the mixins' RETURN handlers.
package net.minecraft.world.item;

import host.Mixins;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public class BlockItem {
    private final Block block;

    public BlockItem(Block block) {
        this.block = block;
    }

    public InteractionResult place(BlockPlaceContext context) {
        context.getLevel().setBlockAndUpdate(context.getClickedPos(), block.defaultBlockState());
        CallbackInfoReturnable<InteractionResult> cir = new CallbackInfoReturnable<>("place", false, InteractionResult.SUCCESS);
        Mixins.apply(BlockItem.class, "place", "RETURN", context, cir);
        return cir.getReturnValue();
    }
}
