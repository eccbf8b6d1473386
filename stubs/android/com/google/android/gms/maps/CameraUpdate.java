// Stand-in for Google Maps' CameraUpdate: a change of the camera, applied at once by GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    /** The camera position after this update, starting from the current one. */
    abstract CameraPosition apply(CameraPosition current);
}
