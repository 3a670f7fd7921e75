// A stand-in for the Mapbox Maps SDK (see README).
// Web Mercator with 512-pixel tiles, the camera's target at the centre of the map view.
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;
import android.view.View;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

public final class Projection {

    private final MapboxMap map;
    private final View view;

    Projection(MapboxMap map, View view) {
        this.map = map;
        this.view = view;
    }

    /**
     * Ignores tilt, bearing and padding, which Mapbox's projection accounts for.
     */
    public PointF toScreenLocation(LatLng latLng) {
        CameraPosition camera = map.getCameraPosition();
        double size = 512 * Math.pow(2, camera.zoom);
        double x = (x(latLng.longitude) - x(camera.target.longitude)) * size;
        double y = (y(latLng.latitude) - y(camera.target.latitude)) * size;
        return new PointF((float) (x + view.getWidth() / 2.0), (float) (y + view.getHeight() / 2.0));
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPosition camera = map.getCameraPosition();
        double size = 512 * Math.pow(2, camera.zoom);
        double x = x(camera.target.longitude) + (point.x - view.getWidth() / 2.0) / size;
        double y = y(camera.target.latitude) + (point.y - view.getHeight() / 2.0) / size;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
