// Stand-in for GuideME's ItemIndex: the page of a guide that each item id names in its front matter (item_ids).
package guideme.indices;

import guideme.PageAnchor;

import java.util.Map;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public class ItemIndex {
    private final Map<Identifier, PageAnchor> pages;

    public ItemIndex(Map<Identifier, PageAnchor> pages) {
        this.pages = pages;
    }

    @Nullable
    public PageAnchor get(Identifier itemId) {
        return pages.get(itemId);
    }
}
