package net.galtatec.repae2bridge.client.renderer;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.resources.Identifier;

/**
 * Per-frame render snapshot for the Replication Unit hull fill. The box is drawn
 * as custom geometry by {@link ReplicationUnitRenderer}.
 */
public class ReplicationUnitRenderState extends BlockEntityRenderState {

    /** Whether the box should be drawn this frame. */
    public boolean drawHull;
    /** ARGB color for the quad fill. */
    public int fillColor;
    /** Axis-aligned box extents local to the BE's pose origin. */
    public float relMinX;
    /**
     * When drawHull is true, each min is below its max, and both already include the renderer's
     * outer padding.
     */
    public float relMinY;
    public float relMinZ;
    public float relMaxX;
    public float relMaxY;
    public float relMaxZ;

    /** Shader textures of the mode being left and the mode being entered. */
    public Identifier hullTexFrom;
    /**
     * Either may still be null if never extracted; submit skips drawing when the chosen one is
     * null.
     */
    public Identifier hullTexTo;
    /** Progress of the mode transition. */
    public float modeBlend;
}
