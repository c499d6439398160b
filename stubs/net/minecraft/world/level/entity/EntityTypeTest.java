// Stand-in for Minecraft's EntityTypeTest (stand-in host, see README): picks entities of one class.
package net.minecraft.world.level.entity;

public interface EntityTypeTest<B, T extends B> {
	T tryCast(B entity);

	Class<? extends B> getBaseClass();

	static <B, T extends B> EntityTypeTest<B, T> forClass(Class<T> type) {
		return new EntityTypeTest<>() {
			public T tryCast(B entity) { return type.isInstance(entity) ? type.cast(entity) : null; }
			public Class<? extends B> getBaseClass() { return type; }
		};
	}
}
