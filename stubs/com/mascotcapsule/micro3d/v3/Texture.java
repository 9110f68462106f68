/*
 * Stand-in for the phone's MascotCapsule Micro3D V3 API, which the handset
 * supplies and no registry serves: only the members the game calls, and no
 * renderer behind them.
 */
package com.mascotcapsule.micro3d.v3;

/** A texture; the stand-in holds no image, as nothing is drawn. */
public class Texture {

    /** Creates an empty texture. */
    public Texture() {
    }
}
