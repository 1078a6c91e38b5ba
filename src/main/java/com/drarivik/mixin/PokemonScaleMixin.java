/*
 * Patches Cobblemon's Pokemon so getEffectiveScale, after computing its own value, returns the raw
 * scale modifier instead for alpha Pokemon whose modifier is set.
 */
package com.drarivik.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com/cobblemon/mod/common/pokemon/Pokemon", remap = false)
public abstract class PokemonScaleMixin {

    @Shadow
    public abstract boolean isAlpha();

    @Shadow
    public abstract float getScaleModifier();

    // Alpha Pokemon use their own scale modifier as the effective scale
    @Inject(method = "getEffectiveScale", at = @At("RETURN"), cancellable = true, remap = false)
    private void drarivik$bossSize(CallbackInfoReturnable<Float> cir) {
        if (!isAlpha()) return;
        float mod = getScaleModifier();
        // Leaves the computed scale alone when the modifier is exactly 1.0 or at most 0.05.
        if (mod == 1.0F || mod <= 0.05F) return;
        // Example: modifier 1.5 with a computed 1.2 returns 1.5.
        if (Math.abs(mod - cir.getReturnValue()) > 0.001F) {
            cir.setReturnValue(mod);
        }
    }
}
