// A stand-in for the Mapbox Maps SDK (see README).
package com.mapbox.mapboxsdk.location.modes;

public final class RenderMode {
    public static final int NORMAL = 1;
    public static final int COMPASS = 2;
}
