// Stand-in for GuideME's DefaultExtensions: the built-in markdown tag compilers, named by the tag each compiles; the scene ones build client-side game scenes.
package guideme.internal.extensions;

import java.util.ArrayList;
import java.util.List;

public final class DefaultExtensions {
    private DefaultExtensions() {
    }

    public static List<String> tagCompilers() {
        List<String> out = new ArrayList<>(List.of("ItemLink", "ItemImage", "Recipe"));
        out.addAll(sceneElementTagCompilers());
        return out;
    }

    private static List<String> sceneElementTagCompilers() {
        return List.of("GameScene", "Block", "ImportStructure", "Entity");
    }
}
