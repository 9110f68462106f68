/**
 * Camera that follows anchor bodies.
 *
 * Slot 1 ({@link #followTarget} plus the saved offset) yields
 * {@link #eye}, slot 0 ({@link #anchorBody} plus the anchor offset)
 * yields {@link #focus}; each offset is transformed by a matrix built
 * from the body's axes before the body's position is added.
 *
 * Each frame {@link #step} moves the camera according to
 * {@link #mode} and samples the terrain; {@link #clampSteering} then
 * keeps the camera within the road limit and applies shake.
 */
final class CarPhysics extends MenuItem {

    // ========== Camera mode ==========

    /**
     * 0: follow, 1: track the focus at half rate, 2: rotate the anchor
     * offset and then track at full rate, 3: track at full rate.
     */
    public int mode = 0;

    // ========== Follow parameters ==========

    /** Body that slot 1 is relative to. */
    public MenuItem followTarget;

    /** Offset stored in slot 1. */
    public long savedX, savedY, savedZ;

    // ========== Anchor parameters ==========

    /** Body that slot 0 is relative to. */
    public MenuItem anchorBody;
    public long anchorX, anchorY, anchorZ;

    /** Transforms slot offsets by the anchor body's axes. */
    private CarData tracker = new CarData();

    /** Eye point computed from slot 1. */
    public Vec3 eye = new Vec3();

    /** Focus point computed from slot 0. */
    public Vec3 focus = new Vec3();

    // ========== Reused scratch ==========

    private static Vec3 scratchVec = new Vec3();
    private long phase = 0L;
    private long angularSpeed = 823549L;

    private static Vec3 scratchVec2 = new Vec3();

    // ========== Per-frame state computed from terrain sampling ==========

    public long lane;

    public int laneIndex;

    /** Lateral offset sampled from the terrain; limited in {@link #clampSteering}. */
    private long steer;

    public int speedLevel = 0;

    public int gearLimit = 6;

    // ========== Heading tracking ==========

    private static Accumulator angleTracker = new Accumulator();

    private long angleDelta;

    /** True when the heading delta is negative. */
    public boolean turning;

    // ========== Smoothed camera baselines ==========

    /** Previous frame's camera position — used for smoothing. */
    public Vec3 smoothed = new Vec3();

    // ========== Misc timers ==========

    private int shakeFrames;
    // ========== Reusable scratch vectors ==========

    public Vec3 delta = new Vec3();
    public Vec3 offsetA = new Vec3();
    public Vec3 offsetB = new Vec3();

    // ========== Matrix buffer filled by pushState ==========

    private static long[] stateBuffer = new long[12];

    public CarPhysics() {
        super.position.set(0L, 0L, 0L);
    }

    public CarPhysics(long x, long y, long z) {
        super.position.set(x, y, z);
    }

    // =================================================================
    //  Camera step variants
    // =================================================================

    /**
     * Tracks the focus along the follow target's forward and side axes
     * at rates scaled by {@code dt}, moves toward the eye, then keeps
     * the position at the anchor offset's length from the anchor body.
     */
    private void applyFollow(long dt) {
        fetchState(eye, 1);
        fetchState(focus, 0);
        // Rates are 20-bit fixed point where 1048576 is a full step: dt * stepScale = 2^19 gives
        // 524288, a half step. The clamp keeps a long frame from overshooting.
        trackBetween(focus.x, focus.y, focus.z, followTarget.forward, followTarget.side,
            Math.min(1048576L, dt * MenuPanel.session.stepScale >> 20),
            Math.min(1048576L, dt * MenuPanel.session.followScale >> 20));
        moveTo(eye.x, eye.y, eye.z, Math.min(1048576L, dt * MenuPanel.session.stepScale >> 20));
        scratchVec.set(anchorX, anchorY, anchorZ);
        // Read the anchor offset's length before scratchVec is overwritten with the difference
        // from the anchor body.
        long len = scratchVec.length();
        scratchVec.set(super.position.x - anchorBody.position.x,
            super.position.y - anchorBody.position.y,
            super.position.z - anchorBody.position.z);
        scratchVec.scale(len);
        // The position is rebuilt as the anchor body's position plus the scaled difference, so the
        // distance follows the anchor offset rather than the previous position.
        super.position.x = anchorBody.position.x + scratchVec.x;
        super.position.y = anchorBody.position.y + scratchVec.y;
        super.position.z = anchorBody.position.z + scratchVec.z;
    }

