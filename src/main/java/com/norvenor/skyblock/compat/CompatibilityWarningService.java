/*
 * Compares an exported template with the running environment and returns a signal for each
 * difference found. The checks append to one list in a fixed order: versions, required mods, an
 * empty biome pool, each selected biome's namespace, then the template's declared biome
 * namespaces. The list is deduplicated at the end. Every ERROR created here is blocking and every
 * WARNING is not.
 */
package com.norvenor.skyblock.compat;

import com.norvenor.skyblock.template.TemplateCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class CompatibilityWarningService {
    /**
     * Namespaces matched exactly against each selected biome's namespace; a match adds a
     * non-blocking warning.
     */
    private static final Set<String> RISKY_WORLDGEN_NAMESPACES = Set.of("terralith", "biomesoplenty");

    private CompatibilityWarningService() {
    }

    public static List<CompatibilitySignal> evaluate(TemplateCodec.ExportedTemplate exportedTemplate, Environment environment) {
        List<CompatibilitySignal> signals = new ArrayList<>();

        // A difference in either version yields one warning, not two. The strings are compared
        // exactly, so "1.21" and "1.21.0" count as different.
        if (!exportedTemplate.minecraftVersion().equals(environment.minecraftVersion())
                || !exportedTemplate.fabricLoaderVersion().equals(environment.fabricLoaderVersion())) {
            signals.add(new CompatibilitySignal(
                    CompatibilitySignal.Kind.VERSION_MISMATCH,
                    CompatibilitySignal.Severity.WARNING,
                    "Template version differs from this client.",
                    false
            ));
        }

        for (String requiredMod : exportedTemplate.requiredMods()) {
            if (!environment.installedMods().contains(requiredMod)) {
                signals.add(new CompatibilitySignal(
                        CompatibilitySignal.Kind.MISSING_MOD,
                        CompatibilitySignal.Severity.ERROR,
                        "Missing required mod: " + requiredMod,
                        true
                ));
            }
        }

        if (exportedTemplate.template().supportsBiomeSelection()
                && exportedTemplate.template().biomeSelection().weightedBiomes().isEmpty()) {
            signals.add(new CompatibilitySignal(
                    CompatibilitySignal.Kind.EMPTY_BIOME_POOL,
                    CompatibilitySignal.Severity.ERROR,
                    "Select at least one biome before creating this world.",
                    true
            ));
        }

        // Selected biomes are checked even when the template does not support biome selection. A
        // biome in a risky namespace that is not installed gets both the blocking error and the
        // warning.
        exportedTemplate.template().biomeSelection().weightedBiomes().keySet().forEach(biome -> {
            if (!environment.availableNamespaces().contains(biome.getNamespace())) {
                signals.add(new CompatibilitySignal(
                        CompatibilitySignal.Kind.MISSING_BIOME,
                        CompatibilitySignal.Severity.ERROR,
                        "Missing biome namespace: " + biome.getNamespace(),
                        true
                ));
            }
            if (RISKY_WORLDGEN_NAMESPACES.contains(biome.getNamespace())) {
                signals.add(new CompatibilitySignal(
                        CompatibilitySignal.Kind.RISKY_WORLDGEN_STACK,
                        CompatibilitySignal.Severity.WARNING,
                        exportedTemplate.template().structuresFeatures()
                                ? "Worldgen mod namespace may need extra testing with structures/features: " + biome.getNamespace()
                                : "Worldgen mod namespace may need extra testing: " + biome.getNamespace(),
                        false
                ));
            }
        });

        // This check uses different message text than the selection check. A namespace missing
        // from both paths therefore produces two errors, even after deduplication.
        for (String namespace : exportedTemplate.template().requiredBiomeNamespaces()) {
            if (!environment.availableNamespaces().contains(namespace)) {
                signals.add(new CompatibilitySignal(
                        CompatibilitySignal.Kind.MISSING_BIOME,
                        CompatibilitySignal.Severity.ERROR,
                        "Missing biome namespace metadata: " + namespace,
                        true
                ));
            }
        }

        // distinct compares all four record fields and keeps first occurrences in order. For
        // example, two selected biomes from the same missing namespace produce two identical
        // signals, and only one survives. The list returned by toList is unmodifiable.
        return signals.stream().distinct().toList();
    }

    public record Environment(
            String minecraftVersion,
            String fabricLoaderVersion,
            Set<String> installedMods,
            Set<String> availableNamespaces
    ) {
        /**
         * Copies both sets into immutable ones, so later changes to the caller's sets do not
         * affect evaluation. Set.copyOf rejects a null set or a null element with a
         * NullPointerException.
         */
        public Environment {
            installedMods = Set.copyOf(installedMods);
            availableNamespaces = Set.copyOf(availableNamespaces);
        }
    }
}
