/*
 * When side view is enabled, this runs after each camera update and moves the camera to a fixed
 * side-on position. It follows the camera entity, or the local player when there is no camera
 * entity, and does nothing if neither exists. The position is interpolated between the entity's
 * previous and current tick positions with the frame's partial tick. It is then moved back along x
 * by the configured distance and raised above eye level by the configured height.
 */
package com.norvenor.skyblock.client.mixin;

import com.norvenor.skyblock.client.TwoDimensionalCamera;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
public abstract class TwoDimensionalCameraMixin {
    @Shadow
    private boolean detached;

    @Shadow
    protected abstract void setRotation(float yaw, float pitch);

    @Shadow
    protected abstract void setPosition(double x, double y, double z);

    @Inject(method = "update", at = @At("TAIL"))
    private void worldly$applyTwoDimensionalCamera(DeltaTracker deltaTracker, CallbackInfo ci) {
        if (!TwoDimensionalCamera.sideViewEnabled()) {
            return;
        }

        Entity cameraEntity = Minecraft.getInstance().getCameraEntity();
        if (cameraEntity == null) {
            cameraEntity = Minecraft.getInstance().player;
        }

        if (cameraEntity == null) {
            return;
        }

        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        double x = Mth.lerp(partialTick, cameraEntity.xo, cameraEntity.getX()) - TwoDimensionalCamera.distance();
        double y = Mth.lerp(partialTick, cameraEntity.yo, cameraEntity.getY())
                + cameraEntity.getEyeHeight()
                + TwoDimensionalCamera.height();
        double z = Mth.lerp(partialTick, cameraEntity.zo, cameraEntity.getZ());

        // Setting detached makes the camera count as third person, so the followed entity is
        // rendered.
        this.detached = true;
        // A yaw of -90 faces positive x, toward the entity, which sits distance blocks ahead of
        // the camera.
        this.setRotation(-90.0F, TwoDimensionalCamera.angle());
        this.setPosition(x, y, z);
    }
}
