/**
 * The track: a closed loop of centreline nodes, with a speed level for
 * the section that starts at each node.  A place along the track, a
 * lane, is the segment's index times 2^20 plus the 20-bit fraction of
 * the way along it.  Lateral offsets are in steer units, whole world
 * units.
 */
final class Terrain {

    /** Highest speed level. */
    public int speedCap;

    /** Number of gears. */
    public int gearCount;

    /** Road width and margin, in road units of 20 steer units. */
    public int roadWidth, margin;

    /** Node positions, 20-bit fixed point. */
    private final long[] nodeX, nodeZ;

    /** Speed level of each section. */
    private final int[] levels;

    /** A segment's unit direction, and a point's offset from its start. */
    private final Vec3 dir = new Vec3();
    private final Vec3 rel = new Vec3();

    /**
     * Builds the loop from (x, z) pairs in whole world units, the last
     * node joined to the first, and one speed level per section.
     */
    public Terrain(int[] nodes, int[] levels) {
        nodeX = new long[nodes.length / 2];
        nodeZ = new long[nodes.length / 2];
        for (int k = 0; k < nodeX.length; ++k) {
            // The cast comes before the shift, so the shift is done in long.
            nodeX[k] = (long) nodes[k * 2] << 20;
            nodeZ[k] = (long) nodes[k * 2 + 1] << 20;
        }
        this.levels = levels;
    }

    /**
     * Loads {@link #dir} for segment {@code seg} and {@link #rel} for the
     * point, and returns the segment's length.
     */
    private long measure(int seg, long x, long z) {
        // The last node's segment wraps to node 0, closing the loop.
        int next = (seg + 1) % nodeX.length;
        dir.set(nodeX[next] - nodeX[seg], 0L, nodeZ[next] - nodeZ[seg]);
        // Taken before dir is made unit; a 20-bit world length.
        long len = dir.length();
        dir.scale(0x100000L);
        rel.set(x - nodeX[seg], 0L, z - nodeZ[seg]);
        return len;
    }

    /** The lane on segment {@code seg} nearest to the point. */
    private long nearest(int seg, long x, long z) {
        long len = measure(seg, x, z);
        // Distance along the segment over its length, shifted up first for a 20-bit fraction: 50
        // along a 100-long segment gives 2^19.
        long t = (rel.dot(dir) << 20) / len;
        // Clamped below one so that the lane never names the next segment; points before the start
        // map to its start.
        return ((long) seg << 20) + Math.max(0L, Math.min(0xFFFFFL, t));
    }

    /** Distance from the point to segment {@code seg}. */
    private long distance(int seg, long x, long z) {
        Vec3 p = pointAt(nearest(seg, x, z), 0L, seg);
        p.set(x - p.x, 0L, z - p.z);
        return p.length();
    }

    /**
     * The lane nearest to the point, searched from segment
     * {@code laneIndex} both ways while the segments come closer,
     * wrapping round the loop.
     */
    public final long laneAt(long x, long z, int laneIndex) {
        int n = nodeX.length;
        int best = laneIndex;
        long bestDistance = distance(best, x, z);
        // Way 1 searches forward, then way -1 back, each stopping at the first segment no closer
        // than the best.
        for (int way = 1; way >= -1; way -= 2) {
            // Adding n keeps the index nonnegative when stepping back from 0.
            for (int seg = (laneIndex + way + n) % n; ; seg = (seg + way + n) % n) {
                long d = distance(seg, x, z);
                // Ties stop the search, so distances must strictly fall for it to go on.
                if (d >= bestDistance)
                    break;
                best = seg;
                bestDistance = d;
            }
        }
        return nearest(best, x, z);
    }

    /** The segment of the lane. */
    public final int nextLane(long lane, int laneIndex) {
        return (int) (lane >> 20);
    }

    /**
     * Signed lateral offset of the point from the centreline of segment
     * {@code laneIndex}, in steer units; {@link #pointAt} at minus this
     * offset gives the point back.
     */
    public final long offsetAt(long x, long z, int laneIndex) {
        measure(laneIndex, x, z);
        // rel has 20 fractional bits and dir 20 more, so >> 40 leaves whole steer units, rounded
        // toward minus infinity.
        return rel.x * dir.z - rel.z * dir.x >> 40;
    }

    /** The world point at the lane, {@code offset} steer units to the side. */
    public final Vec3 pointAt(long lane, long offset, int laneIndex) {
        int seg = (int) (lane >> 20);
        // Called for dir and the length only.  Lane 1.5 * 2^20 on a 100-long segment gives along
        // 50 * 2^20.
        long along = measure(seg, 0L, 0L) * (lane & 0xFFFFFL) >> 20;
        // A new vector each call, so callers may keep or change it.
        Vec3 p = new Vec3();
        // dir has length 2^20, so dir times a whole-unit offset is already 20-bit and needs no
        // shift.
        p.set(nodeX[seg] + (dir.x * along >> 20) - dir.z * offset, 0L,
            nodeZ[seg] + (dir.z * along >> 20) + dir.x * offset);
        return p;
    }

    /** The level moved one step toward the lane's section level, kept in 0..cap. */
    public final int stepSpeed(int cap, long lane, int level) {
        int target = levels[(int) (lane >> 20)];
        if (level < target)
            ++level;
        else if (level > target)
            --level;
        // The clamp follows the step, so a section level above cap stops at cap.
        return Math.max(0, Math.min(cap, level));
    }

    /** The gear limit for the level: one gear a level, 1..count. */
    public final int gearFor(int count, int level) {
        // Level 0 gives gear 1; levels of count - 1 and up give count.
        return Math.min(count, level + 1);
    }
}
