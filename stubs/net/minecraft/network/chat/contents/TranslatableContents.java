// Stand-in for Minecraft's TranslatableContents (the en_us translation lookup; stand-in host, see README).
package net.minecraft.network.chat.contents;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.network.chat.Component;

/** Resolves translation keys from every assets/<namespace>/lang/en_us.json on the class path. */
public final class TranslatableContents {
	private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");
	private static final Pattern VANILLA_NAME = Pattern.compile("(?:block|item|entity|biome|effect)\\.minecraft\\.([a-z0-9]+(?:_[a-z0-9]+)*)");
	private static volatile Map<String, String> table;

	private TranslatableContents() {
	}

	public static boolean has(String key) {
		return table().containsKey(key);
	}

	/** The translation of key (the key itself when unknown) with %s, %d, %1$s and %% filled from args. */
	public static String format(String key, Object[] args) {
		// A missing key goes to vanillaName instead of a vanilla language file. So vanilla block,
		// item, entity, biome and effect keys become title-cased ids, which may differ from the
		// game's English names.
		String pattern = table().get(key);
		if (pattern == null) return vanillaName(key);
		Matcher matcher = ARG.matcher(pattern);
		StringBuilder out = new StringBuilder();
		int next = 0;
		int last = 0;
		while (matcher.find()) {
			out.append(pattern, last, matcher.start());
			last = matcher.end();
			if (matcher.group(2).equals("%")) {
				out.append('%');
				continue;
			}
			int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
			// Here an argument index past the end of args is dropped silently, and %d is filled
			// like %s. The game's formatter treats both as format errors and shows the raw pattern
			// instead.
			if (index >= 0 && index < args.length) {
				Object arg = args[index];
				out.append(arg instanceof Component component ? component.getString() : String.valueOf(arg));
			}
		}
		out.append(pattern.substring(last));
		return out.toString();
	}

	/** The stand-in ships no vanilla language file: "block.minecraft.oak_planks" reads "Oak Planks"; other unknown keys stay as they are. */
	private static String vanillaName(String key) {
		Matcher matcher = VANILLA_NAME.matcher(key);
		if (!matcher.matches()) return key;
		StringBuilder name = new StringBuilder();
		for (String word : matcher.group(1).split("_")) {
			if (!name.isEmpty()) name.append(' ');
			name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
		}
		return name.toString();
	}

	private static Map<String, String> table() {
		Map<String, String> loaded = table;
		if (loaded == null) {
			synchronized (TranslatableContents.class) {
				if (table == null) table = load();
				loaded = table;
			}
		}
		return loaded;
	}

	/**
	 * Only en_us.json files on the class path are read, and a later file overwrites earlier values
	 * for the same key. The game loads the selected language from its resource packs.
	 */
	private static Map<String, String> load() {
		Map<String, String> out = new HashMap<>();
		Set<String> seen = new LinkedHashSet<>();
		try {
			ClassLoader loader = TranslatableContents.class.getClassLoader();
			Enumeration<URL> roots = loader.getResources("assets");
			while (roots.hasMoreElements()) {
				URL url = roots.nextElement();
				if (url.getProtocol().equals("file")) {
					scanDirectory(Path.of(url.toURI()), out, seen);
				} else if (url.getProtocol().equals("jar")) {
					URLConnection connection = url.openConnection();
					if (connection instanceof JarURLConnection jar) scanJar(jar.getJarFile(), out, seen);
				}
			}
		} catch (Exception ignored) {
			// Fall back to the class path entries below.
		}
		for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
			if (entry.isEmpty()) continue;
			File file = new File(entry);
			try {
				if (file.isDirectory()) {
					scanDirectory(file.toPath().resolve("assets"), out, seen);
				} else if (file.isFile() && entry.endsWith(".jar")) {
					try (JarFile jar = new JarFile(file)) {
						scanJar(jar, out, seen);
					}
				}
			} catch (Exception ignored) {
			}
		}
		return out;
	}

	private static void scanDirectory(Path assets, Map<String, String> out, Set<String> seen) throws Exception {
		if (!Files.isDirectory(assets)) return;
		try (Stream<Path> namespaces = Files.list(assets)) {
			for (Path namespace : namespaces.toList()) {
				Path lang = namespace.resolve("lang").resolve("en_us.json");
				if (Files.isRegularFile(lang) && seen.add(lang.toAbsolutePath().normalize().toString())) {
					try (InputStream in = Files.newInputStream(lang)) {
						read(in, out);
					}
				}
			}
		}
	}

	private static void scanJar(JarFile jar, Map<String, String> out, Set<String> seen) throws Exception {
		for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
			JarEntry entry = entries.nextElement();
			String name = entry.getName();
			if (name.startsWith("assets/") && name.endsWith("/lang/en_us.json") && name.split("/").length == 4 && seen.add(jar.getName() + "!" + name)) {
				try (InputStream in = jar.getInputStream(entry)) {
					read(in, out);
				}
			}
		}
	}

	private static void read(InputStream in, Map<String, String> out) {
		JsonElement json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		if (json instanceof JsonObject object) {
			object.entrySet().forEach(e -> {
				if (e.getValue().isJsonPrimitive()) out.put(e.getKey(), e.getValue().getAsString());
			});
		}
	}
}
