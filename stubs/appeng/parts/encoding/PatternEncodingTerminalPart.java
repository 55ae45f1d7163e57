// Stand-in for AE2's PatternEncodingTerminalPart: the cable-bus terminal holding a pattern encoding logic, saved with the part.
package appeng.parts.encoding;

import appeng.api.parts.IPartItem;
import appeng.helpers.IPatternTerminalMenuHost;
import appeng.menu.me.items.PatternEncodingTermMenu;
import appeng.parts.AEBasePart;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public class PatternEncodingTerminalPart extends AEBasePart implements IPatternTerminalMenuHost {
    private final PatternEncodingLogic logic = new PatternEncodingLogic(() -> {
        if (getHost() != null) {
            getHost().markForSave();
        }
    });

    public PatternEncodingTerminalPart(IPartItem<?> partItem) {
        super(partItem);
    }

    @Override
    public PatternEncodingLogic getLogic() {
        return logic;
    }

    /** Opens the terminal's menu for the player (the previous menu is closed). */
    @Override
    public boolean onUseWithoutItem(Player player, Vec3 pos) {
        if (player.containerMenu != null) {
            player.containerMenu.removed(player);
        }
        // The menu is set on the player directly, with fixed id 1 and nothing sent to the client;
        // AE2 opens it through the server's menu system.
        player.containerMenu = new PatternEncodingTermMenu(PatternEncodingTermMenu.TYPE, 1, player.getInventory(), this, true);
        return true;
    }

    @Override
    public void writeToNBT(ValueOutput data) {
        super.writeToNBT(data);
        logic.writeToNBT(data);
    }

    @Override
    public void readFromNBT(ValueInput data) {
        super.readFromNBT(data);
        logic.readFromNBT(data);
    }
}
