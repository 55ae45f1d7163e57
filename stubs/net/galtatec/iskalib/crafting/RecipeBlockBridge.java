// Stand-in for iskalib's RecipeBlockBridge: whether a recipe is locked (e.g. by a progression stage) for a player.
package net.galtatec.iskalib.crafting;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;

public final class RecipeBlockBridge {

    /** Recipe ids locked for everyone; empty unless the stand-in game locks some. */
    public static final Set<Identifier> BLOCKED_RECIPES = new HashSet<>();

    private RecipeBlockBridge() {
    }

    public static boolean isRecipeBlocked(Identifier recipeId, UUID player, Level level) {
        return recipeId != null && BLOCKED_RECIPES.contains(recipeId);
    }
}
