/*
 * Runs as a static head injection on GuideMe's default extensions, so on the client the original
 * method body proceeds untouched and the real compiler list is built.
 */
package net.galtatec.repae2bridge.mixin;

import guideme.internal.extensions.DefaultExtensions;

import java.util.List;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Skips GuideMe's scene tag compiler registration outside the client by returning an
 * empty list from {@code sceneElementTagCompilers}.
 */
@Mixin(value = DefaultExtensions.class, remap = false)
public abstract class GuideMeSceneCompilersMixin {

    /**
     * Injecting at HEAD with cancellable set lets the callback replace the result before any of
     * the original body runs.
     */
    @Inject(method = "sceneElementTagCompilers", at = @At("HEAD"), cancellable = true)
    private static void repae2bridge$skipOnDedicatedServer(CallbackInfoReturnable cir) {
        if (FMLEnvironment.getDist() != Dist.CLIENT) {
            // Setting a return value cancels the original method, and the list given back is
            // unmodifiable.
            cir.setReturnValue(List.of());
        }
    }
}
