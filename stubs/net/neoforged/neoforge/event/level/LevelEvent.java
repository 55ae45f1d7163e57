// Stand-in for NeoForge's LevelEvent: posted on the game bus when a level saves and when it unloads.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

public abstract class LevelEvent extends Event {
    private final Level level;

    protected LevelEvent(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    /** Before the level's data is saved. */
    public static class Save extends LevelEvent {
        public Save(Level level) {
            super(level);
        }
    }

    /** Before the level's block entities are unloaded. */
    public static class Unload extends LevelEvent {
        public Unload(Level level) {
            super(level);
        }
    }
}
