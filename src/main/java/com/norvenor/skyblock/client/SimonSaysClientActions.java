/*
 * Turns the local player's pitch, sneaking, jump presses and horizontal movement into Simon Says
 * action packets for the server, checked once per client tick while enabled. tick reads the
 * player's state and calls sendThrottled, which sends a packet and returns that action's new
 * last-sent tick. The static fields carry those ticks, the jump key's previous state and the
 * previous position from one tick to the next. enable and disable reset all of them, so a new
 * round starts with no leftover throttling.
 */
package com.norvenor.skyblock.client;

import com.norvenor.skyblock.simon.SimonSaysActionPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

public final class SimonSaysClientActions {
	private static boolean enabled;
	/**
	 * Long.MIN_VALUE marks an action that has not been sent since the last reset.
	 */
	private static long lastLookUpTick = Long.MIN_VALUE;
	private static long lastLookDownTick = Long.MIN_VALUE;
	private static long lastCrouchTick = Long.MIN_VALUE;
	private static long lastJumpTick = Long.MIN_VALUE;
	private static long lastMoveTick = Long.MIN_VALUE;
	private static boolean jumpWasDown;
	private static Vec3 previousPosition;

	private SimonSaysClientActions() {
	}

	public static void enable() {
		enabled = true;
		previousPosition = null;
		resetThrottle();
	}

	public static void disable() {
		enabled = false;
		previousPosition = null;
		resetThrottle();
	}

	public static void tick(Minecraft client) {
		if (!enabled || client.player == null || client.level == null || !ClientPlayNetworking.canSend(SimonSaysActionPayload.TYPE)) {
			return;
		}
		long tick = client.level.getGameTime();
		// A pitch of -45 or less counts as looking up and 45 or more as looking down; anything in
		// between sends neither.
		if (client.player.getXRot() <= -45.0F) {
			lastLookUpTick = sendThrottled(SimonSaysActionPayload.Action.LOOK_UP, tick, lastLookUpTick);
		}
		if (client.player.getXRot() >= 45.0F) {
			lastLookDownTick = sendThrottled(SimonSaysActionPayload.Action.LOOK_DOWN, tick, lastLookDownTick);
		}
		if (client.player.isShiftKeyDown()) {
			lastCrouchTick = sendThrottled(SimonSaysActionPayload.Action.CROUCH, tick, lastCrouchTick);
		}
		boolean jumpDown = client.options.keyJump.isDown();
		// Only the tick the key goes down counts, so holding jump sends one JUMP rather than one
		// every tick.
		if (jumpDown && !jumpWasDown) {
			lastJumpTick = sendThrottled(SimonSaysActionPayload.Action.JUMP, tick, lastJumpTick);
		}
		jumpWasDown = jumpDown;

		Vec3 current = client.player.position();
		if (previousPosition != null) {
			double dx = current.x - previousPosition.x;
			double dz = current.z - previousPosition.z;
			// A squared horizontal step over 0.0001 means a move of more than 0.01 blocks since
			// the last tick; vertical change is ignored.
			if (dx * dx + dz * dz > 0.0001D) {
				lastMoveTick = sendThrottled(SimonSaysActionPayload.Action.MOVE, tick, lastMoveTick);
			}
		}
		previousPosition = current;
	}

	/**
	 * Sends at most once every 2 game ticks per action: if the last send was at 100, a call at 101
	 * sends nothing and returns 100, while a call at 102 sends and returns 102.
	 */
	private static long sendThrottled(SimonSaysActionPayload.Action action, long tick, long previousTick) {
		// Long.MIN_VALUE means never sent; subtracting it would overflow.
		if (previousTick == Long.MIN_VALUE || tick - previousTick >= 2L) {
			ClientPlayNetworking.send(new SimonSaysActionPayload(action));
			return tick;
		}
		return previousTick;
	}

	private static void resetThrottle() {
		lastLookUpTick = Long.MIN_VALUE;
		lastLookDownTick = Long.MIN_VALUE;
		lastCrouchTick = Long.MIN_VALUE;
		lastJumpTick = Long.MIN_VALUE;
		lastMoveTick = Long.MIN_VALUE;
		jumpWasDown = false;
	}
}
