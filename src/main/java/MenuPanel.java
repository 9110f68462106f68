/**
 * State of the running game that the camera reads.
 */
final class MenuPanel {

    /** The running game. */
    public static MenuPanel session;

    /** Scales {@code dt} to the camera's move and focus rates, 20-bit fixed point. */
    public long stepScale;

    /** Scales {@code dt} to the rate of the camera's second focus point. */
    public long followScale;

    /**
     * main and the tests assign session and its fields before the camera runs.
     */
    public Terrain terrain;

    public MenuItem player;
}
