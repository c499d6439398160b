// Stand-in for Minecraft's HolderSet (stand-in host, see README).
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

/**
 * Only direct sets exist here; the real interface also has named sets backed by a tag.
 */
public interface HolderSet<T> extends Iterable<Holder<T>> {
	Stream<Holder<T>> stream();

	int size();

	Holder<T> get(int index);

	default boolean contains(Holder<T> holder) {
		return stream().anyMatch(holder::equals);
	}

	@SafeVarargs
	static <T> HolderSet<T> direct(Holder<T>... holders) {
		return new Direct<>(List.of(holders));
	}

	static <T> HolderSet<T> direct(List<? extends Holder<T>> holders) {
		return new Direct<>(List.copyOf(holders));
	}

	final class Direct<T> implements HolderSet<T> {
		private final List<Holder<T>> holders;

		Direct(List<? extends Holder<T>> holders) {
			this.holders = List.copyOf(holders);
		}

		@Override
		public Stream<Holder<T>> stream() {
			return holders.stream();
		}

		@Override
		public int size() {
			return holders.size();
		}

		@Override
		public Holder<T> get(int index) {
			return holders.get(index);
		}

		@Override
		public Iterator<Holder<T>> iterator() {
			return holders.iterator();
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Direct<?> d && d.holders.equals(holders);
		}

		@Override
		public int hashCode() {
			return holders.hashCode();
		}

		@Override
		public String toString() {
			return "DirectSet" + holders;
		}
	}
}
