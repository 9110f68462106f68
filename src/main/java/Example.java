import com.mascotcapsule.micro3d.v3.Texture;

/**
 * Start: does the game's part.  Builds the session with a small looped
 * track, drives the player round it while the camera runs frames in
 * each mode, then loads the models named on the command line.
 */
final class Example {

    /** Frame time, 1/30 s in 20-bit fixed point. */
    private static final long DT = 0x100000L / 30L;

    /**
     * Runs the camera in modes 0 to 3, then loads each model named in
     * {@code args} (default: car).
     */
    public static void main(String[] args) {
        MenuPanel session = MenuPanel.session = new MenuPanel();
        session.stepScale = 8L << 20;
        session.followScale = 4L << 20;
        // A 160 by 100 rectangle of four nodes, section levels 5, 2, 4 and 1, with the cap below
        // set to 5.
        Terrain terrain = session.terrain = new Terrain(
            new int[] { 0, 0, 160, 0, 160, 100, 0, 100 }, new int[] { 5, 2, 4, 1 });
        terrain.speedCap = 5;
        terrain.gearCount = 6;
        terrain.roadWidth = 2;
        terrain.margin = 0;
        MenuItem player = session.player = new MenuItem();
        CarPhysics camera = new CarPhysics(-30L << 20, 10L << 20, 0L);
        // Slot 1 is the eye, 30 behind and 10 above the player along its axes; slot 0, next, is
        // the focus 20 ahead.
        camera.setAnchor(player, -30L << 20, 10L << 20, 0L, 1);
        camera.setAnchor(player, 20L << 20, 0L, 0L, 0);
        long lane = 0L;
        // Four modes of 60 frames each: frame / 60 runs 0 to 3.
        for (int frame = 0; frame < 4 * 60; ++frame) {
            // The player drives a fortieth of a segment a frame round the loop.
            lane = (lane + (1L << 20) / 40L) % (4L << 20);
            Vec3 p = terrain.pointAt(lane, 0L, 0);
            // trackTo comes before moveTo: at full rate the body must aim from its old position,
            // since a point at its own position leaves forward zero.
            player.trackTo(p.x, 0L, p.z, 0x100000L);
            player.moveTo(p.x, 0L, p.z, 0x100000L);
            camera.mode = frame / 60;
            // The shake starts in mode 0.
            if (frame == 20)
                camera.shake(3);
            camera.step(DT);
            camera.clampSteering();
            // Prints every twelfth frame, five lines per mode.
            if (frame % 12 == 11)
                System.out.println("mode " + camera.mode + " frame " + frame
                    + ": camera " + show(camera.position) + " focus " + show(camera.focus)
                    + " laneIndex " + camera.laneIndex + " speed " + camera.speedLevel
                    + " gear " + camera.gearLimit + " turning " + camera.turning);
        }
        String[] names = args.length > 0 ? args : new String[] { "car" };
        for (int k = 0; k < names.length; ++k) {
            Model3D model = new Model3D();
            model.load(names[k]);
            Appearance appearance = new Appearance();
            appearance.textureHolder = new TextureHolder();
            appearance.textureHolder.texture = new Texture();
            model.applyAppearance(appearance);
            model.setRenderMode(1);
            System.out.println(names[k] + ": "
                + (model.figure != null ? "figure" : model.vertices != null ? "raw arrays" : "nothing loaded")
                + ", faces " + model.faceCount + ", checksum " + model.checksum
                + ", attributes 0x" + Integer.toHexString(model.attributes)
                + ", texture " + (model.figure != null ? "on the figure" : "kept"));
        }
    }

    /** The point in whole world units. */
    private static String show(Vec3 v) {
        return "(" + (v.x >> 20) + ", " + (v.y >> 20) + ", " + (v.z >> 20) + ")";
    }
}
