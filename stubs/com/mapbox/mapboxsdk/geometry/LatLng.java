// A stand-in for the Mapbox Maps SDK (see README).
package com.mapbox.mapboxsdk.geometry;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    /**
     * No checks here; Mapbox's LatLng throws for NaN or a latitude beyond 90.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
