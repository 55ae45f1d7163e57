// Stand-in for REI's TransferHandler: moves a display into the open menu when the player clicks "+".
package me.shedaniel.rei.api.client.registry.transfer;

import me.shedaniel.rei.api.common.display.Display;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;

public interface TransferHandler {
    Result handle(Context context);

    /** The open menu, the shown display, and whether this is the click (true) or the check drawing the button. */
    class Context {
        private final AbstractContainerMenu menu;
        private final Display display;
        private final boolean actuallyCrafting;

        /**
         * REI's context also gives the screen and whether the click was stacked crafting; this one
         * holds only the menu, the display and the flag.
         */
        public Context(AbstractContainerMenu menu, Display display, boolean actuallyCrafting) {
            this.menu = menu;
            this.display = display;
            this.actuallyCrafting = actuallyCrafting;
        }

        public AbstractContainerMenu getMenu() {
            return menu;
        }

        public Display getDisplay() {
            return display;
        }

        public boolean isActuallyCrafting() {
            return actuallyCrafting;
        }
    }

    final class Result {
        private final boolean applicable;
        private final Component error;
        private boolean blocking;

        private Result(boolean applicable, Component error) {
            this.applicable = applicable;
            this.error = error;
        }

        public static Result createNotApplicable() {
            return new Result(false, null);
        }

        public static Result createSuccessful() {
            return new Result(true, null);
        }

        public static Result createFailed(Component error) {
            return new Result(true, error);
        }

        public Result blocksFurtherHandling() {
            blocking = true;
            return this;
        }

        public boolean isApplicable() {
            return applicable;
        }

        public boolean isSuccessful() {
            return applicable && error == null;
        }

        public boolean isBlocking() {
            return blocking;
        }

        public Component getError() {
            return error;
        }
    }

    final class ApplicabilityResult {
        private final boolean applicable;

        private ApplicabilityResult(boolean applicable) {
            this.applicable = applicable;
        }

        public static ApplicabilityResult createApplicable() {
            return new ApplicabilityResult(true);
        }

        public static ApplicabilityResult createNotApplicable() {
            return new ApplicabilityResult(false);
        }

        public boolean isApplicable() {
            return applicable;
        }
    }
}
