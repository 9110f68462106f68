/**
 * A body in the world: a position and unit axes, {@link #forward}
 * (starts +z) and {@link #side} (starts +x), kept perpendicular to
 * {@link #worldUp}.  Positions and axes are 20-bit fixed point.
 */
class MenuItem {

    /** The world's up axis. */
    public static Vec3 worldUp = new Vec3();

    static {
        // Unit length is 2^20, as the axes are 20-bit.
        worldUp.set(0L, 0x100000L, 0L);
    }

    public Vec3 position = new Vec3();

    /** Unit axis the body faces. */
    public Vec3 forward = new Vec3();

    /** Unit axis perpendicular to {@link #forward} and {@link #worldUp}. */
    public Vec3 side = new Vec3();

    /** Yaw of {@link #forward} in 20-bit radians; 0 faces +z. */
    public long heading;

    /** Direction to the point being tracked. */
    private static Vec3 aim = new Vec3();

    public MenuItem() {
        forward.set(0L, 0L, 0x100000L);
        side.set(0x100000L, 0L, 0L);
    }

    /**
     * Moves the position the fraction {@code rate} / 2^20 of the way to
     * the point.
     */
    public final void moveTo(long x, long y, long z, long rate) {
        toward(position, x, y, z, rate);
    }

    /**
     * Turns {@link #forward} the fraction {@code rate} / 2^20 of the way
     * toward the direction of the point, then rebuilds {@link #side} and
     * {@link #heading} from it.
     */
    public final void trackTo(long x, long y, long z, long rate) {
        // The scratch vector is static, shared by every body and overwritten by each call.
        aim.set(x - position.x, y - position.y, z - position.z);
        // Made unit so that the turn does not depend on the point's distance.
        aim.scale(0x100000L);
        // A point at the position gives a zero aim; at full rate forward then becomes zero, which
        // scale leaves zero.
        toward(forward, aim.x, aim.y, aim.z, rate);
        // Blending two unit vectors shortens the result, so it is made unit again.
        forward.scale(0x100000L);
        // side = worldUp x forward: +x when forward is +z.
        side.set(worldUp.y * forward.z - worldUp.z * forward.y >> 20,
            worldUp.z * forward.x - worldUp.x * forward.z >> 20,
            worldUp.x * forward.y - worldUp.y * forward.x >> 20);
        // The cross product is shorter than unit unless forward is level, so it is rescaled.
        side.scale(0x100000L);
        heading = MathUtil.atan2(forward.x, forward.z);
    }

    /**
     * Moves {@code eye} the fraction {@code rate} / 2^20 of the way to
     * this body's position; the body stays where it is.
     */
    public final void placeEye(Vec3 eye, long rate) {
        toward(eye, position.x, position.y, position.z, rate);
    }

    /** Moves {@code v} the fraction {@code rate} / 2^20 of the way to the point. */
    private static void toward(Vec3 v, long x, long y, long z, long rate) {
        // The difference times rate has 40 fractional bits; >> 20 brings it back.  Rate 2^19 moves
        // half way.
        v.set(v.x + ((x - v.x) * rate >> 20), v.y + ((y - v.y) * rate >> 20), v.z + ((z - v.z) * rate >> 20));
    }
}
