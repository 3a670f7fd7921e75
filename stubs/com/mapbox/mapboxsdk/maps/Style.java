// A stand-in for the Mapbox Maps SDK (see README).
// It stands in for the style server too: it shows the features of a GeoJSON file.
package com.mapbox.mapboxsdk.maps;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

public final class Style {

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    private final String uri;
    final List<Feature> features;

    Style(String uri) {
        this.uri = uri;
        String folder = System.getProperty("mapbox.styles", "stubs/styles");
        File file = new File(folder, uri.replace("mapbox://styles/", "") + ".json");
        try {
            // A uri with no file gives an empty style, not the load failure Mapbox reports.
            features = file.isFile()
                ? FeatureCollection.fromJson(Files.readString(file.toPath())).features()
                : Collections.emptyList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getUri() {
        return uri;
    }
}
