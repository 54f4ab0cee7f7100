// Stand-in for the Places compat library (not served on Maven Central): getPlace reads the picked
// position from the result Intent's double extras "latitude" and "longitude", and returns null when
// either is absent.
package com.google.android.libraries.places.compat.ui;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.compat.Place;

public final class PlacePicker {
    public static Place getPlace(Context context, Intent intent) {
        if (intent == null || !intent.hasExtra("latitude") || !intent.hasExtra("longitude")) {
            return null;
        }
        LatLng latLng = new LatLng(intent.getDoubleExtra("latitude", 0), intent.getDoubleExtra("longitude", 0));
        return () -> latLng;
    }
}
