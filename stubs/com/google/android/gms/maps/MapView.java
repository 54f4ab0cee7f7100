// Stand-in for Google Maps (not served on Maven Central): a plain view with no tiles. It draws a
// water-blue background and the markers as red dots around the camera (Web-Mercator, 256 dp per
// 360 degrees at zoom 0); a tap turns its pixel into a LatLng the same way and calls the map's
// click listener. getMapAsync hands the map over on the main looper.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void onCreate(Bundle savedInstanceState) {}
    public void onStart() {}
    public void onResume() {}
    public void onPause() {}
    public void onStop() {}
    public void onDestroy() {}
    public void onLowMemory() {}

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    /** The world's width in pixels at the camera's zoom. */
    private double worldSize() {
        return 256 * Math.pow(2, map.zoom) * getResources().getDisplayMetrics().density;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFAAD3DF);
        double world = worldSize();
        paint.setColor(0xFFD32F2F);
        for (MarkerOptions marker : map.markers) {
            LatLng p = marker.getPosition();
            float x = (float) (getWidth() / 2.0 + (p.longitude - map.target.longitude) / 360 * world);
            float y = (float) (getHeight() / 2.0 + (mercatorY(p.latitude) - mercatorY(map.target.latitude)) * world);
            canvas.drawCircle(x, y, 12 * getResources().getDisplayMetrics().density, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && map.clickListener != null) {
            double world = worldSize();
            double longitude = map.target.longitude + (event.getX() - getWidth() / 2.0) / world * 360;
            double y = mercatorY(map.target.latitude) + (event.getY() - getHeight() / 2.0) / world;
            double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
            map.clickListener.onMapClick(new LatLng(latitude, longitude));
        }
        return true;
    }
}
