// A stand-in for the Mapbox Maps SDK (see README).
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;
import android.view.View;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Geometry;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import java.util.ArrayList;
import java.util.List;

public final class MapboxMap {

    public interface OnMapLongClickListener {
        boolean onMapLongClick(LatLng point);
    }

    private static final float QUERY_RADIUS = 8;

    private final Projection projection;
    private final LocationComponent locationComponent = new LocationComponent(this);
    private final List<OnMapLongClickListener> longClickListeners = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0, 0, 0, null);
    private Style style;

    MapboxMap(View view) {
        projection = new Projection(this, view);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** Moves the camera at once; null or negative values keep the current ones. */
    public void animateCamera(CameraUpdate update, int durationMs) {
        CameraPosition to = update.position;
        CameraPosition now = cameraPosition;
        cameraPosition = new CameraPosition(
            to.target != null ? to.target : now.target,
            to.zoom >= 0 ? to.zoom : now.zoom,
            to.tilt >= 0 ? to.tilt : now.tilt,
            to.bearing >= 0 ? to.bearing : now.bearing,
            to.padding != null ? to.padding : now.padding);
    }

    /**
     * Loads and calls back before returning; in Mapbox the style loads later and the callback
     * follows then.
     */
    public void setStyle(String uri, Style.OnStyleLoaded onStyleLoaded) {
        style = new Style(uri);
        if (onStyleLoaded != null) {
            onStyleLoaded.onStyleLoaded(style);
        }
    }

    public Style getStyle() {
        return style;
    }

    public Projection getProjection() {
        return projection;
    }

    public LocationComponent getLocationComponent() {
        return locationComponent;
    }

    public void addOnMapLongClickListener(OnMapLongClickListener listener) {
        longClickListeners.add(listener);
    }

    boolean onLongClick(PointF pixel) {
        LatLng point = projection.fromScreenLocation(pixel);
        for (OnMapLongClickListener listener : longClickListeners) {
            if (listener.onMapLongClick(point)) {
                return true;
            }
        }
        return false;
    }

    /** The style's features with a coordinate near the pixel. */
    public List<Feature> queryRenderedFeatures(PointF pixel, String... layerIds) {
        List<Feature> found = new ArrayList<>();
        for (Feature feature : style.features) {
            for (Point point : coordinates(feature.geometry())) {
                PointF at = projection.toScreenLocation(new LatLng(point.latitude(), point.longitude()));
                if (Math.hypot(at.x - pixel.x, at.y - pixel.y) <= QUERY_RADIUS) {
                    found.add(feature);
                    break;
                }
            }
        }
        return found;
    }

    private static List<Point> coordinates(Geometry geometry) {
        List<Point> points = new ArrayList<>();
        if (geometry instanceof Point) {
            points.add((Point) geometry);
        } else if (geometry instanceof LineString) {
            points.addAll(((LineString) geometry).coordinates());
        } else if (geometry instanceof Polygon) {
            ((Polygon) geometry).coordinates().forEach(points::addAll);
        }
        return points;
    }
}
