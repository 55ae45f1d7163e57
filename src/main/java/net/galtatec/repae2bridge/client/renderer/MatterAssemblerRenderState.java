/*
 * Mutable per-frame holder for one matter assembler's render data: item render state, spin,
 * progress and whether an item is present.
 */
package net.galtatec.repae2bridge.client.renderer;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;

public class MatterAssemblerRenderState extends BlockEntityRenderState {
    public final ItemStackRenderState item = new ItemStackRenderState();
    public float spin;
    public float progress;
    public boolean hasItem;
}
