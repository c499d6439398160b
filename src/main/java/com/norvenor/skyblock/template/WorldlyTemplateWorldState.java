/*
 * Persists the active template id in the world's saved data so it survives restarts. The empty
 * string stands for no template: the constructors and saveActiveTemplate turn null into it.
 * restore maps it, and any id that no longer resolves through TemplateSelectionStore, to an empty
 * Optional.
 */
package com.norvenor.skyblock.template;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class WorldlyTemplateWorldState extends SavedData {
    /**
     * A missing field decodes to "", which matches the no-argument constructor.
     */
    public static final Codec<WorldlyTemplateWorldState> CODEC = RecordCodecBuilder.create(instance -> instance
            .group(
                    Codec.STRING.optionalFieldOf("activeTemplateId", "")
                            .forGetter(WorldlyTemplateWorldState::activeTemplateId)
            )
            .apply(instance, WorldlyTemplateWorldState::new));
    public static final SavedDataType<WorldlyTemplateWorldState> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("worldly", "worldly_template_world_state"),
            WorldlyTemplateWorldState::new,
            CODEC,
            null
    );

    private String activeTemplateId;

    public WorldlyTemplateWorldState() {
        this("");
    }

    public WorldlyTemplateWorldState(String activeTemplateId) {
        this.activeTemplateId = activeTemplateId == null ? "" : activeTemplateId;
    }

    public String activeTemplateId() {
        return this.activeTemplateId;
    }

    public void saveActiveTemplate(String id) {
        this.activeTemplateId = id == null ? "" : id;
        // setDirty flags the data so the storage writes it on its next save.
        this.setDirty();
    }

    public static Optional<String> restore(ServerLevel level) {
        // computeIfAbsent creates a default instance holding "" on first access, which restore
        // then reports as empty.
        WorldlyTemplateWorldState state = level.getDataStorage().computeIfAbsent(TYPE);
        String id = state.activeTemplateId();
        if (id == null || id.isBlank()) {
            return Optional.empty();
        }

        // Only restore ids that still resolve to a known template.
        try {
            // Resolving the id also caches its built-in template in TemplateSelectionStore as a
            // side effect.
            TemplateSelectionStore.template(id);
            return Optional.of(id);
        } catch (IllegalArgumentException ignored) {
            return Optional.empty();
        }
    }

    public static void save(ServerLevel level, String id) {
        level.getDataStorage().computeIfAbsent(TYPE).saveActiveTemplate(id);
    }
}
