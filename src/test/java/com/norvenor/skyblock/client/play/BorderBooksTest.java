/*
 * Opens each border-challenge book with the R key in a ClientWorld and drives it: the chunklock
 * book's Redeem and border colour buttons, the rod upgrade book's Upgrade button, and the unique
 * blocks book's search and pages. Each test reads the payload the server sent to build the book.
 * It then checks the drawn text, the widgets, and the serverbound payloads that the clicks sent.
 */
package com.norvenor.skyblock.client.play;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvenor.skyblock.border.ChunklockChallengeBookPayload;
import com.norvenor.skyblock.border.ChunklockChallengeRedeemPayload;
import com.norvenor.skyblock.border.RodUpgradeBookPayload;
import com.norvenor.skyblock.border.RodUpgradePurchasePayload;
import com.norvenor.skyblock.border.UniqueBlocksBookPayload;
import com.norvenor.skyblock.client.gui.ChunklockBorderColor;
import com.norvenor.skyblock.client.gui.ChunklockChallengeBookScreen;
import com.norvenor.skyblock.client.gui.RodUpgradeBookScreen;
import com.norvenor.skyblock.client.gui.UniqueBlocksBookScreen;
import com.norvenor.skyblock.template.BuiltInTemplates;
import com.norvenor.skyblock.template.WorldTemplate;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BorderBooksTest {
	/**
	 * 82 is the key code these tests press as R.
	 */
	private static final int R = 82;

	@TempDir
	Path dir;

	@Test
	void chunklockBookShowsItsChallengesRedeemsACompletedOneAndCyclesTheBorderColour() throws Exception {
		try (ClientWorld c = ClientWorld.create(dir, "chunklock")) {
			c.tick(2).press(R);
			// getLast takes the newest book payload of this type the player received, the one the
			// book was built from.
			ChunklockChallengeBookPayload book = c.received(ChunklockChallengeBookPayload.class).getLast();
			assertInstanceOf(ChunklockChallengeBookScreen.class, c.mc.screen);
			String drawn = c.drawn();
			assertTrue(drawn.contains("Chunks unlocked: " + book.plotsUnlocked()), drawn);
			// With no challenge completed, the Redeem button found is inactive.
			assertFalse(c.widget(AbstractWidget.class, "Redeem").active);

			// The same book with its third challenge completed: every row is on the screen, and its Redeem sends that key.
			List<ChunklockChallengeBookPayload.Entry> entries = new ArrayList<>(book.entries());
			// The copy keeps the third entry's key, title, description, icon and rewards. Its
			// target value also fills the field after it, and the trailing flags change.
			ChunklockChallengeBookPayload.Entry third = entries.get(2);
			entries.set(2, new ChunklockChallengeBookPayload.Entry(third.key(), third.title(), third.description(), third.iconItemId(), third.iconCount(),
					third.target(), third.target(), third.reward(), third.xpReward(), true, true, false, 0L));
			// Sending it from the server and ticking the client replaces the open book with this
			// version.
			ServerPlayNetworking.send(c.player(), new ChunklockChallengeBookPayload(true, book.plotsUnlocked(), entries));
			c.mc.tick();
			// Every row has a button whose label starts with "Redeem". The first active one with
			// the exact label is the one clicked.
			assertEquals(entries.size(), c.mc.screen.children().stream().filter(child -> child instanceof AbstractWidget w && w.getMessage().getString().startsWith("Redeem")).count());
			AbstractWidget redeem = c.mc.screen.children().stream().filter(child -> child instanceof AbstractWidget w && w.active && w.getMessage().getString().equals("Redeem"))
					.map(AbstractWidget.class::cast).findFirst().orElseThrow();
			c.mc.click(redeem.getX() + redeem.getWidth() / 2.0, redeem.getY() + redeem.getHeight() / 2.0);
			// The sent list holds only this redeem, so opening the book sent none.
			assertEquals(List.of(new ChunklockChallengeRedeemPayload(third.key())), c.sent(ChunklockChallengeRedeemPayload.class));

			ChunklockBorderColor before = ChunklockBorderColor.selected();
			c.click("Border Color: ");
			// One click changes the selected colour, and the button label follows the new
			// selection.
			assertNotEquals(before, ChunklockBorderColor.selected());
			assertEquals(ChunklockBorderColor.selected().buttonLabel().getString(), c.widget(AbstractWidget.class, "Border Color: ").getMessage().getString());
		}
	}

	@Test
	void rodUpgradeBookUpgradesTheRodWithFish() throws Exception {
		try (ClientWorld c = ClientWorld.create(dir, "fish_in_border")) {
			c.tick(2).press(R);
			assertInstanceOf(RodUpgradeBookScreen.class, c.mc.screen);
			RodUpgradeBookPayload.Entry entry = c.received(RodUpgradeBookPayload.class).getLast().entries().getFirst();
			assertTrue(c.drawn().contains(entry.title()));
			// The cost is put straight into the server player's inventory, as that many items of
			// the id the entry names.
			c.player().getInventory().add(new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(entry.costItemId())), entry.cost()));
			// The book is closed and R is pressed again, so Upgrade is clicked on a book opened
			// after the items were added.
			c.mc.setScreen(null);
			c.press(R);
			c.click("Upgrade");
			assertEquals(new RodUpgradePurchasePayload(entry.key()), c.sent(RodUpgradePurchasePayload.class).getLast());
			// The server's reply reaches the player as an overlay message naming level 1.
			assertEquals(entry.title() + " upgraded to level 1.", c.player().overlayMessages.getLast().getString());
		}
	}

	@Test
	void uniqueBlocksBookSearchesAndPagesTheMissingBlocks() throws Exception {
		// This world is built from the built-in border challenge template switched to
		// UNIQUE_BLOCKS mode, not from a template id.
		try (ClientWorld c = ClientWorld.create(dir, BuiltInTemplates.borderChallenge().withBorderChallengeMode(WorldTemplate.BorderChallengeMode.UNIQUE_BLOCKS))) {
			c.tick(2).press(R);
			assertInstanceOf(UniqueBlocksBookScreen.class, c.mc.screen);
			UniqueBlocksBookPayload book = c.received(UniqueBlocksBookPayload.class).getLast();
			String drawn = c.drawn();
			assertTrue(drawn.contains("Found " + book.discovered() + " of " + book.total() + " blocks"), drawn);
			assertTrue(drawn.contains("Page 1 of "), drawn);
			// A click on a row shows that block in the guide: its title is drawn twice, in the row and the guide.
			String second = book.missing().get(1).title();
			c.click(second);
			assertEquals(2, c.mc.render().strings.stream().filter(second::equals).count());
			c.click(">");
			assertTrue(c.drawn().contains("Page 2 of "));

			// An entry from the middle of the missing list is searched for by its full title.
			UniqueBlocksBookPayload.Entry wanted = book.missing().get(book.missing().size() / 2);
			c.click("Search");
			c.mc.typeText(wanted.title());
			drawn = c.drawn();
			// The search narrows the list to a single page that shows the wanted title.
			assertTrue(drawn.contains("Page 1 of 1"), drawn);
			assertTrue(drawn.contains(wanted.title()), drawn);
			// The search box keeps focus, so "zzzz" is appended to the title and no block matches.
			c.mc.typeText("zzzz");
			assertTrue(c.drawn().contains("Nothing found."));
		}
	}
}
