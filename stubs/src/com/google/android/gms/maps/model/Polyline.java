// Stand-in for the Google Maps SDK's Polyline.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final PolylineOptions options;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }

    public List<PatternItem> getPattern() {
        return options.pattern;
    }
}
