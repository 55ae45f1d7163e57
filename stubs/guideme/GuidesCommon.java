// Stand-in for GuideME's GuidesCommon: opens a guide for a player at a page (the stand-in game has one client, so the guide itself keeps the open page).
package guideme;

import com.mojang.logging.LogUtils;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

public final class GuidesCommon {
    private GuidesCommon() {
    }

    public static void openGuide(Player player, Identifier guideId, PageAnchor anchor) {
        Guide guide = Guides.getById(guideId);
        if (guide == null) {
            LogUtils.getLogger().warn("No guide {}", guideId);
            return;
        }
        if (guide.getPage(anchor.pageId()) == null) {
            LogUtils.getLogger().warn("Guide {} has no page {}", guideId, anchor.pageId());
            return;
        }
        guide.open(anchor);
    }
}
