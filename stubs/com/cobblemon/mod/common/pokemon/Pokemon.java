/* Stand-in for Cobblemon's Pokemon (not Cobblemon itself): its effective scale is base scale times modifier. */
package com.cobblemon.mod.common.pokemon;

public class Pokemon {
    private final boolean alpha;
    private final float scaleModifier;
    private final float baseScale;

    public Pokemon(boolean alpha, float scaleModifier, float baseScale) {
        this.alpha = alpha;
        this.scaleModifier = scaleModifier;
        this.baseScale = baseScale;
    }

    public boolean isAlpha() { return alpha; }

    public float getScaleModifier() { return scaleModifier; }

    public float getEffectiveScale() { return baseScale * scaleModifier; }
}
