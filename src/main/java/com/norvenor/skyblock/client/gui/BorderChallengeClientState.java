/*
 * Keeps the most recent border-challenge sync payload in one static field for all client code to
 * read. Null means none has arrived or clear was called, and then every query returns an empty
 * list or false. Each mode check compares the stored payload's mode with one BorderChallengeMode
 * value.
 */
package com.norvenor.skyblock.client.gui;

import com.norvenor.skyblock.border.BorderChallengeSyncPayload;
import com.norvenor.skyblock.template.WorldTemplate;

import java.util.List;

public final class BorderChallengeClientState {
    /**
     * Replaced as a whole by each update; never merged with the previous payload.
     */
    private static BorderChallengeSyncPayload latest;

    private BorderChallengeClientState() {
    }

    public static void update(BorderChallengeSyncPayload payload) {
        latest = payload;
    }

    public static BorderChallengeSyncPayload latest() {
        return latest;
    }

    public static List<BorderChallengeSyncPayload.LockedChunkDisplay> lockedChunkDisplays() {
        return latest == null ? List.of() : latest.lockedChunkDisplays();
    }

    public static void clear() {
        latest = null;
    }

    public static boolean borderRuntimeSelected() {
        // True for any mode, as long as a payload is present.
        return latest != null;
    }

    public static boolean chunklockSelected() {
        return latest != null && latest.mode() == WorldTemplate.BorderChallengeMode.CHUNK_UNLOCK_CLASSIC;
    }

    public static boolean manualChunkUnlockSelected() {
        return latest != null && latest.mode() == WorldTemplate.BorderChallengeMode.MANUAL_CHUNK_UNLOCK;
    }

    public static boolean fishBorderSelected() {
        return latest != null && latest.mode() == WorldTemplate.BorderChallengeMode.FISH_IN_BORDER;
    }

    public static boolean uniqueBlocksSelected() {
        return latest != null && latest.mode() == WorldTemplate.BorderChallengeMode.UNIQUE_BLOCKS;
    }
}
