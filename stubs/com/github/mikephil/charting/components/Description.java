// Stand-in for MPAndroidChart's Description (not served here): the charts here draw no description, so its text is not kept.
package com.github.mikephil.charting.components;

public class Description {
    public void setText(String text) {}
}
