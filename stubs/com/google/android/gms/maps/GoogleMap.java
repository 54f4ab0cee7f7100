// Stand-in for Google Maps (not served on Maven Central): keeps the markers, the camera (target and
// zoom) and the click listener of one MapView, which draws them and turns taps into positions.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    final MapView view;
    final List<MarkerOptions> markers = new ArrayList<>();
    final UiSettings uiSettings = new UiSettings();
    LatLng target = new LatLng(0, 0);
    float zoom = 2;
    boolean myLocationEnabled;
    OnMapClickListener clickListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        view.invalidate();
    }

    public void animateCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
        view.invalidate();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }
}
