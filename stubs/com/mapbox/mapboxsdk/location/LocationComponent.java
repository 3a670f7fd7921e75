// A stand-in for the Mapbox Maps SDK (see README).
// There is no device location here: the component keeps what it is given and moves the camera.
package com.mapbox.mapboxsdk.location;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public final class LocationComponent {

    private final MapboxMap map;
    private boolean enabled;
    private int cameraMode;
    private int renderMode;

    public LocationComponent(MapboxMap map) {
        this.map = map;
    }

    /**
     * Does nothing, so the setters work at once; Mapbox's throw until the component is activated.
     */
    public void activateLocationComponent(LocationComponentActivationOptions options) {
    }

    public boolean isLocationComponentEnabled() {
        return enabled;
    }

    public void setLocationComponentEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getCameraMode() {
        return cameraMode;
    }

    public void setCameraMode(int cameraMode) {
        this.cameraMode = cameraMode;
    }

    public int getRenderMode() {
        return renderMode;
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    public void zoomWhileTracking(double zoomLevel, long animationDuration) {
        CameraPosition zoom = new CameraPosition(null, zoomLevel, -1, -1, null);
        map.animateCamera(CameraUpdateFactory.newCameraPosition(zoom), (int) animationDuration);
    }
}
