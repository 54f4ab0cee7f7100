// Stand-in for Google Maps (not served on Maven Central): the plain map needs no initialising.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    public static void initialize(Context context) {}
}
