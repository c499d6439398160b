/*
 * Stores exported templates as UTF-8 JSON text and leaves encoding and decoding to TemplateCodec.
 * Named saves go under config/worldly/templates inside the given game directory with a sanitised
 * file name, while load and exportTo work on any path the caller supplies.
 */
package com.norvenor.skyblock.template;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class TemplateRepository {
    private final Path templatesDirectory;

    public TemplateRepository(Path gameDirectory) {
        this.templatesDirectory = gameDirectory.resolve("config").resolve("worldly").resolve("templates");
    }

    /**
     * Creates the directory chain if needed, and overwrites any existing file with the same
     * sanitised name.
     */
    public Path save(String name, TemplateCodec.ExportedTemplate exportedTemplate) throws IOException {
        Files.createDirectories(templatesDirectory);
        Path templatePath = templatesDirectory.resolve(safeName(name) + ".json");
        Files.writeString(templatePath, TemplateCodec.encode(exportedTemplate), StandardCharsets.UTF_8);
        return templatePath;
    }

    public TemplateCodec.ExportedTemplate load(Path path) throws IOException {
        return TemplateCodec.decode(Files.readString(path, StandardCharsets.UTF_8));
    }

    public Path exportTo(Path path, TemplateCodec.ExportedTemplate exportedTemplate) throws IOException {
        Files.createDirectories(path.getParent());
        Files.writeString(path, TemplateCodec.encode(exportedTemplate), StandardCharsets.UTF_8);
        return path;
    }

    public Path templatesDirectory() {
        return templatesDirectory;
    }

    /**
     * For example, "My Island!" lowercases to "my island!", each run of other characters becomes
     * one dash to give "my-island-", and trimming the edge dash gives "my-island". A null name, or
     * one such as "!!!" that reduces to nothing, becomes "template".
     */
    private static String safeName(String name) {
        String safe = name == null ? "template" : name.toLowerCase().replaceAll("[^a-z0-9._-]+", "-");
        safe = safe.replaceAll("-+", "-").replaceAll("^-|-$", "");
        return safe.isBlank() ? "template" : safe;
    }
}
