/*
 * Stand-in for the Google Play services map's UI settings.
 */
package com.google.android.gms.maps;

public class UiSettings {

    private boolean zoomControlsEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
