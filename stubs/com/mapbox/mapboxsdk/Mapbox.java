// A stand-in for the Mapbox Maps SDK (see README).
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {

    private static final Mapbox INSTANCE = new Mapbox();

    /**
     * Ignores both arguments; Mapbox's getInstance keeps the token.
     */
    public static Mapbox getInstance(Context context, String accessToken) {
        return INSTANCE;
    }
}
