/*
 * One grid cell of a preview map, holding its coordinates, biome, ARGB color, two labels and four
 * marker flags.
 */
package com.norvenor.skyblock.preview;

import net.minecraft.resources.Identifier;

public record PreviewTile(int x, int z, Identifier biomeId, int color, String label, String detailLabel, boolean chunkBoundary, boolean spawnMarker, boolean oneBlockMarker, boolean skyblockIslandMarker) {
}
