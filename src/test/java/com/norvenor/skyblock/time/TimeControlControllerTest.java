/*
 * Checks that the time-control template drives the overworld clock itself while the vanilla time
 * rule stays off. Each case creates its own world in a separate subdirectory, ticks it and reads
 * the clock. Time is measured from the world's first start, and that start time survives a stop
 * and reopen.
 */
package com.norvenor.skyblock.time;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.norvenor.skyblock.TestWorld;
import com.norvenor.skyblock.template.BuiltInTemplates;
import com.norvenor.skyblock.template.WorldTemplate;
import com.norvenor.skyblock.template.WorldTemplate.TimeControlMode;

import java.nio.file.Path;

import net.minecraft.world.level.gamerules.GameRules;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TimeControlControllerTest {
	@TempDir
	Path dir;

	/**
	 * Each call uses its own subdirectory, so the four worlds in the mode test never share a save.
	 * It checks ADVANCE_TIME is off before reading the clock.
	 */
	private long clockAfter(String name, WorldTemplate template, int ticks) {
		try (TestWorld w = TestWorld.create(dir.resolve(name), template)) {
			w.tick(ticks);
			assertFalse(w.overworld().getGameRules().get(GameRules.ADVANCE_TIME));
			return w.overworld().getOverworldClockTime();
		}
	}

	@Test
	void eachModeSetsTheOverworldClock() {
		WorldTemplate base = BuiltInTemplates.timeControl();
		// A 10 minute cycle runs the clock at twice the vanilla speed.
		assertEquals(200L, clockAfter("cycle", base.withTimeControlCycleMinutes(10), 100));
		// Always day and always night pin the clock at 6000 and 18000 whatever the elapsed ticks.
		assertEquals(6_000L, clockAfter("day", base.withTimeControlMode(TimeControlMode.ALWAYS_DAY), 100));
		assertEquals(18_000L, clockAfter("night", base.withTimeControlMode(TimeControlMode.ALWAYS_NIGHT), 100));
		// One minute of day then one of night: 1800 ticks in is half-way through the night half.
		WorldTemplate split = base.withTimeControlMode(TimeControlMode.SPLIT_DAY_NIGHT).withTimeControlDayMinutes(1).withTimeControlNightMinutes(1);
		// Each half lasts 1200 ticks, so tick 1800 is 600 ticks into the night half. Half of the
		// night's 12000 clock ticks after its start at 12000 gives 18000.
		assertEquals(18_000L, clockAfter("split", split, 1_800));
	}

	@Test
	void reopenedWorldContinuesTheCycleFromItsFirstStart() {
		try (TestWorld w = TestWorld.create(dir, BuiltInTemplates.timeControl().withTimeControlCycleMinutes(10))) {
			w.tick(100);
		}
		try (TestWorld w = TestWorld.open(dir, null)) {
			w.tick(50);
			// At double speed, 100 + 50 elapsed ticks give 300, which is only possible if the
			// start time was kept across the reopen.
			assertEquals(300L, w.overworld().getOverworldClockTime());
		}
	}
}
