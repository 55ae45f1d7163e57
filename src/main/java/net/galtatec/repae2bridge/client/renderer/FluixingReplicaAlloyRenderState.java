package net.galtatec.repae2bridge.client.renderer;

import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/**
 * Per-frame render snapshot for {@link FluixingReplicaAlloyRenderer}.
 *
 * <p>Extends the vanilla {@link BlockEntityRenderState} and adds a
 * {@link BlockModelRenderState} which the renderer fills with the parts of the
 * current overlay standalone model.</p>
 */
public class FluixingReplicaAlloyRenderState extends BlockEntityRenderState {

    /**
     * Model state for the current overlay model, repopulated every frame by the
     * renderer's {@code extractRenderState}.
     */
    public final BlockModelRenderState modelRenderState = new BlockModelRenderState();
}
