// Stand-in for Minecraft's EntityTypeTest (stand-in host, see README): picks entities of one class.
package net.minecraft.world.level.entity;

public interface EntityTypeTest<B, T extends B> {
	T tryCast(B entity);

	static <B, T extends B> EntityTypeTest<B, T> forClass(Class<T> type) {
		return new EntityTypeTest<>() {
			public T tryCast(B entity) { return type.isInstance(entity) ? type.cast(entity) : null; }
		};
	}
}
