package com.norvenor.skyblock.client;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;

import standin.MixinHost;

/**
 * Test helper: boots Mixin with both of the mod's configs (once per JVM), then runs a static
 * method of a driver class through the transforming class loader. The driver gets the game dir.
 */
public final class MixinRun {
	private MixinRun() {
	}

	public static void run(Class<?> driver, String method, Path gameDir) throws Throwable {
		ClassLoader loader = MixinHost.boot(List.of("worldly.mixins.json", "worldly.client.mixins.json"));
		MixinHost.loadTargets();
		Method target = Class.forName(driver.getName(), true, loader).getDeclaredMethod(method, Path.class);
		target.setAccessible(true);
		try {
			target.invoke(null, gameDir);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
