/*
 * Tests how templates are stored on disk: a customized skyblock template is saved under a display
 * name, exported to a chosen file, and read back from both files. It also checks that decoding
 * rejects JSON with no schema version, no template object, or wrongly typed fields.
 */
package com.norvenor.skyblock.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TemplateRepositoryTest {
	@TempDir
	Path gameDir;

	@Test
	void savesExportsAndLoadsACustomizedTemplate() throws Exception {
		WorldTemplate template = BuiltInTemplates.skyblock().withStarterIslandRadius(9).withSkyblockSpawnOffset(3, -2);
		TemplateCodec.ExportedTemplate exported = new TemplateCodec.ExportedTemplate(template, "1.0", "0.1", List.of("worldly"), List.of());
		TemplateRepository repository = new TemplateRepository(gameDir);

		Path saved = repository.save("My Island!!", exported);
		Path export = repository.exportTo(repository.templatesDirectory().resolve("my-island-export.json"), exported);

		// The name "My Island!!" becomes the file my-island.json under config/worldly/templates.
		// This example shows the name is lowercased, spaces become hyphens, and the exclamation
		// marks are dropped.
		assertEquals(gameDir.resolve("config/worldly/templates/my-island.json"), saved);
		assertTrue(Files.isRegularFile(export));
		// Loading the saved file must return the whole exported record. From the export only the
		// template itself is compared.
		assertEquals(exported, repository.load(saved));
		assertEquals(template, repository.load(export).template());
	}

	@Test
	void decodeRejectsMissingSchemaAndMissingTemplate() {
		IllegalArgumentException noSchema = assertThrows(IllegalArgumentException.class, () -> TemplateCodec.decode("{\"template\":{}}"));
		// Only the missing-schema case checks the message prefix; the other two cases only check
		// that the exception type is thrown.
		assertTrue(noSchema.getMessage().startsWith("Could not read template file:"));
		assertThrows(IllegalArgumentException.class, () -> TemplateCodec.decode("{\"schemaVersion\":1}"));
		assertThrows(IllegalArgumentException.class, () -> TemplateCodec.decode("{\"schemaVersion\":\"x\",\"template\":[]}"));
	}
}
