// Stand-in for Minecraft's ChunkMap: which players see a chunk (in the stand-in game, every player of the level).
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;

import java.util.List;

public class ChunkMap {
    private final ServerLevel level;

    public ChunkMap(ServerLevel level) {
        this.level = level;
    }

    public List<ServerPlayer> getPlayers(ChunkPos pos, boolean onlyOnEdge) {
        return onlyOnEdge ? List.of() : level.players();
    }
}
