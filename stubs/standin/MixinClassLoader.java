// Stand-in host part: the class loader that loads the game's and the mod's classes itself, through the Mixin transformer.
package standin;

import java.io.IOException;

import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Child-first for the stand-in game (net.minecraft, com.mojang, net.fabricmc, standin), the mod
 * (com.norvenor) and their mixins; everything else (java.*, Mixin, ASM, gson, slf4j, joml,
 * fastutil, junit, and this loader's own standin.Mixin* bootstrap classes) comes from the parent.
 */
public final class MixinClassLoader extends ClassLoader {
	private static final String[] OWN = {"net.minecraft.", "com.mojang.", "net.fabricmc.", "com.norvenor.", "standin."};
	private static final java.util.Set<String> EXTRA = java.util.concurrent.ConcurrentHashMap.newKeySet();
	private final IMixinTransformer transformer;

	static {
		registerAsParallelCapable();
	}

	MixinClassLoader(ClassLoader parent, IMixinTransformer transformer) {
		super("worldly-mixin", parent);
		this.transformer = transformer;
	}

	/** Also loads the classes whose names start with this prefix itself (e.g. the package of a launcher driver). */
	public static void alsoLoad(String prefix) {
		EXTRA.add(prefix);
	}

	/** Whether this loader defines the class itself (and so applies mixins to it). */
	public static boolean loadsItself(String name) {
		if (name.startsWith("standin.Mixin")) {
			return false;
		}
		for (String prefix : EXTRA) {
			if (name.startsWith(prefix)) {
				return true;
			}
		}
		for (String prefix : OWN) {
			if (name.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		if (!loadsItself(name)) {
			return super.loadClass(name, resolve);
		}
		synchronized (getClassLoadingLock(name)) {
			Class<?> loaded = findLoadedClass(name);
			if (loaded == null) {
				loaded = findClass(name);
			}
			if (resolve) {
				resolveClass(loaded);
			}
			return loaded;
		}
	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		byte[] bytes;
		try {
			bytes = MixinService.readClassBytes(name);
		} catch (IOException e) {
			throw new ClassNotFoundException(name, e);
		}
		if (bytes == null) {
			bytes = this.transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
			if (bytes == null) {
				throw new ClassNotFoundException(name);
			}
		} else {
			bytes = this.transformer.transformClassBytes(name, name, bytes);
		}
		return defineClass(name, bytes, 0, bytes.length);
	}
}
