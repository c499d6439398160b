// Stand-in for Minecraft's Entity (stand-in host, see README): position, rotation, motion, tags, names, removal.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
	private static final AtomicInteger NEXT_ID = new AtomicInteger();
	private final EntityType<?> type;
	protected Level level;
	private final int id = NEXT_ID.incrementAndGet();
	protected UUID uuid = UUID.randomUUID();
	private double x, y, z;
	/** The position at the start of this tick. */
	public double xo, yo, zo;
	private float yRot, xRot;
	private Vec3 deltaMovement = Vec3.ZERO;
	private final Set<String> tags = new HashSet<>();
	private Component customName;
	private boolean customNameVisible;
	private boolean noGravity, invulnerable, invisible, glowing;
	protected boolean onGround;
	public double fallDistance;
	private int remainingFireTicks;
	public int tickCount;
	/** Set when the entity's motion is to be sent to its client; the stand-in's client shares the server's entities, so nothing reads it. */
	public boolean hurtMarked;
	private RemovalReason removalReason;
	private final List<Entity> passengers = new ArrayList<>();
	private Entity vehicle;
	private boolean shiftKeyDown, sprinting;

	protected Entity(EntityType<?> type, Level level) {
		this.type = type;
		this.level = level;
	}

	public EntityType<?> getType() { return type; }
	public Level level() { return level; }
	public void setLevel(Level level) { this.level = level; }
	public UUID getUUID() { return uuid; }
	public void setUUID(UUID uuid) { this.uuid = uuid; }

	// Position and rotation.
	public double getX() { return x; }
	public double getY() { return y; }
	public double getZ() { return z; }
	public double getEyeY() { return y + getEyeHeight(); }
	/**
	 * Every type gets 85% of its height here unless a subclass overrides this. Minecraft uses that
	 * only as a default, and some types set their own, such as players at 1.62 of 1.8.
	 */
	public float getEyeHeight() { return type.getHeight() * 0.85F; }
	public Vec3 position() { return new Vec3(x, y, z); }
	public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }
	public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
	public ChunkPos chunkPosition() { return new ChunkPos(blockPosition()); }
	public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
	public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }
	public float getYRot() { return yRot; }
	public float getXRot() { return xRot; }
	public void setYRot(float yRot) { this.yRot = yRot; }
	public void setXRot(float xRot) { this.xRot = xRot; }
	/**
	 * Sets the body yaw in this stub. Minecraft keeps the head yaw apart from yRot.
	 */
	public void setYHeadRot(float rot) { this.yRot = rot; }
	public void snapTo(double x, double y, double z, float yRot, float xRot) { setPos(x, y, z); this.yRot = yRot; this.xRot = xRot; }
	public void snapTo(Vec3 pos, float yRot, float xRot) { snapTo(pos.x, pos.y, pos.z, yRot, xRot); }
	public void absSnapTo(double x, double y, double z, float yRot, float xRot) { snapTo(x, y, z, yRot, xRot); }
	public void moveOrInterpolateTo(Vec3 pos, float yRot, float xRot) { snapTo(pos, yRot, xRot); }
	public Vec3 getLookAngle() {
		double yaw = Math.toRadians(-yRot), pitch = Math.toRadians(-xRot);
		double c = Math.cos(pitch);
		return new Vec3(Math.sin(yaw) * c, Math.sin(pitch), Math.cos(yaw) * c);
	}
	public AABB getBoundingBox() {
		double w = type.getWidth() / 2.0;
		return new AABB(x - w, y, z - w, x + w, y + type.getHeight(), z + w);
	}
	public double distanceToSqr(double px, double py, double pz) { double a = x - px, b = y - py, c = z - pz; return a * a + b * b + c * c; }
	public double distanceToSqr(Vec3 v) { return distanceToSqr(v.x, v.y, v.z); }

	/** Moves within the level or, for another ServerLevel, into it. */
	public boolean teleportTo(ServerLevel target, double x, double y, double z, Set<Relative> relatives, float yRot, float xRot, boolean resetCamera) {
		// Moves this same object into the other level. For an entity that is not a player,
		// Minecraft instead creates a new entity there and removes this one.
		if (target != level && level instanceof ServerLevel from) {
			from.removeEntityFromWorld(this);
			this.level = target;
			setPos(x, y, z);
			target.addFreshEntity(this);
		} else {
			// The relatives set and resetCamera are ignored here, so the coordinates are always
			// absolute. Minecraft adds the relative axes to the current values.
			setPos(x, y, z);
		}
		this.yRot = yRot;
		this.xRot = xRot;
		return true;
	}

	public void teleportTo(double x, double y, double z) { setPos(x, y, z); }

	// Motion.
	public Vec3 getDeltaMovement() { return deltaMovement; }
	public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
	public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
	public boolean onGround() { return onGround; }
	public void resetFallDistance() { fallDistance = 0; }
	public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
	public boolean isShiftKeyDown() { return shiftKeyDown; }
	public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
	public boolean isSprinting() { return sprinting; }
	public boolean isInWater() {
		if (level == null) return false;
		net.minecraft.world.level.material.FluidState fluid = level.getFluidState(blockPosition());
		return fluid.is(net.minecraft.world.level.material.Fluids.WATER) || fluid.is(net.minecraft.world.level.material.Fluids.FLOWING_WATER);
	}
	public boolean isSpectator() { return false; }
	public void stopRiding() { if (vehicle != null) { vehicle.passengers.remove(this); vehicle = null; } }
	public void ejectPassengers() { for (Entity e : List.copyOf(passengers)) e.stopRiding(); }

	// Fire.
	public void igniteForSeconds(float seconds) { remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20)); }

	// Tags and names.
	public Set<String> entityTags() { return tags; }
	public boolean addTag(String tag) { return tags.size() < 1024 && tags.add(tag); }
	public Component getCustomName() { return customName; }
	public void setCustomName(Component name) { customName = name; }
	public void setCustomNameVisible(boolean visible) { customNameVisible = visible; }
	public Component getName() { return customName != null ? customName : getTypeName(); }
	protected Component getTypeName() { return type.getDescription(); }
	public Component getDisplayName() { return getName(); }
	public boolean isInvulnerable() { return invulnerable; }
	public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
	public void setInvisible(boolean invisible) { this.invisible = invisible; }
	public void setGlowingTag(boolean glowing) { this.glowing = glowing; }

	// Damage and removal.
	/** Entities that are not living take no damage unless they override this. */
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }
	public void kill(ServerLevel level) { remove(RemovalReason.KILLED); }
	public boolean isAlive() { return !isRemoved(); }
	public boolean isRemoved() { return removalReason != null; }
	public void discard() { remove(RemovalReason.DISCARDED); }
	public void remove(RemovalReason reason) {
		if (removalReason != null) return;
		removalReason = reason;
		ejectPassengers();
		stopRiding();
		if (level instanceof ServerLevel serverLevel) serverLevel.removeEntityFromWorld(this);
	}

	/** Players are moved by their client: the server does not simulate their motion. */
	protected boolean isControlledByClient() { return false; }

	/** One game tick: motion and gravity, plain. */
	public void tick() {
		xo = x;
		yo = y;
		zo = z;
		tickCount++;
		if (remainingFireTicks > 0) remainingFireTicks--;
		if (isControlledByClient()) return;
		if (!noGravity && !onGround) deltaMovement = deltaMovement.add(0, -0.04, 0);
		if (deltaMovement.lengthSqr() > 1.0E-7) {
			Vec3 next = position().add(deltaMovement);
			BlockPos below = BlockPos.containing(next.x, next.y, next.z);
			// Collision here only checks the one block the entity moves into while falling, and
			// then sets it on top of that block. Minecraft collides the whole bounding box with
			// block shapes on every axis.
			if (level != null && deltaMovement.y < 0 && !level.getBlockState(below).isAir()) {
				next = new Vec3(next.x, below.getY() + 1, next.z);
				onGround = true;
				deltaMovement = new Vec3(deltaMovement.x * 0.6, 0, deltaMovement.z * 0.6);
			} else {
				onGround = false;
				deltaMovement = deltaMovement.scale(0.98);
			}
			setPos(next);
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + x + ", y=" + y + ", z=" + z + "]";
	}

	public enum RemovalReason {
		KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);

		private final boolean destroy;

		RemovalReason(boolean destroy) { this.destroy = destroy; }
	}
}
