// Stand-in for AE2's PatternProviderBlockEntity: offers its processing patterns to the grid and pushes their inputs into adjacent blocks.
package appeng.blockentity.crafting;

import appeng.api.behaviors.ExternalStorageStrategy;
import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.core.definitions.AEBlocks;
import appeng.me.helpers.MachineSource;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A side takes a craft only if its storage strategies accept every input in full (simulated first). */
public class PatternProviderBlockEntity extends AENetworkedBlockEntity implements ICraftingProvider {
    public static final BlockEntityType<PatternProviderBlockEntity> TYPE = new BlockEntityType<>(PatternProviderBlockEntity::new, AEBlocks.PATTERN_PROVIDER.block());

    private final List<ItemStack> patterns = new ArrayList<>();

    public PatternProviderBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
        getMainNode().addService(ICraftingProvider.class, this);
    }

    /** Puts an encoded pattern into the provider's pattern slots. */
    public void addPattern(ItemStack pattern) {
        // There is no slot limit here, unlike AE2's provider with its nine pattern slots.
        patterns.add(pattern);
        ICraftingProvider.requestUpdate(getMainNode());
    }

    @Override
    public List<IPatternDetails> getAvailablePatterns() {
        List<IPatternDetails> out = new ArrayList<>();
        for (ItemStack stack : patterns) {
            IPatternDetails details = PatternDetailsHelper.decodePattern(stack, level);
            if (details != null) {
                out.add(details);
            }
        }
        return out;
    }

    @Override
    public boolean pushPattern(IPatternDetails details, KeyCounter[] inputHolder) {
        var source = new MachineSource(this);
        // There is no blocking mode here, a setting AE2's provider offers.
        for (Direction side : Direction.values()) {
            List<MEStorage> targets = new ArrayList<>();
            for (ExternalStorageStrategy.Factory factory : ExternalStorageStrategy.FACTORIES.values()) {
                MEStorage wrapper = factory.create((ServerLevel) level, worldPosition.relative(side), side.getOpposite()).createWrapper(false, () -> {
                });
                if (wrapper != null) {
                    targets.add(wrapper);
                }
            }
            if (!targets.isEmpty() && insertAll(targets, inputHolder, Actionable.SIMULATE, source)) {
                insertAll(targets, inputHolder, Actionable.MODULATE, source);
                return true;
            }
        }
        return false;
    }

    private static boolean insertAll(List<MEStorage> targets, KeyCounter[] inputs, Actionable mode, MachineSource source) {
        for (KeyCounter counter : inputs) {
            for (var entry : counter) {
                long left = entry.getLongValue();
                for (MEStorage target : targets) {
                    left -= target.insert(entry.getKey(), left, mode, source);
                }
                if (left > 0) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean isBusy() {
        // Always false here; AE2's provider reports busy while it still holds inputs it could not
        // push out.
        return false;
    }
}
