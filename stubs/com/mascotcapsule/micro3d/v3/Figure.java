/*
 * Stand-in for the phone's MascotCapsule Micro3D V3 API, which the handset
 * supplies and no registry serves: only the members the game calls, and no
 * renderer behind them.
 */
package com.mascotcapsule.micro3d.v3;

/**
 * A figure read from MBAC bytes.  The stand-in checks the file's magic and
 * keeps the texture set on it.
 */
public class Figure {

    private Texture texture;

    /**
     * Reads a figure.
     *
     * @throws IllegalArgumentException when the bytes do not begin with the
     *         MBAC magic {@code MB}
     */
    public Figure(byte[] b) {
        // Checks only the magic; the real class parses the figure.
        if (b == null || b.length < 2 || b[0] != 'M' || b[1] != 'B')
            throw new IllegalArgumentException("not an MBAC figure");
    }

    /** Sets the texture the figure is drawn with. */
    public void setTexture(Texture t) {
        texture = t;
    }

    /** The texture last set on the figure. */
    public Texture getTexture() {
        return texture;
    }
}
