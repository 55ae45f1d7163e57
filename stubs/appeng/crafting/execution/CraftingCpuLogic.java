// Stand-in for AE2's CraftingCpuLogic: the job logic of a crafting CPU.
package appeng.crafting.execution;

import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import appeng.me.cluster.implementations.CraftingCPUCluster;
import appeng.me.helpers.MachineSource;

import java.util.ArrayList;
import java.util.List;

public class CraftingCpuLogic {
    final CraftingCPUCluster cluster;
    /** Logics with a job; each is ticked by its grid. */
    private static final List<CraftingCpuLogic> RUNNING = new ArrayList<>();
    private static final IActionSource SOURCE = new MachineSource(() -> null);
    private IPatternDetails pattern;
    /** The inputs taken from storage for the crafts not yet pushed. */
    private final KeyCounter inventory = new KeyCounter();
    private long toPush;
    private long waiting;

    public CraftingCpuLogic(CraftingCPUCluster cluster) {
        this.cluster = cluster;
    }

    /** Drops the running job and gives the inputs it still holds back to storage. */
    public void cancel() {
        RUNNING.remove(this);
        IGrid grid = cluster.getGrid();
        if (grid != null) {
            for (var e : inventory) {
                grid.getStorageService().getInventory().insert(e.getKey(), e.getLongValue(), Actionable.MODULATE, SOURCE);
            }
        }
        inventory.clear();
        pattern = null;
        toPush = 0;
        waiting = 0;
    }

    public boolean hasJob() {
        return pattern != null;
    }

    /** Plans amount of what by the grid's first pattern for it and takes all inputs now; false if busy, no pattern or inputs missing. */
    public boolean trySubmitJob(IGrid grid, AEKey what, long amount) {
        var patterns = grid.getCraftingService().getCraftingFor(what);
        if (pattern != null || amount <= 0 || patterns.isEmpty()) {
            return false;
        }
        IPatternDetails p = patterns.iterator().next();
        long perCraft = p.getPrimaryOutput().amount();
        long crafts = (amount + perCraft - 1) / perCraft;
        KeyCounter need = new KeyCounter();
        for (KeyCounter c : inputsOf(p, crafts)) {
            need.addAll(c);
        }
        MEStorage storage = grid.getStorageService().getInventory();
        for (var e : need) {
            if (storage.extract(e.getKey(), e.getLongValue(), Actionable.SIMULATE, SOURCE) < e.getLongValue()) {
                return false;
            }
        }
        for (var e : need) {
            inventory.add(e.getKey(), storage.extract(e.getKey(), e.getLongValue(), Actionable.MODULATE, SOURCE));
        }
        pattern = p;
        toPush = crafts;
        waiting = crafts * perCraft;
        RUNNING.add(this);
        return true;
    }

    private static KeyCounter[] inputsOf(IPatternDetails p, long crafts) {
        var inputs = p.getInputs();
        KeyCounter[] result = new KeyCounter[inputs.length];
        for (int i = 0; i < inputs.length; i++) {
            GenericStack s = inputs[i].getPossibleInputs()[0];
            result[i] = new KeyCounter();
            result[i].add(s.what(), s.amount() * inputs[i].getMultiplier() * crafts);
        }
        return result;
    }

    /** Called by the grid each tick: pushes crafts to the first provider of the pattern that takes them. */
    public static void tickJobs(IGrid grid) {
        for (CraftingCpuLogic logic : new ArrayList<>(RUNNING)) {
            while (logic.cluster.getGrid() == grid && logic.toPush > 0) {
                KeyCounter[] in = inputsOf(logic.pattern, 1);
                boolean pushed = false;
                for (ICraftingProvider provider : grid.getCraftingService().getProviders(logic.pattern)) {
                    if (!provider.isBusy() && provider.pushPattern(logic.pattern, in)) {
                        pushed = true;
                        break;
                    }
                }
                if (!pushed || logic.pattern == null) {
                    break;
                }
                for (KeyCounter c : in) {
                    for (var e : c) {
                        logic.inventory.remove(e.getKey(), e.getLongValue());
                    }
                }
                logic.toPush--;
            }
        }
    }

    /** Called by the grid's storage on each insert: an awaited output counts as arrived; the job ends when all has. */
    public static void onInserted(IGrid grid, AEKey what, long amount) {
        for (CraftingCpuLogic logic : new ArrayList<>(RUNNING)) {
            if (amount > 0 && logic.cluster.getGrid() == grid && logic.waiting > 0
                    && logic.pattern.getPrimaryOutput().what().equals(what)) {
                long arrived = Math.min(amount, logic.waiting);
                logic.waiting -= arrived;
                amount -= arrived;
                if (logic.waiting <= 0 && logic.toPush <= 0) {
                    RUNNING.remove(logic);
                    logic.pattern = null;
                }
            }
        }
    }
}
