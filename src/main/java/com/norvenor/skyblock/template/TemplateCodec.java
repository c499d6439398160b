/*
 * Converts an exported world template to and from pretty-printed JSON. Encoding copies the public
 * ExportedTemplate record into the private Dto, TemplateDto and SettingDto classes, whose fields
 * mirror the JSON keys, and stores enums by name and identifiers as strings before Gson writes
 * them. Decoding runs the same path in reverse: Gson fills the DTOs, decode checks that a template
 * object is present and that the schema version matches, and toWorldTemplate rebuilds enums,
 * identifiers and defaults. Parse errors, null dereferences and bad enum names all reach callers
 * as one IllegalArgumentException.
 */
package com.norvenor.skyblock.template;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.norvenor.skyblock.biome.BiomeSelection;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class TemplateCodec {
    /**
     * Every encoded file gets this value, and decode rejects any other. That includes 0 when the
     * key is absent, so raising this number makes files written under the old number fail to load.
     */
    public static final int SCHEMA_VERSION = 1;
    /**
     * A single shared instance; Gson can be used from several threads once built. Pretty printing
     * gives indented, multi-line output.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private TemplateCodec() {
    }

    /**
     * Builds the DTO tree from the record and serialises it. A null template, or a null enum or
     * identifier component inside it, throws NullPointerException from TemplateDto.from, and this
     * method does not catch it.
     */
    public static String encode(ExportedTemplate exportedTemplate) {
        return GSON.toJson(Dto.from(exportedTemplate));
    }

    /**
     * An empty input or the literal null makes Gson return null, and the first check below catches
     * that.
     */
    public static ExportedTemplate decode(String json) {
        try {
            Dto dto = GSON.fromJson(json, Dto.class);
            if (dto == null || dto.template == null) {
                throw new IllegalArgumentException("Template file did not contain a template object.");
            }
            // A file without a schemaVersion key leaves the int at 0, so it is rejected here
            // instead of being read with a guessed layout.
            if (dto.schemaVersion != SCHEMA_VERSION) {
                throw new IllegalArgumentException("Unsupported template schema version: " + dto.schemaVersion);
            }
            return dto.toExportedTemplate();
        } catch (JsonParseException | NullPointerException | IllegalArgumentException error) {
            throw new IllegalArgumentException("Could not read template file: " + error.getMessage(), error);
        }
    }

    /**
     * Bundles the template with two version strings and two string lists that are written beside
     * it in the same file.
     */
    public record ExportedTemplate(WorldTemplate template,
                                   String minecraftVersion,
                                   String fabricLoaderVersion,
                                   List<String> requiredMods,
                                   List<String> optionalMods) {
        /**
         * List.copyOf makes both lists unmodifiable and throws NullPointerException on a null list
         * or a null element. This is why decode passes the lists through listOrEmpty first; the
         * version strings are not checked and may be null.
         */
        public ExportedTemplate {
            requiredMods = List.copyOf(requiredMods);
            optionalMods = List.copyOf(optionalMods);
        }
    }

    /**
     * Top-level JSON shape, where each field name is a JSON key, so renaming a field changes the
     * file format. When a key is missing, Gson leaves the initialiser value in place, but an
     * explicit JSON null still overwrites it; listOrEmpty and mapOrEmpty handle that case.
     */
    private static final class Dto {
        int schemaVersion;
        String minecraftVersion;
        String fabricLoaderVersion;
        List<String> requiredMods = List.of();
        List<String> optionalMods = List.of();
        TemplateDto template;

        /**
         * Always stamps the current SCHEMA_VERSION instead of taking one from the input.
         */
        static Dto from(ExportedTemplate exportedTemplate) {
            Dto dto = new Dto();
            dto.schemaVersion = SCHEMA_VERSION;
            dto.minecraftVersion = exportedTemplate.minecraftVersion();
            dto.fabricLoaderVersion = exportedTemplate.fabricLoaderVersion();
            dto.requiredMods = exportedTemplate.requiredMods();
            dto.optionalMods = exportedTemplate.optionalMods();
            dto.template = TemplateDto.from(exportedTemplate.template());
            return dto;
        }

        /**
         * template is non-null here because decode checks it before making this call.
         */
        ExportedTemplate toExportedTemplate() {
            return new ExportedTemplate(
                    template.toWorldTemplate(),
                    minecraftVersion,
                    fabricLoaderVersion,
                    listOrEmpty(requiredMods),
                    listOrEmpty(optionalMods)
            );
        }
    }

    /**
     * Flat JSON form of a WorldTemplate. Only these fields are stored, so any constructor argument
     * that toWorldTemplate fills with a constant does not keep its value across a save and load.
     */
    private static final class TemplateDto {
        String id;
        String translationKey;
        String kind;
        String builderMode;
        long seed;
        boolean advancedControls;
        boolean voidNether;
        boolean voidEnd;
        int starterIslandRadius;
        int multiplayerSpacing;
        int chunkSize;
        String starterBiome;
        String treeType;
        String starterChestProfile;
        String skyblockIslandShape;
        int skyblockSpawnOffsetX;
        int skyblockSpawnOffsetZ;
        boolean skyblockResourceIslands;
        /**
         * This flag and the five borderGoal flags below default to true, so a file missing those
         * keys turns them on. The other booleans default to false and the ints to 0.
         */
        boolean structuresFeatures = true;
        String survivalIslandLayout;
        String survivalIslandResourceProfile;
        String borderChallengeMode;
        boolean borderGoalBlocks = true;
        boolean borderGoalMobs = true;
        boolean borderGoalDamage = true;
        boolean borderGoalFishing = true;
        boolean borderGoalAdvancements = true;
        Map<String, Integer> biomeWeights = Map.of();
        List<SettingDto> settings = List.of();

        static TemplateDto from(WorldTemplate template) {
            TemplateDto dto = new TemplateDto();
            dto.id = template.id();
            dto.translationKey = template.translationKey();
            // Enums are stored by name(), so renaming a constant makes existing files fail in
            // valueOf with IllegalArgumentException.
            dto.kind = template.kind().name();
            dto.builderMode = template.defaultBuilderMode().name();
            dto.seed = template.seed();
            dto.advancedControls = template.advancedControls();
            dto.voidNether = template.voidNether();
            dto.voidEnd = template.voidEnd();
            dto.starterIslandRadius = template.starterIslandRadius();
            dto.multiplayerSpacing = template.multiplayerSpacing();
            dto.chunkSize = template.chunkSize();
            dto.starterBiome = template.starterBiome().toString();
            dto.treeType = template.treeType().name();
            dto.starterChestProfile = template.starterChestProfile().name();
            dto.skyblockIslandShape = template.skyblockIslandShape().name();
            dto.skyblockSpawnOffsetX = template.skyblockSpawnOffsetX();
            dto.skyblockSpawnOffsetZ = template.skyblockSpawnOffsetZ();
            dto.skyblockResourceIslands = template.skyblockResourceIslands();
            dto.structuresFeatures = template.structuresFeatures();
            dto.survivalIslandLayout = template.survivalIslandLayout().name();
            dto.survivalIslandResourceProfile = template.survivalIslandResourceProfile().name();
            dto.borderChallengeMode = template.borderChallengeMode().name();
            dto.borderGoalBlocks = template.borderGoalBlocks();
            dto.borderGoalMobs = template.borderGoalMobs();
            dto.borderGoalDamage = template.borderGoalDamage();
            dto.borderGoalFishing = template.borderGoalFishing();
            dto.borderGoalAdvancements = template.borderGoalAdvancements();
            // The LinkedHashMap keeps the source map's iteration order in the JSON object. Each
            // key is the identifier's namespace:path text, which toWorldTemplate parses back with
            // Identifier.parse.
            Map<String, Integer> weights = new LinkedHashMap<>();
            template.biomeSelection().weightedBiomes().forEach((id, weight) -> weights.put(id.toString(), weight));
            dto.biomeWeights = weights;
            dto.settings = template.settings().stream().map(SettingDto::from).toList();
            return dto;
        }

        /**
         * Parses each biome key back into an Identifier, keeping the order Gson produced for the
         * map.
         */
        WorldTemplate toWorldTemplate() {
            Map<Identifier, Integer> weights = new LinkedHashMap<>();
            mapOrEmpty(biomeWeights).forEach((id, weight) -> weights.put(Identifier.parse(id), weight));
            // Derived from the id on every load rather than stored, and it needs an exact match:
            // "oneblock" gives true, while "oneblock_randomizer" or "OneBlock" gives false.
            boolean oneBlockTemplate = "oneblock".equals(id);
            List<WorldTemplate.TemplateSetting> decodedSettings = new ArrayList<>();
            // Label and value keys are passed to TemplateSetting as they were read, including null
            // when a key was missing from the file.
            for (SettingDto setting : listOrEmpty(settings)) {
                decodedSettings.add(new WorldTemplate.TemplateSetting(setting.labelKey, setting.valueKey));
            }
            // Arguments follow the WorldTemplate constructor's positional order, so inserting a
            // parameter there means inserting at the same position here. kind and builderMode have
            // no fallback and throw when missing or unknown. The other enum fields and
            // starterBiome fall back to fixed defaults only when null.
            return new WorldTemplate(
                    id,
                    translationKey,
                    WorldTemplate.TemplateKind.valueOf(kind),
                    WorldTemplate.BuilderMode.valueOf(builderMode),
                    seed,
                    advancedControls,
                    voidNether,
                    voidEnd,
                    starterIslandRadius,
                    multiplayerSpacing,
                    chunkSize,
                    starterBiome == null ? WorldTemplate.DEFAULT_STARTER_BIOME : Identifier.parse(starterBiome),
                    treeType == null ? WorldTemplate.TreeType.OAK : WorldTemplate.TreeType.valueOf(treeType),
                    starterChestProfile == null ? WorldTemplate.StarterChestProfile.CLASSIC_SKYBLOCK : WorldTemplate.StarterChestProfile.valueOf(starterChestProfile),
                    WorldTemplate.OneBlockPhaseProfile.CLASSIC_VANILLA,
                    skyblockIslandShape == null ? WorldTemplate.SkyblockIslandShape.ROUND : WorldTemplate.SkyblockIslandShape.valueOf(skyblockIslandShape),
                    skyblockSpawnOffsetX,
                    skyblockSpawnOffsetZ,
                    skyblockResourceIslands,
                    structuresFeatures,
                    oneBlockTemplate,
                    WorldTemplate.OneBlockAbundance.NORMAL,
                    WorldTemplate.OneBlockUnsafeHandling.SAFE_REPLACE,
                    true,
                    true,
                    true,
                    WorldTemplate.OneBlockTeamMode.SHARED,
                    survivalIslandLayout == null ? WorldTemplate.SurvivalIslandLayout.SINGLE_ISLAND : WorldTemplate.SurvivalIslandLayout.valueOf(survivalIslandLayout),
                    survivalIslandResourceProfile == null ? WorldTemplate.SurvivalIslandResourceProfile.SURVIVAL_READY : WorldTemplate.SurvivalIslandResourceProfile.valueOf(survivalIslandResourceProfile),
                    borderChallengeMode == null ? WorldTemplate.BorderChallengeMode.CHUNK_UNLOCK_CLASSIC : WorldTemplate.BorderChallengeMode.valueOf(borderChallengeMode),
                    borderGoalBlocks,
                    borderGoalMobs,
                    borderGoalDamage,
                    borderGoalFishing,
                    borderGoalAdvancements,
                    new BiomeSelection(weights),
                    decodedSettings
            );
        }
    }

    /**
     * One label/value key pair, written as a JSON object with these two field names.
     */
    private static final class SettingDto {
        String labelKey;
        String valueKey;

        static SettingDto from(WorldTemplate.TemplateSetting setting) {
            SettingDto dto = new SettingDto();
            dto.labelKey = setting.labelKey();
            dto.valueKey = setting.valueKey();
            return dto;
        }
    }

    /**
     * Replaces an explicit JSON null with an empty immutable list; a non-null list is returned as
     * the same instance.
     */
    private static <T> List<T> listOrEmpty(List<T> values) {
        return values == null ? List.of() : values;
    }

    /**
     * Map version of listOrEmpty, used for biomeWeights so that a null map yields an empty
     * BiomeSelection input.
     */
    private static <K, V> Map<K, V> mapOrEmpty(Map<K, V> values) {
        return values == null ? Map.of() : values;
    }
}
