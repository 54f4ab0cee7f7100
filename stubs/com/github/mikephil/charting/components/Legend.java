// Stand-in for MPAndroidChart's Legend (not served here): when enabled a pie chart lists its slices' colours and labels in its middle.
package com.github.mikephil.charting.components;

public class Legend {
    public enum LegendForm { CIRCLE }
    public enum LegendHorizontalAlignment { CENTER }
    public enum LegendVerticalAlignment { CENTER }
    public enum LegendOrientation { VERTICAL }
    public enum LegendDirection { LEFT_TO_RIGHT }

    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) { mEnabled = enabled; }

    public boolean isEnabled() { return mEnabled; }

    // Looks only: the legend is always a centred column of circles and labels.
    public void setWordWrapEnabled(boolean enabled) {}

    public void setForm(LegendForm form) {}

    public void setFormToTextSpace(float space) {}

    public void setHorizontalAlignment(LegendHorizontalAlignment align) {}

    public void setVerticalAlignment(LegendVerticalAlignment align) {}

    public void setOrientation(LegendOrientation orientation) {}

    public void setDrawInside(boolean inside) {}

    public void setDirection(LegendDirection direction) {}

    public void setYOffset(float offset) {}
}