    /**
     * Rotates the anchor offset around the vertical axis by
     * {@link #angularSpeed}, keeping its horizontal length, then
     * tracks focus and eye at full rate.
     */
    public final void advance(long dt) {
        // phase only grows. Each call adds angularSpeed * dt >> 20.
        phase += angularSpeed * dt >> 20;
        // y is left out, so only the horizontal length is kept and anchorY is never changed here.
        scratchVec2.set(anchorX, 0L, anchorZ);
        long len = scratchVec2.length();
        anchorX = len * MathUtil.sin(phase) >> 20;
        anchorZ = len * MathUtil.cos(phase) >> 20;
        // Fetch after the anchor offset is rewritten, so focus and eye use this frame's rotation.
        fetchState(eye, 1);
        fetchState(focus, 0);
        trackTo(focus.x, focus.y, focus.z, 0x100000L);
        moveTo(eye.x, eye.y, eye.z, 0x100000L);
    }

    // =================================================================
    //  Static view modes (no per-frame auto-rotate / translate)
    // =================================================================

    /**
     * Tracks focus and eye at full rate.
     */
    private void settle() {
        fetchState(eye, 1);
        fetchState(focus, 0);
        trackTo(focus.x, focus.y, focus.z, 1048576L);
        moveTo(eye.x, eye.y, eye.z, 1048576L);
    }

    /**
     * Like {@link #settle}, but tracks the focus at half rate.
     */
    private void settleLight() {
        fetchState(eye, 1);
        fetchState(focus, 0);
        trackTo(focus.x, focus.y, focus.z, 524288L);
        moveTo(eye.x, eye.y, eye.z, 1048576L);
    }

    // =================================================================
    //  Per-frame step
    // =================================================================

    /**
     * Moves the camera according to {@link #mode}, then samples the
     * terrain for lane, lateral offset, speed level and gear limit, and
     * updates the heading delta against the player's heading.
     */
    public final void step(long dt) {
        switch (mode) {
            case 0: applyFollow(dt); break;
            case 1: settleLight();   break;
            // Mode 2 falls through, so settle runs after advance and repeats the same full-rate
            // tracking.
            case 2: advance(dt);
            // fall through
            case 3: settle();        break;
            // Unknown modes leave the camera still, but terrain sampling below still runs.
            default: break;
        }
        Terrain terrain = MenuPanel.session.terrain;
        // laneIndex from the previous frame is passed in, then updated. offsetAt must use the
        // updated index.
        lane = terrain.laneAt(super.position.x, super.position.z, laneIndex);
        laneIndex = terrain.nextLane(lane, laneIndex);
        steer = terrain.offsetAt(super.position.x, super.position.z, laneIndex);
        // speedLevel steps from its previous value, and gearLimit is derived from the new one, so
        // these two calls must stay in this order.
        speedLevel = terrain.stepSpeed(terrain.speedCap, lane, speedLevel);
        gearLimit = terrain.gearFor(terrain.gearCount, speedLevel);
        // angleTracker is static, so every instance feeds the same accumulator.
        angleTracker.accumulate(super.forward.x, super.forward.z);
        angleDelta = angleTracker.angle(MenuPanel.session.player.heading);
        turning = angleDelta < 0L;
    }

    /**
     * If {@link #steer} exceeds (half road width + margin) * 20, it is
     * limited to that value and the position moves to the track point
     * at that offset, raised by the horizontal distance moved. The
     * height change since the last frame is then halved, a random shake
     * is added while {@link #shakeFrames} counts down, and the eye is
     * placed again if anything moved.
     */
    public final void clampSteering() {
        Terrain terrain = MenuPanel.session.terrain;
        int moved = 0;
        // With roadWidth 100 and margin 10 the limit is (50 + 10) * 20 = 1200. Integer division
        // drops half of an odd width.
        long limit = (terrain.roadWidth / 2L + terrain.margin) * 20L;
        if (Math.abs(steer) > limit) {
            // Only the magnitude is limited. The sign of steer is kept.
            if (steer > 0L) steer = limit; else steer = -limit;
            // The track point is looked up at -steer. travel is the x plus z distance to it, added
            // to y.
            Vec3 point = terrain.pointAt(lane, -steer, laneIndex);
            long travel = Math.abs(point.x - super.position.x)
                        + Math.abs(point.z - super.position.z);
            super.position.y += travel;
            super.position.x = point.x;
            super.position.z = point.z;
            moved = 1;
        }
        // Halves the height change. With smoothed.y 1000 and y 1400 the result is 1200. Division
        // truncates toward zero.
        long dy = super.position.y - smoothed.y;
        super.position.y = smoothed.y + dy / 2L;
        // The baseline is saved before shake, so shake never feeds into next frame's smoothing.
        smoothed.copy(super.position);
        // Post-decrement: with shakeFrames 3, shake is applied on exactly three frames.
        if (shakeFrames-- > 0) {
            moved = 1;
            // Each axis moves by (r - 4096) * 1024. For example r = 0 gives -4194304.
            super.position.x += (MathUtil.nextInt(8192) - 4096) * 1024L;
            super.position.y += (MathUtil.nextInt(8192) - 4096) * 1024L;
            super.position.z += (MathUtil.nextInt(8192) - 4096) * 1024L;
        }
        if (moved != 0) {
            // The eye is placed again only when clamping or shake moved the position.
            placeEye(eye, 1048576L);
        }
    }

