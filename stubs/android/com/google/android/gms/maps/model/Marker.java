// Stand-in for Google Maps' Marker: a marker kept in memory by GoogleMap; nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    /** The markers of the same map (this one included), to keep one info window open at a time. */
    private final List<Marker> mapMarkers;
    private LatLng position;
    private final BitmapDescriptor icon;
    private final String title;
    private final String snippet;
    private boolean visible;
    private boolean infoWindowShown;

    /**
     * Called by the stand-in GoogleMap.addMarker, which adds the marker to mapMarkers.
     */
    public Marker(MarkerOptions options, List<Marker> mapMarkers) {
        this.mapMarkers = mapMarkers;
        position = options.getPosition();
        icon = options.getIcon();
        title = options.getTitle();
        snippet = options.getSnippet();
        visible = options.isVisible();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** Stand-in accessor: the icon the marker was made with (may be null). */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public boolean isVisible() {
        return visible;
    }

    /** Hiding the marker also closes its info window. */
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible)
            infoWindowShown = false;
    }

    /** Opens this marker's info window and closes the others of its map; a hidden marker opens none. */
    public void showInfoWindow() {
        if (!visible)
            return;
        for (Marker other : mapMarkers)
            other.infoWindowShown = false;
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
