// Stand-in for AE2's EMI plugin: gives EMI the pattern encoding terminal's handler.
package appeng.integration.modules.emi;

import appeng.menu.me.items.PatternEncodingTermMenu;
import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;

@EmiEntrypoint
public class AppEngEmiPlugin implements EmiPlugin {
    @Override
    public void register(EmiRegistry registry) {
        registry.addRecipeHandler(PatternEncodingTermMenu.TYPE, new EmiEncodePatternHandler());
    }
}
