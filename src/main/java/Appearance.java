/**
 * How a model is drawn: the holder of its texture.
 */
final class Appearance {

    /**
     * Its texture is what a model takes when this appearance is applied.
     */
    public TextureHolder textureHolder;
}
