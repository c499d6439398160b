/*
 * Checks, with no world running, the biome picker's data model and the built-in templates:
 * catalogue search and naming, the rules of a weighted selection, and the border challenge's
 * customisation controls.
 */
package com.norvenor.skyblock.biome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvenor.skyblock.template.BuiltInTemplates;
import com.norvenor.skyblock.template.TemplateCustomizationProfile;

import java.util.List;

import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class BiomeChoicesTest {
	@Test
	void catalogueSelectionAndProfilesGiveWhatTheBuilderReads() {
		// Two namespaces, one Nether biome and a path with a doubled underscore.
		BiomeCatalog catalog = new BiomeCatalog(List.of(Identifier.parse("minecraft:cherry_grove"), Identifier.parse("minecraft:nether_wastes"),
				Identifier.parse("mod:cherry__field")).stream().map(BiomeCatalog.Entry::fromId).toList());
		// The padded, upper-case query still yields groups for both namespaces, minecraft first.
		assertEquals(List.of("minecraft", "mod"), List.copyOf(catalog.groupedByNamespace(" CHERRY ").keySet()));
		// The empty part between the two underscores is dropped, so the name has one space.
		assertEquals("Cherry Field", catalog.groupedByNamespace("mod").get("mod").getFirst().displayName());
		// The Nether biome is left out, so only two entries count as overworld biomes.
		assertEquals(2, catalog.overworldEntries(null).size());

		Identifier plains = Identifier.parse("minecraft:plains");
		// Plus 3 then minus 10 leaves plains at weight 1, so the weight bottoms out at 1 here.
		BiomeSelection selection = BiomeSelection.empty().toggle(plains).changeWeight(plains, 3).changeWeight(plains, -10);
		assertEquals(1, selection.weightOf(plains));
		// Changing the weight of an unselected biome hands back the very same selection.
		assertSame(selection, selection.changeWeight(Identifier.parse("minecraft:desert"), 2));
		assertFalse(selection.toggle(plains).contains(plains));
		// Biomes are listed in the order they were picked.
		List<Identifier> picked = List.of("desert", "jungle", "badlands", "taiga", "swamp", "savanna", "meadow").stream()
				.map(path -> Identifier.fromNamespaceAndPath("minecraft", path)).toList();
		for (Identifier biome : picked) {
			selection = selection.toggle(biome);
		}
		// With plains removed, the seven remaining biomes keep the order they were picked in, not
		// name order.
		assertEquals(picked, List.copyOf(selection.toggle(plains).weightedBiomes().keySet()));

		assertEquals(30, BuiltInTemplates.all().size());
		TemplateCustomizationProfile border = BuiltInTemplates.customizationProfile(BuiltInTemplates.borderChallenge());
		assertTrue(border.hasControl("border_challenge.goal_fishing"));
		// Control ids are matched case-sensitively.
		assertFalse(border.hasControl("Border_challenge.goal_fishing"));
		assertEquals("border_challenge.mode", border.allControls().getFirst().id());
	}
}
