/*
 * Lets screens open the addon's GuideME guide and does nothing when GuideME is not loaded. A
 * caller first turns a block entity or an AE2 part into a page anchor with topicForTarget, then
 * passes that anchor and the player to open. If GuideME, the target, the guide or the page is
 * missing, topicForTarget returns null. open does nothing without GuideME, a player or a topic.
 */
package net.galtatec.repae2bridge.client.gui;

import appeng.api.parts.IPart;

import guideme.Guide;
import guideme.Guides;
import guideme.GuidesCommon;
import guideme.PageAnchor;
import guideme.indices.ItemIndex;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;

/**
 * Opens the addon GuideME guide when GuideME is installed.
 */
final class AddonGuideHelp {
    static final Identifier GUIDE_ID = Identifier.fromNamespaceAndPath("rep_ae2_bridge", "guide");

    private AddonGuideHelp() {
    }

    static boolean isAvailable() {
        return ModList.get().isLoaded("guideme");
    }

    @Nullable
    static PageAnchor topicForTarget(@Nullable Object target) {
        if (!isAvailable() || target == null) {
            return null;
        }

        Guide guide = Guides.getById(GUIDE_ID);
        if (guide == null) {
            return null;
        }

        // Pages are looked up by the registry ID of the target's block or of the part's item, so a
        // target without an indexed page returns null.
        ItemIndex itemIndex = guide.getIndex(ItemIndex.class);
        if (target instanceof BlockEntity be) {
            return itemIndex.get(BuiltInRegistries.BLOCK.getKey(be.getBlockState().getBlock()));
        }
        if (target instanceof IPart part) {
            Item item = part.getPartItem().asItem();
            return itemIndex.get(BuiltInRegistries.ITEM.getKey(item));
        }
        return null;
    }

    static void open(@Nullable Player player, @Nullable PageAnchor topic) {
        if (!isAvailable() || player == null || topic == null) {
            return;
        }
        GuidesCommon.openGuide(player, GUIDE_ID, topic);
    }
}
