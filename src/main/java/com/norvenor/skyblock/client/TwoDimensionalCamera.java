/*
 * Keeps client-side state for a side-view camera mode that applies only while the
 * "two_dimensional" template is active and both a player and a level exist. setSideView switches
 * the mode on request and remembers the camera type in use so it can be restored later. clientTick
 * runs the same logic every tick: it forces a third-person camera while the mode is on, and it
 * restores the remembered type once the template stops being available. Distance, height and angle
 * are bounded offsets exposed through getters, and resetSettings puts them back to their defaults.
 */
package com.norvenor.skyblock.client;

import com.norvenor.skyblock.template.TemplateSelectionStore;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

public final class TwoDimensionalCamera {
    private static final double MIN_DISTANCE = 6.0D;
    private static final double MAX_DISTANCE = 48.0D;
    private static final double MIN_HEIGHT = -6.0D;
    private static final double MAX_HEIGHT = 18.0D;
    private static final float MIN_ANGLE = -35.0F;
    private static final float MAX_ANGLE = 35.0F;
    private static final double DEFAULT_DISTANCE = 6.0D;
    private static final double DEFAULT_HEIGHT = 0.0D;
    private static final float DEFAULT_ANGLE = 4.0F;

    /**
     * Starts as true, so the mode is on as soon as the template becomes available; reset also sets
     * it back to true rather than false.
     */
    private static boolean sideView = true;
    /**
     * Camera type to return to when the mode ends. Null means nothing is remembered, and every
     * restore path checks for that before using it.
     */
    private static CameraType previousCameraType;
    private static double distance = DEFAULT_DISTANCE;
    private static double height = DEFAULT_HEIGHT;
    private static float angle = DEFAULT_ANGLE;

    private TwoDimensionalCamera() {
    }

    public static boolean sideViewEnabled() {
        return sideView && available();
    }

    public static boolean available() {
        Minecraft client = Minecraft.getInstance();
        return client.player != null && client.level != null && TemplateSelectionStore.isActive("two_dimensional");
    }

    public static double distance() {
        return distance;
    }

    public static double height() {
        return height;
    }

    public static float angle() {
        return angle;
    }

    public static void setSideView(Minecraft client, boolean enabled) {
        // Asking for side view while unavailable clears state through reset, shows the unavailable
        // message and plays a lower-pitched click. sideView is left true.
        if (enabled && !available()) {
            reset();
            if (client.player != null) {
                client.player.sendOverlayMessage(Component.translatable("message.skyblock.two_d_camera.unavailable"));
            }
            client.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 0.65F));
            return;
        }
        // Repeating the current state does nothing, so the remembered type is never overwritten
        // with the forced THIRD_PERSON_BACK.
        if (sideView == enabled) {
            return;
        }
        sideView = enabled;
        if (sideView) {
            previousCameraType = client.options.getCameraType();
            client.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        } else if (previousCameraType != null) {
            client.options.setCameraType(previousCameraType);
            previousCameraType = null;
        }
        if (client.player != null) {
            client.player.sendOverlayMessage(Component.translatable(sideView ? "message.skyblock.two_d_camera.enabled" : "message.skyblock.two_d_camera.disabled"));
        }
        client.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, sideView ? 1.25F : 0.85F));
    }

    public static void clientTick(Minecraft client) {
        if (sideView && available()) {
            // The type is recorded only once, because later ticks would otherwise record the
            // third-person type this method forces.
            if (previousCameraType == null) {
                previousCameraType = client.options.getCameraType();
            }
            // Only first person is overridden, so the player can still switch between the two
            // third-person views.
            if (client.options.getCameraType().isFirstPerson()) {
                client.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            }
        } else if (!available() && previousCameraType != null) {
            client.options.setCameraType(previousCameraType);
            previousCameraType = null;
        }
    }

    public static boolean shouldHideFirstPersonHand() {
        return sideViewEnabled();
    }

    public static void adjustDistance(double delta) {
        // Example: a distance of 44 plus a delta of 10 gives 54, which is clamped to 48. A
        // negative delta stops at 6, which is also the default.
        distance = clamp(distance + delta, MIN_DISTANCE, MAX_DISTANCE);
    }

    public static void adjustHeight(double delta) {
        height = clamp(height + delta, MIN_HEIGHT, MAX_HEIGHT);
    }

    public static void adjustAngle(float delta) {
        angle = (float) clamp(angle + delta, MIN_ANGLE, MAX_ANGLE);
    }

    public static void resetSettings() {
        distance = DEFAULT_DISTANCE;
        height = DEFAULT_HEIGHT;
        angle = DEFAULT_ANGLE;
    }

    public static void reset() {
        Minecraft client = Minecraft.getInstance();
        // The remembered type is applied only if side view was on; the field is cleared either
        // way, and the mode flag is re-armed to true.
        if (sideView && previousCameraType != null) {
            client.options.setCameraType(previousCameraType);
        }
        sideView = true;
        previousCameraType = null;
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
