// Stand-in for Minecraft's BlockPos and BlockPos.MutableBlockPos (stand-in host, see README).
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;

public class BlockPos extends Vec3i {
	public static final BlockPos ZERO = new BlockPos(0, 0, 0);

	public BlockPos(int x, int y, int z) {
		super(x, y, z);
	}

	public static BlockPos containing(double x, double y, double z) {
		return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
	}

	public long asLong() {
		return asLong(x, y, z);
	}

	public static long asLong(int x, int y, int z) {
		return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
	}

	public static BlockPos of(long packed) {
		return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
	}

	public BlockPos offset(int dx, int dy, int dz) {
		return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(x + dx, y + dy, z + dz);
	}

	public BlockPos offset(Vec3i v) {
		return offset(v.getX(), v.getY(), v.getZ());
	}

	public BlockPos relative(Direction d) { return relative(d, 1); }
	public BlockPos relative(Direction d, int n) { return offset(d.getStepX() * n, d.getStepY() * n, d.getStepZ() * n); }
	public BlockPos above() { return above(1); }
	public BlockPos above(int n) { return offset(0, n, 0); }
	public BlockPos below() { return below(1); }
	public BlockPos below(int n) { return offset(0, -n, 0); }
	public BlockPos north() { return north(1); }
	public BlockPos north(int n) { return offset(0, 0, -n); }
	public BlockPos south() { return south(1); }
	public BlockPos south(int n) { return offset(0, 0, n); }
	public BlockPos west() { return west(1); }
	public BlockPos west(int n) { return offset(-n, 0, 0); }
	public BlockPos east() { return east(1); }
	public BlockPos east(int n) { return offset(n, 0, 0); }

	public BlockPos immutable() { return this; }

	/**
	 * Every position is a new, separate object in a list built up front, with x changing fastest,
	 * then z, then y, unlike Minecraft, which lazily reuses one mutable position and steps x, then
	 * y, then z.
	 */
	public static Iterable<BlockPos> betweenClosed(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
		List<BlockPos> out = new ArrayList<>();
		for (int py = minY; py <= maxY; py++)
			for (int pz = minZ; pz <= maxZ; pz++)
				for (int px = minX; px <= maxX; px++)
					out.add(new BlockPos(px, py, pz));
		return out;
	}

	public static class MutableBlockPos extends BlockPos {
		public MutableBlockPos() { super(0, 0, 0); }
		public MutableBlockPos(int x, int y, int z) { super(x, y, z); }

		public MutableBlockPos set(int x, int y, int z) {
			this.x = x;
			this.y = y;
			this.z = z;
			return this;
		}

		public MutableBlockPos set(Vec3i v) { return set(v.getX(), v.getY(), v.getZ()); }
		public MutableBlockPos move(Direction d) { return move(d.getStepX(), d.getStepY(), d.getStepZ()); }
		public MutableBlockPos move(int dx, int dy, int dz) { return set(x + dx, y + dy, z + dz); }

		@Override
		public BlockPos immutable() { return new BlockPos(x, y, z); }
	}
}
