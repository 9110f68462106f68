/**
 * A 3x4 matrix, 20-bit fixed point: three axis columns and a
 * translation column.
 */
final class CarData {

    /** The translation column. */
    public long m03, m13, m23;

    /** The three rows' axis columns. */
    private final long[] axes = new long[9];

    /** Loads three rows of (three axis columns, translation). */
    public final void load(long[] rows) {
        // Each input row is four longs: axis columns at r*4 to r*4+2, translation at r*4+3.
        for (int r = 0; r < 3; ++r) {
            axes[r * 3 + 0] = rows[r * 4 + 0];
            axes[r * 3 + 1] = rows[r * 4 + 1];
            axes[r * 3 + 2] = rows[r * 4 + 2];
        }
        m03 = rows[3];
        m13 = rows[7];
        m23 = rows[11];
    }

    /** Replaces {@code v} by the axes times {@code v} plus the translation. */
    public final void transform(Vec3 v) {
        // Each product of two 20-bit values has 40 fractional bits; the sum is shifted back once
        // before the translation is added.
        v.set((axes[0] * v.x + axes[1] * v.y + axes[2] * v.z >> 20) + m03,
            (axes[3] * v.x + axes[4] * v.y + axes[5] * v.z >> 20) + m13,
            (axes[6] * v.x + axes[7] * v.y + axes[8] * v.z >> 20) + m23);
    }
}
