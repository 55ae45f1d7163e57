/*
 * Writes a breadcrumb around each block entity NBT save in a chunk, but only while the bridge
 * block entity reports that the server is stopping. The begin hook names the block entity type by
 * its registry key, and the end hook records whether the save returned null. A begin crumb with no
 * matching end means that save did not return normally.
 */
package net.galtatec.repae2bridge.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.galtatec.repae2bridge.block.entity.RepAE2BridgeBlockEntity;
import net.galtatec.repae2bridge.compat.SableCompat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LevelChunk.class)
public abstract class LevelChunkBlockEntitySaveMixin {

    @Inject(method = "getBlockEntityNbtForSaving", at = @At("HEAD"))
    private void repAe2Bridge$beSaveBegin(BlockPos pos, HolderLookup.Provider registries, CallbackInfoReturnable<CompoundTag> cir) {
        // Outside server shutdown both hooks return at once, so normal saves add no logging.
        if (!RepAE2BridgeBlockEntity.isServerStopping()) return;
        LevelChunk self = (LevelChunk) (Object) this;
        BlockEntity be = self.getBlockEntities().get(pos);
        String type;
        if (be == null) {
            // "absent" marks a position that has no entry in the chunk's block entity map when the
            // save starts.
            type = "absent";
        } else {
            Identifier key = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(be.getType());
            // Falls back to the simple class name when the type has no registry key.
            type = key != null ? key.toString() : be.getClass().getSimpleName();
        }
        SableCompat.breadcrumb("BE_SAVE_BEGIN type=" + type + " pos=" + pos);
    }

    @Inject(method = "getBlockEntityNbtForSaving", at = @At("RETURN"))
    private void repAe2Bridge$beSaveEnd(BlockPos pos, HolderLookup.Provider registries, CallbackInfoReturnable<CompoundTag> cir) {
        if (!RepAE2BridgeBlockEntity.isServerStopping()) return;
        SableCompat.breadcrumb("BE_SAVE_END pos=" + pos + " nbtNull=" + (cir.getReturnValue() == null));
    }
}
