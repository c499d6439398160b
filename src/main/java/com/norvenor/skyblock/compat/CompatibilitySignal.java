/*
 * Value record for one compatibility finding: its kind, severity, message text and blocking flag,
 * with equality over all four.
 */
package com.norvenor.skyblock.compat;

public record CompatibilitySignal(Kind kind, Severity severity, String message, boolean blocking) {
    public enum Kind {
        MISSING_MOD,
        MISSING_BIOME,
        EMPTY_BIOME_POOL,
        VERSION_MISMATCH,
        RISKY_WORLDGEN_STACK
    }

    public enum Severity {
        INFO,
        WARNING,
        ERROR
    }
}
