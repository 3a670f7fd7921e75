// A stand-in for the Mapbox Maps SDK (see README).
package com.mapbox.mapboxsdk.location;

import android.content.Context;
import com.mapbox.mapboxsdk.maps.Style;

public final class LocationComponentActivationOptions {

    /**
     * Ignores its arguments; Mapbox's builder keeps them for activation.
     */
    public static Builder builder(Context context, Style style) {
        return new Builder();
    }

    public static final class Builder {

        public Builder locationComponentOptions(LocationComponentOptions locationComponentOptions) {
            return this;
        }

        public LocationComponentActivationOptions build() {
            return new LocationComponentActivationOptions();
        }
    }
}
