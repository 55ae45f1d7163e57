/*
 * Lets REI move a matter foundry display into an AE2 pattern encoding terminal by encoding its
 * recipe there; other menus or displays return not-applicable so other handlers can try.
 */
package net.galtatec.repae2bridge.compat.rei;

import appeng.menu.me.items.PatternEncodingTermMenu;

import me.shedaniel.rei.api.client.registry.transfer.TransferHandler;

import net.galtatec.repae2bridge.compat.FoundryPatternEncoding;

public final class FoundryPatternReiTransferHandler implements TransferHandler {

    @Override
    public Result handle(TransferHandler.Context context) {
        if (!(context.getMenu() instanceof PatternEncodingTermMenu menu)) {
            return Result.createNotApplicable();
        }
        if (!(context.getDisplay() instanceof MatterFoundryReiDisplay display)) {
            return Result.createNotApplicable();
        }
        // A check-only call reports success without encoding anything, which enables the transfer
        // button.
        if (!context.isActuallyCrafting()) {
            return Result.createSuccessful();
        }
        FoundryPatternEncoding.encodeToTerminal(menu, display.getRecipe());
        // Stops later handlers from also acting on this click.
        return Result.createSuccessful().blocksFurtherHandling();
    }
}
