// Stand-in for AE2's TickHandler: runs block entities' first-tick callbacks and ticks grids on each server level tick.
package appeng.hooks.ticking;

import appeng.me.Grid;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Listens on NeoForge.EVENT_BUS (registered when first used): on LevelTickEvent.Pre of a server
 * level it runs the first-tick callbacks of that level's block entities; on LevelTickEvent.Post it
 * ticks the grids whose nodes are in that level.
 */
public final class TickHandler {
    private static final TickHandler INSTANCE = new TickHandler();

    private final List<FirstTick<?>> firstTicks = new ArrayList<>();

    private record FirstTick<T extends BlockEntity>(T blockEntity, Consumer<? super T> callback) {
        void run() {
            callback.accept(blockEntity);
        }
    }

    private TickHandler() {
        NeoForge.EVENT_BUS.addListener(LevelTickEvent.Pre.class, e -> {
            if (!e.getLevel().isClientSide()) {
                runFirstTicks(e.getLevel());
            }
        });
        NeoForge.EVENT_BUS.addListener(LevelTickEvent.Post.class, e -> {
            if (!e.getLevel().isClientSide()) {
                tickGrids(e.getLevel());
            }
        });
    }

    public static TickHandler instance() {
        return INSTANCE;
    }

    public synchronized <T extends BlockEntity> void addFirstTick(T blockEntity, Consumer<? super T> callback) {
        firstTicks.add(new FirstTick<>(blockEntity, callback));
    }

    /** Runs the pending first-tick callbacks of block entities in this level (those of removed ones are dropped). */
    public void runFirstTicks(Level level) {
        List<FirstTick<?>> due = new ArrayList<>();
        synchronized (this) {
            for (Iterator<FirstTick<?>> it = firstTicks.iterator(); it.hasNext();) {
                FirstTick<?> ft = it.next();
                if (ft.blockEntity().isRemoved()) {
                    it.remove();
                } else if (ft.blockEntity().getLevel() == level) {
                    it.remove();
                    due.add(ft);
                }
            }
        }
        for (FirstTick<?> ft : due) {
            if (!ft.blockEntity().isRemoved()) {
                ft.run();
            }
        }
    }

    /** Ticks every grid whose nodes are in this level. */
    public void tickGrids(Level level) {
        for (Grid grid : Grid.getAll()) {
            if (!grid.isEmpty() && grid.getLevel() == level) {
                grid.tick();
            }
        }
    }
}
