/*
 * Checks an exported template against the running environment and collects readable warnings
 * instead of failing. validate runs five independent checks in a fixed order (versions, required
 * mods, weighted biomes, biome namespaces, fallback biome) and appends to one list. The Report
 * therefore lists warnings in that order and is empty when everything matches. Environment and
 * Report copy their collections into immutable ones on construction.
 */
package com.norvenor.skyblock.template;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.Identifier;

public final class TemplateValidation {
    private TemplateValidation() {
    }

    public static Report validate(TemplateCodec.ExportedTemplate exportedTemplate, Environment environment) {
        List<Warning> warnings = new ArrayList<>();

        // A mismatch in either version produces one combined warning that names both sides, not
        // one warning per field.
        if (!exportedTemplate.minecraftVersion().equals(environment.minecraftVersion())
                || !exportedTemplate.fabricLoaderVersion().equals(environment.fabricLoaderVersion())) {
            warnings.add(new Warning(
                    WarningKind.VERSION_MISMATCH,
                    "Template expects Minecraft " + exportedTemplate.minecraftVersion()
                            + " / Fabric Loader " + exportedTemplate.fabricLoaderVersion()
                            + ", current environment is Minecraft " + environment.minecraftVersion()
                            + " / Fabric Loader " + environment.fabricLoaderVersion() + "."
            ));
        }

        for (String requiredMod : exportedTemplate.requiredMods()) {
            if (!environment.installedMods().contains(requiredMod)) {
                warnings.add(new Warning(WarningKind.MISSING_REQUIRED_MOD, "Missing required mod: " + requiredMod));
            }
        }

        // Only the keys of the weight map are checked. Each absent biome adds its own warning, so
        // three missing biomes give three MISSING_BIOME entries.
        exportedTemplate.template().biomeSelection().weightedBiomes().keySet().stream()
                .filter(biome -> !environment.availableBiomes().contains(biome))
                .forEach(biome -> warnings.add(new Warning(WarningKind.MISSING_BIOME, "Missing biome: " + biome)));

        for (String namespace : exportedTemplate.template().requiredBiomeNamespaces()) {
            // A namespace counts as present when at least one available biome uses it; for example
            // "foo" passes if any "foo:..." biome exists. An empty biome set fails every
            // namespace.
            boolean namespaceAvailable = environment.availableBiomes().stream()
                    .anyMatch(biome -> biome.getNamespace().equals(namespace));
            if (!namespaceAvailable) {
                warnings.add(new Warning(
                        WarningKind.MISSING_BIOME_NAMESPACE,
                        "Missing biome namespace: " + namespace
                ));
            }
        }

        // The fallback biome is checked only when the fallback is enabled, so a disabled fallback
        // that names an absent biome gives no warning.
        if (exportedTemplate.template().customFallbackEnabled()
                && !environment.availableBiomes().contains(exportedTemplate.template().customFallbackBiome())) {
            warnings.add(new Warning(
                    WarningKind.MISSING_FALLBACK_BIOME,
                    "Missing fallback biome: " + exportedTemplate.template().customFallbackBiome()
            ));
        }

        return new Report(warnings);
    }

    public record Environment(
            String minecraftVersion,
            String fabricLoaderVersion,
            Set<String> installedMods,
            Set<Identifier> availableBiomes
    ) {
        /**
         * Set.copyOf makes both sets immutable and throws NullPointerException for a null set or a
         * null element.
         */
        public Environment {
            installedMods = Set.copyOf(installedMods);
            availableBiomes = Set.copyOf(availableBiomes);
        }
    }

    public record Report(List<Warning> warnings) {
        public Report {
            warnings = List.copyOf(warnings);
        }

        public boolean hasWarnings() {
            return !warnings.isEmpty();
        }
    }

    public record Warning(WarningKind kind, String message) {
    }

    public enum WarningKind {
        MISSING_REQUIRED_MOD,
        MISSING_BIOME,
        MISSING_BIOME_NAMESPACE,
        MISSING_FALLBACK_BIOME,
        VERSION_MISMATCH
    }
}