    /** Starts a shake of {@code frames} frames; see {@link #clampSteering}. */
    public final void shake(int frames) {
        shakeFrames = frames;
    }

    // =================================================================
    //  Helpers
    // =================================================================

    /**
     * Tracks two points built from the projections of the target's
     * offset onto the given axes, at the given rates. When the target
     * is too far away on any axis it is tracked directly instead.
     */
    private void trackBetween(long x, long y, long z, Vec3 axisA, Vec3 axisB, long rateA, long rateB) {
        delta.set(x, y, z);
        delta.sub(super.position);
        long limit = 419430400L;
        // A target this far off on any axis is tracked directly at rate rateA, skipping the
        // projections.
        if (Math.abs(delta.x) > limit || Math.abs(delta.y) > limit || Math.abs(delta.z) > limit) {
            trackTo(x, y, z, rateA);
           return;
        }
        offsetA.copy(axisA);
        offsetB.copy(axisB);
        offsetA.multiply(delta.dot(offsetA));
        offsetB.multiply(delta.dot(offsetB));
        offsetA.add(super.position);
        // offsetB is added to the already absolute offsetA, so the second point lies relative to
        // the first, not to the camera.
        offsetB.add(offsetA);

        // Both points keep the target's y. rateA drives the first point and rateB the second.
        trackTo(offsetA.x, y, offsetA.z, rateA);
        trackTo(offsetB.x, y, offsetB.z, rateB);
    }

    /** Public wrapper for {@link #storeAnchor(MenuItem, long, long, long, int)}. */
    public final void setAnchor(MenuItem anchor, long x, long y, long z, int slot) {
        storeAnchor(anchor, x, y, z, slot);
    }

    // =================================================================
    //  Anchor / state helpers
    // =================================================================

    /**
     * Stores the body and offset in slot 1 (follow target) or
     * slot 0 (anchor body).
     */
    public final void storeAnchor(MenuItem anchor, long x, long y, long z, int slot) {
        // The two checks are independent. A slot other than 0 or 1 changes nothing.
        if (slot == 1) {
            savedX = x;
            savedY = y;
            savedZ = z;
            followTarget = anchor;
        }
        if (slot == 0) {
            anchorX = x;
            anchorY = y;
            anchorZ = z;
            anchorBody = anchor;
        }
    }

    /**
     * Writes the slot's offset, transformed by its body's axes, plus
     * the body's position into {@code out}.
     */
    public final void fetchState(Vec3 out, int slot) {
        // slot must be 0 or 1 with its body set. Otherwise anchor stays null and pushState throws
        // NullPointerException.
        long x = 0L;
        long y = 0L;
        long z = 0L;
        MenuItem anchor = null;
        if (slot == 1) {
            x = savedX;
            y = savedY;
            z = savedZ;
            anchor = followTarget;
        }
        if (slot == 0) {
            x = anchorX;
            y = anchorY;
            z = anchorZ;
            anchor = anchorBody;
        }
        out.set(x, y, z);
        // The matrix must be loaded for this slot's body before it transforms the offset.
        pushState(slot);
        tracker.transform(out);
        out.add(anchor.position);
    }

    /**
     * Loads the tracker's matrix from the slot's body axes, the world
     * up vector and the tracker's current translation column.
     */
    private void pushState(int slot) {
        MenuItem anchor = null;
        if (slot == 1) anchor = followTarget;
        if (slot == 0) anchor = anchorBody;
        // Rows of three axis columns (forward, world up, side) and a translation column. The
        // translation is copied back from the tracker, so load replaces only the axes. stateBuffer
        // is static and shared by all instances.
        stateBuffer[0] = anchor.forward.x;
        stateBuffer[1] = MenuItem.worldUp.x;
        stateBuffer[2] = anchor.side.x;
        stateBuffer[3] = tracker.m03;
        stateBuffer[4] = anchor.forward.y;
        stateBuffer[5] = MenuItem.worldUp.y;
        stateBuffer[6] = anchor.side.y;
        stateBuffer[7] = tracker.m13;
        stateBuffer[8] = anchor.forward.z;
        stateBuffer[9] = MenuItem.worldUp.z;
        stateBuffer[10] = anchor.side.z;
        stateBuffer[11] = tracker.m23;
        tracker.load(stateBuffer);
    }
}
