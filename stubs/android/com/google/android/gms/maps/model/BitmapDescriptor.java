// Stand-in for Google Maps' BitmapDescriptor: names the drawable resource of a marker icon;
// nothing is decoded or drawn.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** Stand-in accessor: the drawable resource id given to BitmapDescriptorFactory. */
    public int getResourceId() {
        return resourceId;
    }
}
