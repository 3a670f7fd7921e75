// A stand-in for the Mapbox Maps SDK (see README).
package com.mapbox.mapboxsdk.location.modes;

public final class CameraMode {
    public static final int NONE_COMPASS = 1;
    public static final int TRACKING_COMPASS = 2;
}
