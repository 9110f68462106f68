import com.mascotcapsule.micro3d.v3.Texture;

/**
 * Holds the texture that an {@link Appearance} binds.
 */
final class TextureHolder {

    /**
     * A model that already took this holder keeps its texture when this is changed.
     */
    public Texture texture;
}
