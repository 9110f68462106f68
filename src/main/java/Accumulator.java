/**
 * Keeps the direction last given to {@link #accumulate} and measures
 * headings against it.
 */
final class Accumulator {

    /** Pi in 20-bit radians. */
    private static final long PI = 3294199L;

    private long x, z;

    /** Takes the x and z of a forward axis. */
    public final void accumulate(long x, long z) {
        this.x = x;
        this.z = z;
    }

    /** Signed angle from {@code heading} to the direction, 20-bit radians in [-pi, pi). */
    public final long angle(long heading) {
        long d = (MathUtil.atan2(x, z) - heading + PI) % (2L * PI);
        // Java's % keeps the dividend's sign, so shifting by pi first and fixing negatives lands
        // the result in [-pi, pi).
        if (d < 0L)
            d += 2L * PI;
        return d - PI;
    }
}
