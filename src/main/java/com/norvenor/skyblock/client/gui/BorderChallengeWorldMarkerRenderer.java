/*
 * Non-instantiable class exposing a static register entry point with an empty body.
 */
package com.norvenor.skyblock.client.gui;

public final class BorderChallengeWorldMarkerRenderer {
    private BorderChallengeWorldMarkerRenderer() {
    }

    public static void register() {
    }
}
