/*
 * Finds, once at class load, a public field of Entity named hurtMarked or syncVelocity, and lets
 * callers set that field to true on an entity.
 */
package com.norvenor.skyblock.compat;

import java.lang.reflect.Field;

import net.minecraft.world.entity.Entity;

public final class EntityMotionSync {
    private static final Field SYNC_FIELD = syncField();

    private EntityMotionSync() {
    }

    /**
     * Does nothing for a null entity or when neither name exists; a reflective access failure is
     * swallowed.
     */
    public static void mark(Entity entity) {
        if (entity == null || SYNC_FIELD == null) {
            return;
        }
        try {
            SYNC_FIELD.setBoolean(entity, true);
        } catch (IllegalAccessException ignored) {
        }
    }

    // Tries each known name of the velocity sync flag and uses the first one present.
    private static Field syncField() {
        for (String name : new String[] {"hurtMarked", "syncVelocity"}) {
            try {
                // getField finds public fields only, including inherited ones.
                Field field = Entity.class.getField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }
}
