// Stand-in for MPAndroidChart's ViewPortHandler (not served here): only the type a value formatter names; the charts pass null.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
