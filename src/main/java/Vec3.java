/**
 * Vector of three 20-bit fixed-point parts, where {@code 1 << 20} is 1.0.
 */
final class Vec3 {

    public long x, y, z;

    /** Sets the three parts. */
    public final void set(long x, long y, long z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Sets the parts to those of {@code v}. */
    public final void copy(Vec3 v) {
        set(v.x, v.y, v.z);
    }

    /** Adds {@code v} part by part. */
    public final void add(Vec3 v) {
        set(x + v.x, y + v.y, z + v.z);
    }

    /** Subtracts {@code v} part by part. */
    public final void sub(Vec3 v) {
        set(x - v.x, y - v.y, z - v.z);
    }

    /** Dot product, 20-bit fixed point. */
    public final long dot(Vec3 v) {
        // Each product has 40 fractional bits; the sum is shifted back once.
        return x * v.x + y * v.y + z * v.z >> 20;
    }

    /** Length; the squares are summed as doubles so that they cannot overflow. */
    public final long length() {
        // Truncated toward zero; the length has the parts' scale.
        return (long) Math.sqrt((double) x * x + (double) y * y + (double) z * z);
    }

    /** Gives the vector the length {@code len}, same direction; a zero vector stays zero. */
    public final void scale(long len) {
        // Each part is rounded toward zero, so the new length may fall a little short of len.
        long l = length();
        if (l != 0L)
            set(x * len / l, y * len / l, z * len / l);
    }

    /** Multiplies each part by {@code k} / 2^20. */
    public final void multiply(long k) {
        set(x * k >> 20, y * k >> 20, z * k >> 20);
    }
}
