// Stand-in for the Places compat library (not served on Maven Central): a picked place's position.
package com.google.android.libraries.places.compat;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    LatLng getLatLng();
}
