/*
 * Builds a grid of preview tiles for a world template, giving each cell a biome, a color, labels
 * and marker flags. Behaviour branches on the template id strings "skyblock", "oneblock",
 * "chunk_biomes" and "custom_biome_world". Other ids pick a weighted random biome per tile. That
 * choice is repeatable, because the random source is seeded from the template seed and the tile
 * coordinates, and the biome list is sorted by id.
 */
package com.norvenor.skyblock.preview;

import com.norvenor.skyblock.template.WorldTemplate;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SplittableRandom;

import net.minecraft.resources.Identifier;

public final class PreviewMapGenerator {
    private static final Identifier VOID = Identifier.parse("minecraft:the_void");
    private static final Identifier PLAINS = Identifier.parse("minecraft:plains");

    private PreviewMapGenerator() {
    }

    /**
     * Width and height below 1 become 1. Tiles are added row by row with z outer and x inner, so
     * the tile at (x, z) sits at index z * width + x.
     */
    public static PreviewMap generate(WorldTemplate template, int width, int height) {
        int safeWidth = Math.max(1, width);
        int safeHeight = Math.max(1, height);
        List<WeightedBiome> weightedBiomes = weightedBiomes(template);
        List<PreviewTile> tiles = new ArrayList<>(safeWidth * safeHeight);
        int centerX = safeWidth / 2;
        int centerZ = safeHeight / 2;
        // Keeps the offset spawn inside the grid. For example, width 9 gives center 4, and an
        // offset of 10 gives 14, which clamps to 8.
        int spawnX = Math.clamp(centerX + template.skyblockSpawnOffsetX(), 0, safeWidth - 1);
        int spawnZ = Math.clamp(centerZ + template.skyblockSpawnOffsetZ(), 0, safeHeight - 1);
        for (int z = 0; z < safeHeight; z++) {
            for (int x = 0; x < safeWidth; x++) {
                Identifier biomeId = chooseBiome(template, weightedBiomes, x, z);
                // Only "skyblock" uses the offset spawn, and every other id marks the center tile.
                // The one-block marker therefore falls on that same center tile.
                boolean spawnMarker = "skyblock".equals(template.id()) ? x == spawnX && z == spawnZ : x == centerX && z == centerZ;
                boolean oneBlockMarker = spawnMarker && "oneblock".equals(template.id());
                // Half the starter radius using integer division, at least 1: a radius of 5 gives
                // 2, and a radius of 1 gives 0, which is raised to 1.
                int previewRadius = Math.max(1, template.starterIslandRadius() / 2);
                boolean skyblockIslandMarker = "skyblock".equals(template.id()) && isSkyblockIslandTile(template, x, z, centerX, centerZ, previewRadius);
                tiles.add(new PreviewTile(x, z, biomeId, colorFor(biomeId), labelFor(biomeId), detailLabelFor(template, biomeId), isChunkBoundary(template, x, z), spawnMarker, oneBlockMarker, skyblockIslandMarker));
            }
        }
        return new PreviewMap(safeWidth, safeHeight, tiles);
    }

    /**
     * Skyblock always shows its starter biome, oneblock shows the void, and an empty weight list
     * falls back to plains before any roll.
     */
    private static Identifier chooseBiome(WorldTemplate template, List<WeightedBiome> weightedBiomes, int x, int z) {
        if ("skyblock".equals(template.id())) {
            return template.starterBiome();
        }
        if ("oneblock".equals(template.id())) {
            return VOID;
        }
        if (weightedBiomes.isEmpty()) {
            return PLAINS;
        }
        // For "chunk_biomes", the tile coordinates are first divided into chunk cell indices, so
        // every tile in one cell gets the same salt and the same biome. For example, with
        // chunkSize 4, x values 5 and 7 both give cell 1. Multiplication binds tighter than XOR,
        // so the two products are XORed together.
        long coordinateSalt = "chunk_biomes".equals(template.id())
                ? (long) (x / Math.max(1, template.chunkSize())) * 34_873L ^ (long) (z / Math.max(1, template.chunkSize())) * 132_897L
                : (long) x * 7_341L ^ (long) z * 91_337L;
        SplittableRandom random = new SplittableRandom(template.seed() ^ coordinateSalt);
        // The roll falls in 0 up to the total weight, exclusive. Every weight was raised to at
        // least 1, so the total is positive.
        int roll = random.nextInt(weightedBiomes.stream().mapToInt(WeightedBiome::weight).sum());
        int cursor = 0;
        for (WeightedBiome weightedBiome : weightedBiomes) {
            cursor += weightedBiome.weight();
            if (roll < cursor) {
                return weightedBiome.id();
            }
        }
        return weightedBiomes.getLast().id();
    }

