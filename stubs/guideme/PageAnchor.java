// Stand-in for GuideME's PageAnchor: a page of a guide and an optional anchor on it.
package guideme;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public record PageAnchor(Identifier pageId, @Nullable String anchor) {
    public static PageAnchor page(Identifier pageId) {
        return new PageAnchor(pageId, null);
    }
}
