/*
 * Encodes the whole challenge book state into one network payload under the worldly
 * challenge_quest_book id: an availability flag, a template id, tabs, chapter entries, rotating
 * entries and shop entries. CODEC calls write, which emits these sections in a fixed order, and
 * read, which decodes them in that same order. Any field that is added, removed or reordered must
 * therefore change on both sides together. Each list is prefixed by a VarInt count that is capped
 * on write and clamped on read to the same per-section maximum, and the constructor snapshots
 * every list.
 */
package com.norvenor.skyblock.quest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ChallengeQuestPayload(
		boolean available,
		String templateId,
		List<Tab> tabs,
		List<Entry> chapters,
		List<Entry> rotating,
		List<ShopEntry> shop
) implements CustomPacketPayload {
	/**
	 * These bounds are used by both the writers and the readers, so changing one value changes the
	 * wire limit on both ends.
	 */
	private static final int MAX_TABS = 8;
	private static final int MAX_ENTRIES = 160;
	private static final int MAX_SHOP_ENTRIES = 64;

	public static final Type<ChallengeQuestPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("worldly", "challenge_quest_book"));
	public static final StreamCodec<RegistryFriendlyByteBuf, ChallengeQuestPayload> CODEC = StreamCodec.of(
			(buffer, payload) -> write(buffer, payload),
			buffer -> read(buffer)
	);

	/**
	 * List.copyOf makes each list immutable and throws NullPointerException for a null list or a
	 * null element, so callers must pass empty lists rather than null.
	 */
	public ChallengeQuestPayload {
		tabs = List.copyOf(tabs);
		chapters = List.copyOf(chapters);
		rotating = List.copyOf(rotating);
		shop = List.copyOf(shop);
	}

	private static ChallengeQuestPayload read(RegistryFriendlyByteBuf buffer) {
		boolean available = buffer.readBoolean();
		// Sections must be read in exactly the order write emits them, because the buffer carries
		// no field markers.
		String templateId = buffer.readUtf(64);
		List<Tab> tabs = readTabs(buffer);
		List<Entry> chapters = readEntries(buffer);
		List<Entry> rotating = readEntries(buffer);
		List<ShopEntry> shop = readShopEntries(buffer);
		return new ChallengeQuestPayload(available, templateId, tabs, chapters, rotating, shop);
	}

	private static void write(RegistryFriendlyByteBuf buffer, ChallengeQuestPayload payload) {
		buffer.writeBoolean(payload.available());
		buffer.writeUtf(payload.templateId(), 64);
		writeTabs(buffer, payload.tabs());
		writeEntries(buffer, payload.chapters());
		writeEntries(buffer, payload.rotating());
		writeShopEntries(buffer, payload.shop());
	}

	private static List<Tab> readTabs(RegistryFriendlyByteBuf buffer) {
		int count = boundedCount(buffer, MAX_TABS);
		ArrayList<Tab> tabs = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			tabs.add(new Tab(buffer.readUtf(48), buffer.readUtf(64), buffer.readBoolean()));
		}
		return tabs;
	}

	private static void writeTabs(RegistryFriendlyByteBuf buffer, List<Tab> tabs) {
		// Sends at most MAX_TABS: with 10 tabs the count is 8, and tabs 9 and 10 are dropped
		// without any error.
		buffer.writeVarInt(Math.min(tabs.size(), MAX_TABS));
		for (int i = 0; i < Math.min(tabs.size(), MAX_TABS); i++) {
			Tab tab = tabs.get(i);
			buffer.writeUtf(tab.id(), 48);
			buffer.writeUtf(tab.title(), 64);
			buffer.writeBoolean(tab.enabled());
		}
	}

	private static List<Entry> readEntries(RegistryFriendlyByteBuf buffer) {
		int count = boundedCount(buffer, MAX_ENTRIES);
		ArrayList<Entry> entries = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			// Arguments are evaluated left to right, so each read matches the Entry component
			// order and the corresponding write in writeEntries field by field.
			entries.add(new Entry(
					buffer.readUtf(96),
					buffer.readUtf(96),
					buffer.readUtf(192),
					buffer.readUtf(96),
					buffer.readInt(),
					buffer.readInt(),
					buffer.readInt(),
					buffer.readUtf(128),
					buffer.readInt(),
					buffer.readBoolean(),
					buffer.readBoolean(),
					buffer.readBoolean(),
					buffer.readLong(),
					buffer.readBoolean(),
					buffer.readInt()
			));
		}
		return entries;
	}

	private static void writeEntries(RegistryFriendlyByteBuf buffer, List<Entry> entries) {
		// Caps the count at MAX_ENTRIES, so a list of 200 entries sends a count of 160 followed by
		// only the first 160 entries.
		buffer.writeVarInt(Math.min(entries.size(), MAX_ENTRIES));
		for (int i = 0; i < Math.min(entries.size(), MAX_ENTRIES); i++) {
			Entry entry = entries.get(i);
			buffer.writeUtf(entry.key(), 96);
			buffer.writeUtf(entry.title(), 96);
			buffer.writeUtf(entry.description(), 192);
			buffer.writeUtf(entry.iconItemId(), 96);
			buffer.writeInt(entry.iconCount());
			buffer.writeInt(entry.progress());
			buffer.writeInt(entry.target());
			buffer.writeUtf(entry.reward(), 128);
			buffer.writeInt(entry.xpReward());
			buffer.writeBoolean(entry.unlocked());
			buffer.writeBoolean(entry.completed());
			buffer.writeBoolean(entry.redeemed());
			// The cooldown is sent as a full long, unlike the int counters around it.
			buffer.writeLong(entry.cooldownTicks());
			buffer.writeBoolean(entry.repeat());
			buffer.writeInt(entry.completions());
		}
	}

	private static List<ShopEntry> readShopEntries(RegistryFriendlyByteBuf buffer) {
		int count = boundedCount(buffer, MAX_SHOP_ENTRIES);
		ArrayList<ShopEntry> entries = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			// Reads follow the same left-to-right order as writeShopEntries, ending with the long
			// cooldown.
			entries.add(new ShopEntry(
					buffer.readUtf(96),
					buffer.readUtf(96),
					buffer.readUtf(96),
					buffer.readInt(),
					buffer.readInt(),
					buffer.readBoolean(),
					buffer.readBoolean(),
					buffer.readLong()
			));
		}
		return entries;
	}

	private static void writeShopEntries(RegistryFriendlyByteBuf buffer, List<ShopEntry> entries) {
		buffer.writeVarInt(Math.min(entries.size(), MAX_SHOP_ENTRIES));
		for (int i = 0; i < Math.min(entries.size(), MAX_SHOP_ENTRIES); i++) {
			ShopEntry entry = entries.get(i);
			buffer.writeUtf(entry.key(), 96);
			buffer.writeUtf(entry.title(), 96);
			buffer.writeUtf(entry.itemId(), 96);
			buffer.writeInt(entry.itemCount());
			buffer.writeInt(entry.tokenCost());
			buffer.writeBoolean(entry.rare());
			buffer.writeBoolean(entry.soldOut());
			buffer.writeLong(entry.cooldownTicks());
		}
	}

	private static int boundedCount(RegistryFriendlyByteBuf buffer, int max) {
		// Clamps a received VarInt into the range 0 to max: a negative count becomes 0 and 500
		// becomes max, which bounds the ArrayList allocation.
		return Math.max(0, Math.min(max, buffer.readVarInt()));
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	/**
	 * One chapter or rotating row: progress toward target, reward text, unlock, complete and
	 * redeem flags, a cooldown and a completion count.
	 */
	public record Entry(
			String key,
			String title,
			String description,
			String iconItemId,
			int iconCount,
			int progress,
			int target,
			String reward,
			int xpReward,
			boolean unlocked,
			boolean completed,
			boolean redeemed,
			long cooldownTicks,
			boolean repeat,
			int completions
	) {
	}

	public record Tab(String id, String title, boolean enabled) {
	}

	/**
	 * One shop listing with an item and count, a token price, rare and sold-out flags, and a
	 * cooldown.
	 */
	public record ShopEntry(
			String key,
			String title,
			String itemId,
			int itemCount,
			int tokenCost,
			boolean rare,
			boolean soldOut,
			long cooldownTicks
	) {
	}
}
