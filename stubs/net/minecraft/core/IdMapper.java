// Stand-in for Minecraft's IdMapper (stand-in host, see README): values numbered in the order they are added.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class IdMapper<T> {
	private final List<T> byId = new ArrayList<>();
	private final Map<T, Integer> ids = new IdentityHashMap<>();

	public void add(T value) {
		if (!ids.containsKey(value)) {
			ids.put(value, byId.size());
			byId.add(value);
		}
	}

	public int size() { return byId.size(); }
}
