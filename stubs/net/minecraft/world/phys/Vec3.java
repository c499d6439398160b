// Stand-in for Minecraft's Vec3 (stand-in host, see README).
package net.minecraft.world.phys;

public class Vec3 {
	public static final Vec3 ZERO = new Vec3(0, 0, 0);
	public final double x;
	public final double y;
	public final double z;

	public Vec3(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public double x() { return x; }
	public double y() { return y; }
	public double z() { return z; }
	public Vec3 add(double dx, double dy, double dz) { return new Vec3(x + dx, y + dy, z + dz); }
	public Vec3 add(Vec3 o) { return add(o.x, o.y, o.z); }
	public Vec3 subtract(Vec3 o) { return add(-o.x, -o.y, -o.z); }
	public Vec3 scale(double f) { return new Vec3(x * f, y * f, z * f); }
	public Vec3 multiply(double fx, double fy, double fz) { return new Vec3(x * fx, y * fy, z * fz); }
	public double length() { return Math.sqrt(lengthSqr()); }
	public double lengthSqr() { return x * x + y * y + z * z; }
	public Vec3 normalize() { double l = length(); return l < 1.0E-5 ? ZERO : new Vec3(x / l, y / l, z / l); }
	public double distanceToSqr(double px, double py, double pz) { double a = x - px, b = y - py, c = z - pz; return a * a + b * b + c * c; }
	public double distanceToSqr(Vec3 o) { return distanceToSqr(o.x, o.y, o.z); }
	public double distanceTo(Vec3 o) { return Math.sqrt(distanceToSqr(o)); }

	public static Vec3 atCenterOf(net.minecraft.core.Vec3i p) { return new Vec3(p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5); }

	/**
	 * Compares coordinates with ==, unlike Minecraft's Vec3, which uses Double.compare: here 0.0
	 * equals -0.0, and a vector with a NaN coordinate never equals itself.
	 */
	@Override public boolean equals(Object o) { return o instanceof Vec3 v && v.x == x && v.y == y && v.z == z; }
	@Override public int hashCode() { return Double.hashCode(x) * 31 * 31 + Double.hashCode(y) * 31 + Double.hashCode(z); }
	@Override public String toString() { return "(" + x + ", " + y + ", " + z + ")"; }
}
