/*
 * Reaches Minecraft client methods and fields by public name through reflection, so callers work
 * whether or not a given member exists on the running client. Each public helper does nothing or
 * returns a default when the client, the target or the member is absent. invokeResult is the
 * shared core: a missing method yields the InvokeFailure marker. An exception thrown by the
 * invoked method itself is rethrown unwrapped.
 */
package com.norvenor.skyblock.client.compat;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class ClientCompat {
    private ClientCompat() {
    }

    public static void setScreen(Minecraft minecraft, Screen screen) {
        if (minecraft == null) {
            return;
        }
        // Candidates are tried in order and the first one found wins; if none exists, the call
        // silently does nothing.
        if (invoke(minecraft, "setScreen", new Class<?>[]{Screen.class}, screen)) return;
        if (invoke(minecraft, "setScreenAndShow", new Class<?>[]{Screen.class}, screen)) return;
        invoke(minecraft.gui, "setScreen", new Class<?>[]{Screen.class}, screen);
    }

    public static Screen currentScreen(Minecraft minecraft) {
        if (minecraft == null) {
            return null;
        }
        // The public "screen" field is read first; a missing field or a non-Screen value falls
        // back to calling gui.screen().
        Object screen = getField(minecraft, "screen");
        if (screen instanceof Screen typed) {
            return typed;
        }
        Object guiScreen = invokeResult(minecraft.gui, "screen");
        return guiScreen instanceof Screen guiTyped ? guiTyped : null;
    }

    public static boolean hideGui(Minecraft minecraft) {
        if (minecraft == null || minecraft.options == null) {
            return false;
        }
        Object value = getField(minecraft.options, "hideGui");
        // A missing field or a non-Boolean value reads as false.
        return value instanceof Boolean hidden && hidden;
    }

    public static void setOverlayMessage(Minecraft minecraft, Component message, boolean animateColor) {
        if (minecraft == null || minecraft.gui == null) {
            return;
        }
        invoke(minecraft.gui, "setOverlayMessage", new Class<?>[]{Component.class, boolean.class}, message, animateColor);
    }

    private static boolean invoke(Object target, String methodName, Class<?>[] parameterTypes, Object... args) {
        // A void method returns null, which still counts as success; only the marker signals
        // failure.
        return invokeResult(target, methodName, parameterTypes, args) != InvokeFailure.INSTANCE;
    }

    private static Object invokeResult(Object target, String methodName, Object... args) {
        return invokeResult(target, methodName, new Class<?>[0], args);
    }

    private static Object invokeResult(Object target, String methodName, Class<?>[] parameterTypes, Object... args) {
        if (target == null) {
            return InvokeFailure.INSTANCE;
        }
        try {
            // getMethod finds only public methods, including inherited ones, and matches parameter
            // types exactly. That is why setOverlayMessage passes boolean.class rather than
            // Boolean.class.
            Method method = target.getClass().getMethod(methodName, parameterTypes);
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // Unwrapping keeps the invoked method's own runtime exception or error visible to the
            // caller; a checked cause is wrapped in RuntimeException.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException runtime) throw runtime;
            if (cause instanceof Error error) throw error;
            throw new RuntimeException(cause);
        } catch (ReflectiveOperationException ignored) {
            return InvokeFailure.INSTANCE;
        }
    }

    private static Object getField(Object target, String fieldName) {
        if (target == null) {
            return null;
        }
        try {
            // Only public fields, including inherited ones, are found; anything else reads as
            // null.
            Field field = target.getClass().getField(fieldName);
            return field.get(target);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    // Marks a failed reflective call, so it can be told apart from a method that returned null.
    private enum InvokeFailure {
        INSTANCE
    }
}
