// Stand-in host part: boots the Mixin runtime and hands out the class loader that applies the mod's mixins.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

/**
 * Use: {@code ClassLoader loader = MixinHost.boot(List.of("a.mixins.json", "b.mixins.json"));} then
 * load the game and the mod through {@code loader} (e.g. Class.forName(entrypoint, true, loader)).
 * {@link #loadTargets()} loads every class the configs' mixins target, so a missing target method
 * or INVOKE point fails at once. Mixin allows a single transformer, so boot runs once per JVM.
 */
public final class MixinHost {
	private static volatile MixinClassLoader loader;
	private static List<String> configs = List.of();

	private MixinHost() {
	}

	/** The loader made by boot, or null before. */
	public static ClassLoader loader() {
		return loader;
	}

	/**
	 * Starts Mixin with this host's service on the client side, adds the mixin config files (class
	 * path resource names), moves Mixin to its DEFAULT phase and returns the transforming loader.
	 * A second call with the same configs returns the same loader.
	 */
	public static synchronized ClassLoader boot(List<String> configFiles) {
		if (loader != null) {
			if (!configs.equals(List.copyOf(configFiles))) {
				throw new IllegalStateException("Mixin is already booted with " + configs);
			}
			return loader;
		}
		System.setProperty("mixin.service", MixinService.class.getName());
		MixinBootstrap.init();
		MixinEnvironment.getCurrentEnvironment().setSide(MixinEnvironment.Side.CLIENT);
		MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
		for (String config : configFiles) {
			if (MixinHost.class.getClassLoader().getResource(config) == null) {
				throw new IllegalArgumentException("Mixin config not found on the class path: " + config);
			}
			Mixins.addConfiguration(config);
		}
		MixinService service = (MixinService) org.spongepowered.asm.service.MixinService.getService();
		service.gotoPhase(MixinEnvironment.Phase.DEFAULT);
		configs = List.copyOf(configFiles);
		loader = new MixinClassLoader(MixinHost.class.getClassLoader(), service.createTransformer());
		return loader;
	}

	/**
	 * Loads (without initializing) every class targeted by a mixin of the booted configs (common
	 * and client lists), through the transforming loader; returns their names. A mixin that cannot
	 * be applied throws here.
	 */
	public static List<String> loadTargets() throws ClassNotFoundException {
		if (loader == null) {
			throw new IllegalStateException("MixinHost.boot was not called");
		}
		List<String> loaded = new ArrayList<>();
		for (String target : targets(configs)) {
			Class.forName(target, false, loader);
			loaded.add(target);
		}
		return loaded;
	}

	/** The binary names of the classes the configs' mixins target (read from each mixin's @Mixin). */
	public static Set<String> targets(List<String> configFiles) {
		Set<String> targets = new LinkedHashSet<>();
		for (String config : configFiles) {
			JsonObject json;
			try (InputStream in = MixinHost.class.getClassLoader().getResourceAsStream(config)) {
				if (in == null) {
					throw new IllegalArgumentException("Mixin config not found on the class path: " + config);
				}
				json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			String mixinPackage = json.get("package").getAsString();
			for (String list : new String[] {"mixins", "client"}) {
				if (json.has(list)) {
					for (JsonElement mixin : json.getAsJsonArray(list)) {
						targets.addAll(mixinTargets(mixinPackage + "." + mixin.getAsString()));
					}
				}
			}
		}
		return targets;
	}

	private static List<String> mixinTargets(String mixinClass) {
		byte[] bytes;
		try {
			bytes = MixinService.readClassBytes(mixinClass);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		if (bytes == null) {
			throw new IllegalArgumentException("Mixin class not found: " + mixinClass);
		}
		ClassNode node = new ClassNode();
		new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE);
		List<AnnotationNode> annotations = new ArrayList<>();
		if (node.invisibleAnnotations != null) {
			annotations.addAll(node.invisibleAnnotations);
		}
		if (node.visibleAnnotations != null) {
			annotations.addAll(node.visibleAnnotations);
		}
		List<String> targets = new ArrayList<>();
		for (AnnotationNode annotation : annotations) {
			if (!"Lorg/spongepowered/asm/mixin/Mixin;".equals(annotation.desc) || annotation.values == null) {
				continue;
			}
			for (int i = 0; i < annotation.values.size(); i += 2) {
				String name = (String) annotation.values.get(i);
				List<?> values = (List<?>) annotation.values.get(i + 1);
				for (Object value : values) {
					if ("value".equals(name)) {
						targets.add(((Type) value).getClassName());
					} else if ("targets".equals(name)) {
						targets.add(((String) value).replace('/', '.'));
					}
				}
			}
		}
		if (targets.isEmpty()) {
			throw new IllegalArgumentException(mixinClass + " has no @Mixin targets");
		}
		return targets;
	}
}
