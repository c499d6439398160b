// Stand-in for Fabric API's Event (stand-in host, see README).
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * Keeps listeners in registration order. The invoker is built once by the event's combiner over the
 * live listener list, so listeners registered later are seen by it too.
 */
public final class Event<T> {
	private final List<T> listeners = new CopyOnWriteArrayList<>();
	private final T invoker;

	public Event(Function<List<T>, T> combiner) {
		this.invoker = combiner.apply(this.listeners);
	}

	public void register(T listener) {
		if (listener == null) {
			throw new NullPointerException("listener");
		}
		this.listeners.add(listener);
	}

	public T invoker() {
		return this.invoker;
	}

}
