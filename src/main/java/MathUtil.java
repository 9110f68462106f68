import java.util.Random;

/**
 * Trigonometry on 20-bit radians and the game's random numbers.
 */
final class MathUtil {

    /** One generator shared by the whole game. */
    private static final Random random = new Random();

    /** Sine of the 20-bit angle {@code a}, 20-bit fixed point. */
    public static long sin(long a) {
        // 1048576 is 2^20: the angle goes to radians as a double, and the result is scaled back
        // and rounded.
        return Math.round(Math.sin(a / 1048576.0) * 1048576.0);
    }

    /** Cosine of the 20-bit angle {@code a}, 20-bit fixed point. */
    public static long cos(long a) {
        return Math.round(Math.cos(a / 1048576.0) * 1048576.0);
    }

    /** Yaw of the direction (x, z) in 20-bit radians: 0 along +z, pi/2 along +x. */
    public static long atan2(long x, long z) {
        // x is the first argument, so 0 lies along +z; the common scale of x and z cancels.
        return Math.round(Math.atan2(x, z) * 1048576.0);
    }

    /** Uniform in [0, n). */
    public static int nextInt(int n) {
        // n must be positive; Random throws otherwise.
        return random.nextInt(n);
    }
}
