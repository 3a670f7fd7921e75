// A stand-in for the Mapbox Maps SDK (see README).
package com.mapbox.mapboxsdk.location;

import android.content.Context;
import com.mapbox.mapboxsdk.maps.Style;

public final class LocationComponentActivationOptions {

    Style style;
    LocationComponentOptions locationComponentOptions;

    public static Builder builder(Context context, Style style) {
        Builder builder = new Builder();
        builder.options.style = style;
        return builder;
    }

    public static final class Builder {

        private final LocationComponentActivationOptions options = new LocationComponentActivationOptions();

        public Builder locationComponentOptions(LocationComponentOptions locationComponentOptions) {
            options.locationComponentOptions = locationComponentOptions;
            return this;
        }

        public LocationComponentActivationOptions build() {
            return options;
        }
    }
}
