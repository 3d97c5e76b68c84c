// Stand-in for MPAndroidChart (not served by any registry reachable here): a ready-made colour list.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    public static final int[] COLORFUL_COLORS = {
            Color.rgb(220, 60, 60), Color.rgb(240, 160, 40), Color.rgb(230, 210, 60),
            Color.rgb(60, 170, 90), Color.rgb(60, 120, 210)
    };
}
