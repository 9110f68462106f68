/**
 * Checksums of the mesh data that models load.
 */
final class ResourceCache {

    /** Order-sensitive checksum, equal for equal arrays. */
    public static long checksumOf(short[] data) {
        // Starting at 1 makes leading zeros count; long overflow just wraps.
        long sum = 1L;
        for (int k = 0; k < data.length; ++k)
            sum = sum * 31L + data[k];
        return sum;
    }
}
