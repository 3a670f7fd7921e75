// A stand-in for the Mapbox Maps SDK (see README).
package com.mapbox.mapboxsdk.location;

import android.content.Context;

public final class LocationComponentOptions {

    public static Builder builder(Context context) {
        return new Builder();
    }

    public static final class Builder {

        public Builder trackingGesturesManagement(boolean trackingGesturesManagement) {
            return this;
        }

        public Builder accuracyColor(int accuracyColor) {
            return this;
        }

        /**
         * Empty options: the settings above are dropped, unlike Mapbox's.
         */
        public LocationComponentOptions build() {
            return new LocationComponentOptions();
        }
    }
}
