/*
 * Defines the two custom payloads of the worldly control channel: Request carries a control action
 * and a mode id, and Status carries the controller's snapshot of the modes and which one is
 * active. Each record pairs a payload type id with a stream codec built from its private write and
 * read methods, so each pair must keep the same field order. Both compact constructors replace a
 * null component with a default before the record can be encoded.
 */
package com.norvenor.skyblock.worldly;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class WorldlyControlPayload {
	private WorldlyControlPayload() {
	}

	public record Request(WorldlyRuntimeModeController.ControlAction action, String modeId) implements CustomPacketPayload {
		public static final Type<Request> TYPE = new Type<>(Identifier.fromNamespaceAndPath("worldly", "worldly_control_request"));
		public static final StreamCodec<RegistryFriendlyByteBuf, Request> CODEC = StreamCodec.of(Request::write, Request::read);

		/**
		 * A null action becomes REQUEST_STATUS and a null mode id becomes the empty string, so
		 * write never passes null to writeEnum or writeUtf.
		 */
		public Request {
			action = action == null ? WorldlyRuntimeModeController.ControlAction.REQUEST_STATUS : action;
			modeId = modeId == null ? "" : modeId;
		}

		@Override
		public Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}

		private static Request read(RegistryFriendlyByteBuf buffer) {
			// Java evaluates the arguments left to right, so the enum is read before the string,
			// matching the order in write.
			return new Request(buffer.readEnum(WorldlyRuntimeModeController.ControlAction.class), buffer.readUtf());
		}

		private static void write(RegistryFriendlyByteBuf buffer, Request payload) {
			buffer.writeEnum(payload.action());
			buffer.writeUtf(payload.modeId());
		}
	}

	public record Status(WorldlyRuntimeModeController.Status status) implements CustomPacketPayload {
		public static final Type<Status> TYPE = new Type<>(Identifier.fromNamespaceAndPath("worldly", "worldly_control_status"));
		public static final StreamCodec<RegistryFriendlyByteBuf, Status> CODEC = StreamCodec.of(Status::write, Status::read);

		public Status {
			// A null snapshot becomes one that cannot control, has an empty active id and lists no
			// modes.
			status = status == null ? new WorldlyRuntimeModeController.Status(false, "", List.of()) : status;
		}

		@Override
		public Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}

		private static Status read(RegistryFriendlyByteBuf buffer) {
			boolean canControl = buffer.readBoolean();
			String activeModeId = buffer.readUtf();
			// The sent count is clamped to 0 through 64, so a negative count reads no entries and
			// a count of 100 reads only 64.
			int size = Math.max(0, Math.min(64, buffer.readInt()));
			List<WorldlyRuntimeModeController.ModeStatus> modes = new ArrayList<>();
			for (int index = 0; index < size; index++) {
				modes.add(new WorldlyRuntimeModeController.ModeStatus(
						buffer.readUtf(),
						buffer.readUtf(),
						buffer.readEnum(WorldlyRuntimeMode.Kind.class),
						buffer.readBoolean(),
						buffer.readBoolean()
				));
			}
			return new Status(new WorldlyRuntimeModeController.Status(canControl, activeModeId, List.copyOf(modes)));
		}

		private static void write(RegistryFriendlyByteBuf buffer, Status payload) {
			buffer.writeBoolean(payload.status().canControl());
			buffer.writeUtf(payload.status().activeModeId());
			buffer.writeInt(payload.status().modes().size());
			for (WorldlyRuntimeModeController.ModeStatus mode : payload.status().modes()) {
				buffer.writeUtf(mode.id());
				buffer.writeUtf(mode.translationKey());
				buffer.writeEnum(mode.kind());
				buffer.writeBoolean(mode.startable());
				buffer.writeBoolean(mode.active());
			}
		}
	}
}
