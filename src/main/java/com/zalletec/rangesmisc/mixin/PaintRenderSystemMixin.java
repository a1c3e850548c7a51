/*
 * Routes each of the four colour components passed to RenderSystem.setShaderColor through
 * PaintRenderContext before the method body uses them, with one injector per argument. Indexes 0
 * to 3 pick red, green, blue and alpha, since the target is static and has no slot for this. With
 * require 0, a missing target leaves colours unchanged instead of failing at load.
 */
package com.zalletec.rangesmisc.mixin;

import com.mojang.blaze3d.systems.RenderSystem;
import com.zalletec.rangesmisc.PaintRenderContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(RenderSystem.class)
public abstract class PaintRenderSystemMixin {
    @ModifyVariable(method = "setShaderColor(FFFF)V", at = @At("HEAD"), argsOnly = true, index = 0, require = 0)
    private static float rangesmisc$paintShaderRed(float red) {
        return PaintRenderContext.shaderRed(red);
    }

    @ModifyVariable(method = "setShaderColor(FFFF)V", at = @At("HEAD"), argsOnly = true, index = 1, require = 0)
    private static float rangesmisc$paintShaderGreen(float green) {
        return PaintRenderContext.shaderGreen(green);
    }

    @ModifyVariable(method = "setShaderColor(FFFF)V", at = @At("HEAD"), argsOnly = true, index = 2, require = 0)
    private static float rangesmisc$paintShaderBlue(float blue) {
        return PaintRenderContext.shaderBlue(blue);
    }

    @ModifyVariable(method = "setShaderColor(FFFF)V", at = @At("HEAD"), argsOnly = true, index = 3, require = 0)
    private static float rangesmisc$paintShaderAlpha(float alpha) {
        return PaintRenderContext.shaderAlpha(alpha);
    }
}
