// Stand-in for GuideME's Guide: the markdown pages of one guide by page id, its item index, and the page it is open at.
package guideme;

import guideme.indices.ItemIndex;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public class Guide {
    private final Identifier id;
    private final Map<Identifier, String> pages;
    private final ItemIndex itemIndex;
    @Nullable
    private PageAnchor openPage;

    public Guide(Identifier id, Map<Identifier, String> pages) {
        this.id = id;
        this.pages = pages;
        Map<Identifier, PageAnchor> byItem = new HashMap<>();
        pages.forEach((pageId, text) -> {
            // Front matter between the leading "---" lines; "- ns:item" entries under "item_ids:".
            String[] lines = text.split("\\R");
            boolean items = false;
            for (int i = 1; lines[0].equals("---") && i < lines.length && !lines[i].equals("---"); i++) {
                String line = lines[i].trim();
                if (items && line.startsWith("- ")) {
                    byItem.put(Identifier.parse(line.substring(2).trim()), PageAnchor.page(pageId));
                } else {
                    items = line.equals("item_ids:");
                }
            }
        });
        this.itemIndex = new ItemIndex(byItem);
    }

    public Identifier getId() {
        return id;
    }

    public <T> T getIndex(Class<T> indexClass) {
        if (indexClass != ItemIndex.class) {
            throw new IllegalArgumentException("No index " + indexClass.getName() + " in guide " + id);
        }
        return indexClass.cast(itemIndex);
    }

    /** The markdown of a page, or null when the guide has no such page. */
    @Nullable
    public String getPage(Identifier pageId) {
        return pages.get(pageId);
    }

    /** The page the guide screen shows, null while the guide is closed. */
    @Nullable
    public PageAnchor getOpenPage() {
        return openPage;
    }

    void open(PageAnchor anchor) {
        openPage = anchor;
    }
}