    /**
     * Sorting by the string form of each id fixes the order the cursor walks, so the same roll
     * maps to the same biome whatever order the map iterates in. Weights below 1 are raised to 1
     * here.
     */
    private static List<WeightedBiome> weightedBiomes(WorldTemplate template) {
        return template.biomeSelection().weightedBiomes().entrySet().stream()
                .sorted(Map.Entry.comparingByKey(Comparator.comparing(Identifier::toString)))
                .map(entry -> new WeightedBiome(entry.getKey(), Math.max(1, entry.getValue())))
                .toList();
    }

    /**
     * Marks the first row and column and every multiple of chunkSize, so chunkSize 4 marks x
     * values 0, 4 and 8.
     */
    private static boolean isChunkBoundary(WorldTemplate template, int x, int z) {
        return "chunk_biomes".equals(template.id()) && (x == 0 || z == 0 || x % Math.max(1, template.chunkSize()) == 0 || z % Math.max(1, template.chunkSize()) == 0);
    }

    /**
     * A square island keeps both offsets within the radius, and a round island keeps the squared
     * distance within the squared radius. The resource island is one tile on the center row. For
     * example, center 8, radius 2 and spacing 1024 give x = min(12, 10) = 10.
     */
    private static boolean isSkyblockIslandTile(WorldTemplate template, int x, int z, int centerX, int centerZ, int previewRadius) {
        int dx = Math.abs(x - centerX);
        int dz = Math.abs(z - centerZ);
        boolean starterIsland = template.skyblockIslandShape() == WorldTemplate.SkyblockIslandShape.SQUARE
                ? dx <= previewRadius && dz <= previewRadius
                : dx * dx + dz * dz <= previewRadius * previewRadius;
        boolean resourceIsland = template.skyblockResourceIslands()
                && x == Math.min(centerX + previewRadius + 2, centerX + Math.max(2, template.multiplayerSpacing() / 512))
                && z == centerZ;
        return starterIsland || resourceIsland;
    }

    /**
     * Sets the top byte to fully opaque and takes the lower 24 bits from the hash of the id
     * string, so the same biome always gets the same color.
     */
    private static int colorFor(Identifier biomeId) {
        return 0xff000000 | (biomeId.toString().hashCode() & 0x00ffffff);
    }

    /**
     * Keeps the path text before the first underscore, so "dark_forest" becomes "dark". A path
     * with no underscore, or one that starts with an underscore, stays whole.
     */
    private static String labelFor(Identifier biomeId) {
        String path = biomeId.getPath();
        int separator = path.indexOf('_');
        return separator > 0 ? path.substring(0, separator) : path;
    }

    /**
     * Skyblock adds the tree type, island shape and spacing, oneblock uses fixed text, and a
     * custom biome world adds its fallback biome and whether features are on.
     */
    private static String detailLabelFor(WorldTemplate template, Identifier biomeId) {
        if ("skyblock".equals(template.id())) {
            return labelFor(biomeId) + " / " + template.treeType().name().toLowerCase(Locale.ROOT) + " / " + template.skyblockIslandShape().name().toLowerCase(Locale.ROOT) + " / spacing " + template.multiplayerSpacing();
        }
        if ("oneblock".equals(template.id())) {
            return "classic vanilla / starter island / void dimensions";
        }
        if ("custom_biome_world".equals(template.id())) {
            return labelFor(biomeId) + " / fallback " + labelFor(template.customFallbackBiome()) + (template.structuresFeatures() ? " / features" : " / no features");
        }
        return labelFor(biomeId);
    }

    private record WeightedBiome(Identifier id, int weight) {
    }

    /**
     * The compact constructor copies the tiles into an unmodifiable list, so the caller's list can
     * change later without affecting the map.
     */
    public record PreviewMap(int width, int height, List<PreviewTile> tiles) {
        public PreviewMap {
            tiles = List.copyOf(tiles);
        }
    }
}
