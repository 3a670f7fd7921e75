// A stand-in for the Mapbox Maps SDK (see README).
package com.mapbox.mapboxsdk.location;

import android.content.Context;

public final class LocationComponentOptions {

    boolean trackingGesturesManagement;
    int accuracyColor;

    public static Builder builder(Context context) {
        return new Builder();
    }

    public static final class Builder {

        private final LocationComponentOptions options = new LocationComponentOptions();

        public Builder trackingGesturesManagement(boolean trackingGesturesManagement) {
            options.trackingGesturesManagement = trackingGesturesManagement;
            return this;
        }

        public Builder accuracyColor(int accuracyColor) {
            options.accuracyColor = accuracyColor;
            return this;
        }

        public LocationComponentOptions build() {
            return options;
        }
    }
}
