/*
 * Checks the camera and the track against hand-worked fixed-point numbers. startSession builds a
 * new session before each test and stores it in the static MenuPanel.session, which the camera
 * reads. Its scales, terrain and player therefore have to be set before any camera is stepped.
 * Each camera test sets a mode, calls step with a frame time and compares points with assertPoint.
 * The last four tests check Terrain's lane search, lateral offsets and speed steps, and
 * Accumulator's wrap at pi, on their own.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class CarPhysicsTest {

    /**
     * One world unit, or 1.0, in 20-bit fixed point; the tests build every coordinate and frame
     * time as a multiple of it.
     */
    private static final long ONE = 1L << 20;

    private Terrain terrain;
    private MenuItem player;
    private CarPhysics camera;

    /** A 100 x 100 loop with a road limit of 20, the player at (50, 0, 0) facing +z. */
    @Before
    public void startSession() {
        MenuPanel session = MenuPanel.session = new MenuPanel();
        // Both scales are 1.0, so the expected points treat dt as the rate itself: step(ONE / 2)
        // moves half way.
        session.stepScale = ONE;
        session.followScale = ONE;
        // The loop runs (0,0), (100,0), (100,100), (0,100); the section levels are 3, 1, 5 and 0,
        // so segment 1 (x = 100) has level 1 and segment 2 has level 5.
        terrain = session.terrain = new Terrain(new int[] { 0, 0, 100, 0, 100, 100, 0, 100 }, new int[] { 3, 1, 5, 0 });
        terrain.speedCap = 4;
        terrain.gearCount = 6;
        terrain.roadWidth = 2;
        player = session.player = new MenuItem();
        player.position.set(50 * ONE, 0L, 0L);
        camera = newCamera();
    }

    /** A camera at (60, 0, -20), its eye 30 behind and 10 above the player, its focus 20 ahead. */
    private CarPhysics newCamera() {
        CarPhysics camera = new CarPhysics(60 * ONE, 0L, -20 * ONE);
        // The eye is mode 1 and the focus mode 0; with the player at (50,0,0) facing +z, they sit
        // at (50,10,-30) and (70,0,0).
        camera.setAnchor(player, -30 * ONE, 10 * ONE, 0L, 1);
        camera.setAnchor(player, 20 * ONE, 0L, 0L, 0);
        return camera;
    }

    private static void assertPoint(double x, double y, double z, Vec3 v) {
        // A tolerance of 64 in 2^20, about 6e-5 of a unit, allows for the rounding in square roots
        // and shifts.
        assertEquals(x * ONE, v.x, 64.0);
        assertEquals(y * ONE, v.y, 64.0);
        assertEquals(z * ONE, v.z, 64.0);
    }

    @Test
    public void followMovesTowardTheEyeTracksTheFocusAndHoldsTheAnchorLength() {
        camera.step(ONE / 2);
        // Half way to the eye (50, 10, -30) is (55, 5, -25), then pulled to 20 from the player.
        double k = 20.0 / Math.sqrt(5 * 5 + 5 * 5 + 25 * 25);
        assertPoint(50 + 5 * k, 5 * k, -25 * k, camera.position);
        // Half way from +z toward the focus (50, 0, 20), seen from (60, 0, -20).
        double a = Math.atan2(-10, 40) / 2;
        // The focus lies (-10, 40) from the camera, yaw about -0.245 rad; a half-way blend of two
        // unit vectors, normalised, bisects them, giving about (-0.122, 0, 0.993).
        assertPoint(Math.sin(a), 0, Math.cos(a), camera.forward);
    }

    @Test
    public void settleTracksTheFocusAtHalfOrFullRateAndTakesTheEye() {
        camera.mode = 1;
        camera.step(ONE / 30);
        assertPoint(50, 10, -30, camera.position);
        double a = Math.atan2(-10, 40);
        assertPoint(Math.sin(a / 2), 0, Math.cos(a / 2), camera.forward);
        CarPhysics full = newCamera();
        full.mode = 3;
        // Modes 1 and 3 both put the position on the eye in one frame; they differ only in how far
        // forward turns, half or all the way to the 0.245 rad yaw.
        full.step(ONE / 30);
        assertPoint(50, 10, -30, full.position);
        assertPoint(Math.sin(a), 0, Math.cos(a), full.forward);
    }

    @Test
    public void orbitTurnsTheAnchorOffsetKeepingItsHorizontalLength() {
        camera.setAnchor(player, 20 * ONE, 5 * ONE, 0L, 0);
        camera.mode = 2;
        camera.step(ONE);
        // pi/4 after one second.
        double h = 20 / Math.sqrt(2);
        // Turning (20, 0) on the horizontal by pi/4 gives 20/√2 ≈ 14.14 on both x and z, while y
        // stays 5.
        assertEquals(h * ONE, camera.anchorX, 64.0);
        assertEquals(5 * ONE, camera.anchorY);
        assertEquals(h * ONE, camera.anchorZ, 64.0);
        assertPoint(50 + h, 5, h, camera.focus);
        assertPoint(50, 10, -30, camera.position);
    }

    @Test
    public void anchorsTurnTheOffsetByTheBodysAxes() {
        player.trackTo(60 * ONE, 0L, 0L, ONE);
        assertEquals(Math.PI / 2 * ONE, player.heading, 1.0);
        MenuItem other = new MenuItem();
        other.position.set(ONE, ONE, ONE);
        // The offset's parts run along forward, up and side, in that order; for other, with the
        // default +z and +x axes, (10, 2, 3) lands at (1+3, 1+2, 1+10).
        camera.setAnchor(player, 10 * ONE, 2 * ONE, 3 * ONE, 1);
        camera.setAnchor(other, 10 * ONE, 2 * ONE, 3 * ONE, 0);
        Vec3 out = new Vec3();
        // Facing +x, the side is -z.
        camera.fetchState(out, 1);
        assertPoint(60, 2, -3, out);
        camera.fetchState(out, 0);
        assertPoint(4, 3, 11, out);
    }

    @Test
    public void stepSamplesLaneSpeedGearAndTurning() {
        // (103, 0, 50) is 3 units beside segment 1, half way along it, so the lane is 1.5; gearFor
        // gives min(6, 1 + 1) = 2.
        camera.position.set(103 * ONE, 0L, 50 * ONE);
        camera.mode = 4;
        player.trackTo(60 * ONE, 0L, 0L, ONE);
        camera.step(ONE / 30);
        assertEquals(1, camera.laneIndex);
        assertEquals(ONE + ONE / 2, camera.lane, 64.0);
        assertEquals(1, camera.speedLevel);
        assertEquals(2, camera.gearLimit);
        // The camera faces +z, a quarter turn left of the player's +x.
        assertTrue(camera.turning);
        // The player now faces -x, toward the origin.
        player.trackTo(0L, 0L, 0L, ONE);
        camera.step(ONE / 30);
        assertFalse(camera.turning);
    }

    @Test
    public void clampSteeringHoldsTheRoadLimitSmoothsHeightAndShakes() {
        camera.position.set(130 * ONE, 8 * ONE, 50 * ONE);
        camera.mode = 4;
        camera.step(0L);
        camera.clampSteering();
        // Back to 20 off the centreline, raised by the 10 moved, then the rise from 0 halved.
        assertPoint(120, 9, 50, camera.position);
        assertPoint(120, 9, 50, camera.eye);
        camera.shake(1);
        camera.step(0L);
        camera.clampSteering();
        Vec3 shaken = new Vec3();
        shaken.copy(camera.position);
        shaken.sub(camera.smoothed);
        // shake(1) moves the position off the smoothed point by a nonzero amount, at most 4 units
        // on each axis.
        assertTrue(shaken.length() > 0L && Math.abs(shaken.x) <= 4 * ONE
            && Math.abs(shaken.y) <= 4 * ONE && Math.abs(shaken.z) <= 4 * ONE);
        assertEquals(camera.position.x, camera.eye.x);
        assertEquals(camera.position.y, camera.eye.y);
        // The shake is over and nothing moved, so the eye stays.
        shaken.copy(camera.eye);
        camera.position.set(110 * ONE, 9 * ONE, 50 * ONE);
        camera.step(0L);
        camera.clampSteering();
        assertEquals(shaken.x, camera.eye.x);
        assertEquals(shaken.z, camera.eye.z);
    }

    @Test
    public void laneSearchWrapsRoundTheLoop() {
        // From (-2, 60), segment 0 is 60 away and segment 1 is 102, so the forward search stops at
        // once; the backward search wraps to segment 3, 2 away, and stops at segment 2, 40 away.
        assertEquals(3, terrain.nextLane(terrain.laneAt(-2 * ONE, 60 * ONE, 0), 0));
        assertEquals(0, terrain.nextLane(terrain.laneAt(60 * ONE, -2 * ONE, 3), 3));
    }

    @Test
    public void pointAtMinusTheLateralOffsetGivesThePointBack() {
        // x takes the values 93 and 107, 7 units on either side of segment 1's line x = 100; for
        // 93, offsetAt gives -7, and pointAt at +7 subtracts 7 from x.
        for (long x = 93; x <= 107; x += 14) {
            long lane = terrain.laneAt(x * ONE, 50 * ONE, 1);
            long offset = terrain.offsetAt(x * ONE, 50 * ONE, 1);
            assertPoint(x, 0, 50, terrain.pointAt(lane, -offset, 1));
        }
    }

    @Test
    public void speedStepsTowardTheSectionLevelAndStopsAtTheCap() {
        long lane = 2L << 20;
        // Segment 2's level is 5, so 3 steps to 4, and 4 would step to 5 but is held at the cap of
        // 4.
        assertEquals(4, terrain.stepSpeed(4, lane, 3));
        assertEquals(4, terrain.stepSpeed(4, lane, 4));
        assertEquals(0, terrain.stepSpeed(4, 3L << 20, 1));
    }

    @Test
    public void headingDifferenceWrapsAtPi() {
        Accumulator accumulator = new Accumulator();
        // The angle is 17/18 of pi, 170 degrees; the tolerance of 4 covers the rounding in sin and
        // cos.
        long a = 3294199L * 17 / 18;
        accumulator.accumulate(MathUtil.sin(a), MathUtil.cos(a));
        // 170 degrees seen from -170 is -20, not 340, and -170 seen from 170 is 20.
        assertEquals(-3294199L / 9, accumulator.angle(-a), 4.0);
        accumulator.accumulate(MathUtil.sin(-a), MathUtil.cos(-a));
        assertEquals(3294199L / 9, accumulator.angle(a), 4.0);
        accumulator.accumulate(0L, -ONE);
        // (0, -1) has yaw pi, so d is 2·pi mod 2·pi = 0 and the result is exactly -pi, the closed
        // end of the range.
        assertEquals(-3294199L, accumulator.angle(0L));
    }
}
