// A stand-in for the Mapbox Maps SDK (see README).
package com.mapbox.mapboxsdk.camera;

/**
 * A class holding a fixed position; in Mapbox, CameraUpdate is an interface that computes it from
 * the map.
 */
public final class CameraUpdate {

    public final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
