// Stand-in for the Google Maps SDK's UiSettings.
package com.google.android.gms.maps;

public final class UiSettings {
    /**
     * Both start false here; the Maps SDK enables both by default.
     */
    private boolean compassEnabled;
    private boolean mapToolbarEnabled;

    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbarEnabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
