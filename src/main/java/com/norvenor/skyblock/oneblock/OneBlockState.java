/*
 * Holds an immutable mine counter paired with a seed, and afterMine returns a new copy with the
 * count increased by one.
 */
package com.norvenor.skyblock.oneblock;

public record OneBlockState(int minedCount, long seed) {
    public static OneBlockState initial(long seed) {
        return new OneBlockState(0, seed);
    }

    public OneBlockState afterMine() {
        return new OneBlockState(minedCount + 1, seed);
    }
}
