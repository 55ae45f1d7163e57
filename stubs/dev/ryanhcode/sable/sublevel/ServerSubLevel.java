// Stand-in for Sable's ServerSubLevel: a sub-level on the server, its plot (where its blocks live), the world chunk holding it, and its rigid body's velocity.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.sublevel.plot.ServerLevelPlot;

import java.util.UUID;

import net.minecraft.world.level.ChunkPos;

import org.joml.Vector3d;

public class ServerSubLevel extends SubLevel {
    private final ServerLevelPlot plot;
    private final ChunkPos chunkPos;
    public final Vector3d linearVelocity = new Vector3d();
    public final Vector3d angularVelocity = new Vector3d();

    public ServerSubLevel(UUID uniqueId, ServerLevelPlot plot, ChunkPos chunkPos) {
        super(uniqueId);
        this.plot = plot;
        this.chunkPos = chunkPos;
    }

    public ServerLevelPlot getPlot() {
        return plot;
    }

    public ChunkPos getChunkPos() {
        return chunkPos;
    }
}
