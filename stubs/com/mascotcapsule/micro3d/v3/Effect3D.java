/*
 * Stand-in for the phone's MascotCapsule Micro3D V3 API, which the handset
 * supplies and no registry serves: only the members the game calls, and no
 * renderer behind them.
 */
package com.mascotcapsule.micro3d.v3;

/** Render effects of a figure: transparency and shading. */
public class Effect3D {

    private boolean transparency;

    private int shadingType;

    /** Opaque, shading type 0. */
    public Effect3D() {
    }

    /** Turns semi-transparent drawing on or off. */
    public void setTransparency(boolean isEnable) {
        transparency = isEnable;
    }

    /** True when semi-transparent drawing is on. */
    public boolean isTransparency() {
        return transparency;
    }

    /** Selects the shading type. */
    public void setShadingType(int shading) {
        shadingType = shading;
    }
}
