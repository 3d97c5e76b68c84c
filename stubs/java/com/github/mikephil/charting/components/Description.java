// Stand-in for MPAndroidChart (not served by any registry reachable here):
// the text a chart shows in its corner.
package com.github.mikephil.charting.components;

public class Description {

    private String text;
    private float textSize = 12f;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getTextSize() {
        return textSize;
    }
}
