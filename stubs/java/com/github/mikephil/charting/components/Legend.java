// Stand-in for MPAndroidChart (not served by any registry reachable here):
// whether and how big the data set labels are shown.
package com.github.mikephil.charting.components;

public class Legend {

    private boolean enabled = true;
    private float textSize = 12f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getTextSize() {
        return textSize;
    }
}
