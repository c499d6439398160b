/*
 * Provides EntityType constants for mobs and utility entities, each resolved once at class
 * initialization from the built-in entity-type registry under the minecraft namespace. Any id the
 * registry does not return falls back to the pig type, and resolution throws only if pig itself is
 * absent. The same lookup is exposed for arbitrary paths at call time. A cast helper turns the
 * wildcard types into typed ones for callers that need EntityType<T>.
 */
package com.norvenor.skyblock.compat;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/**
 * Constants are set in declaration order. If the pig fallback throws during that, class
 * initialization fails and the class cannot be used afterwards.
 */
public final class CompatEntityTypes {
    public static final EntityType<?> FALLING_BLOCK = entityType("falling_block");
    public static final EntityType<?> ZOMBIE = entityType("zombie");
    public static final EntityType<?> HUSK = entityType("husk");
    public static final EntityType<?> DROWNED = entityType("drowned");
    public static final EntityType<?> STRAY = entityType("stray");
    public static final EntityType<?> BLAZE = entityType("blaze");
    public static final EntityType<?> WITHER_SKELETON = entityType("wither_skeleton");
    public static final EntityType<?> VINDICATOR = entityType("vindicator");
    public static final EntityType<?> EVOKER = entityType("evoker");
    public static final EntityType<?> PILLAGER = entityType("pillager");
    public static final EntityType<?> WITCH = entityType("witch");
    public static final EntityType<?> RAVAGER = entityType("ravager");
    public static final EntityType<?> CAVE_SPIDER = entityType("cave_spider");
    public static final EntityType<?> SKELETON = entityType("skeleton");
    public static final EntityType<?> CREEPER = entityType("creeper");
    public static final EntityType<?> SLIME = entityType("slime");
    public static final EntityType<?> ENDERMAN = entityType("enderman");
    public static final EntityType<?> SPIDER = entityType("spider");
    public static final EntityType<?> GIANT = entityType("giant");
    public static final EntityType<?> WOLF = entityType("wolf");
    public static final EntityType<?> PIG = entityType("pig");
    public static final EntityType<?> COW = entityType("cow");
    public static final EntityType<?> SHEEP = entityType("sheep");
    public static final EntityType<?> CHICKEN = entityType("chicken");
    public static final EntityType<?> OCELOT = entityType("ocelot");
    public static final EntityType<?> HORSE = entityType("horse");
    public static final EntityType<?> RABBIT = entityType("rabbit");
    public static final EntityType<?> PARROT = entityType("parrot");
    public static final EntityType<?> VILLAGER = entityType("villager");
    public static final EntityType<?> ARMOR_STAND = entityType("armor_stand");
    public static final EntityType<?> ITEM_DISPLAY = entityType("item_display");
    public static final EntityType<?> COD = entityType("cod");
    public static final EntityType<?> PUFFERFISH = entityType("pufferfish");
    public static final EntityType<?> TROPICAL_FISH = entityType("tropical_fish");
    public static final EntityType<?> SALMON = entityType("salmon");
    public static final EntityType<?> LIGHTNING_BOLT = entityType("lightning_bolt");
    public static final EntityType<?> TNT = entityType("tnt");
    public static final EntityType<?> PHANTOM = entityType("phantom");
    public static final EntityType<?> BOGGED = entityType("bogged");
    public static final EntityType<?> MAGMA_CUBE = entityType("magma_cube");
    public static final EntityType<?> SHULKER = entityType("shulker");

    private CompatEntityTypes() {
    }

    /**
     * Looks up minecraft:<path>. For example, "zombie" returns the zombie type, while an
     * unregistered path such as "no_such_mob" returns the pig type.
     */
    private static EntityType<?> entityType(String path) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.fromNamespaceAndPath("minecraft", path));
        if (type != null) {
            return type;
        }
        // Because pig substitutes for any missing id, a fallback cannot be told apart from a real
        // pig by value alone.
        EntityType<?> fallback = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.fromNamespaceAndPath("minecraft", "pig"));
        if (fallback == null) {
            // Throws rather than returning null, so no constant or lookup result is ever null.
            throw new IllegalStateException("Missing minecraft:pig entity type fallback");
        }
        return fallback;
    }

    /**
     * Public entry point for names not declared above. It does a fresh registry read on every call
     * and shares the pig fallback and the exception.
     */
    public static EntityType<?> entityTypeFor(String path) {
        return entityType(path);
    }

    /**
     * Unchecked cast with no runtime check, because of generic erasure. A T that does not match
     * the real entity class surfaces only later, as a ClassCastException where an entity of that
     * type is used.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Entity> EntityType<T> cast(EntityType<?> type) {
        return (EntityType<T>) type;
    }
}
