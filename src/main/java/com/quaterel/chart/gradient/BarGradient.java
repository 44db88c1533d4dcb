/*
 * Holds a start and a stop color, as packed color ints, for a bar gradient. It also supplies four
 * shared presets that pair a dark and a light shade of red, orange, green and blue. Each preset
 * starts at the dark shade and stops at the light one. The getters and setters read and change the
 * pair in place.
 */
package com.quaterel.chart.gradient;

import android.graphics.Color;

public class BarGradient {
    private int colorStart;
    private int colorStop;

    /**
     * Neither color is checked. Any int is accepted, including one with a partial alpha.
     */
    public BarGradient(int colorStart, int colorStop) {
        this.colorStart = colorStart;
        this.colorStop = colorStop;
    }

    public int getColorStart() {
        return colorStart;
    }

    public void setColorStart(int colorStart) {
        this.colorStart = colorStart;
    }

    public int getColorStop() {
        return colorStop;
    }

    public void setColorStop(int colorStop) {
        this.colorStop = colorStop;
    }
    
    // red
    public static final int LIGHT_RED = Color.rgb(253, 81, 81);
    public static final int DARK_RED = Color.rgb(176, 3, 3);

    // orange
    private static final int LIGHT_ORANGE = Color.rgb(253, 182, 81);
    /**
     * The orange shades are private, so other code can reach them only through ORANGE_GRADIENT.
     */
    private static final int DARK_ORANGE = Color.rgb(206, 136, 11);

    // green
    public static final int LIGHT_GREEN = Color.rgb(81, 253, 100);
    public static final int DARK_GREEN = Color.rgb(14, 176, 3);

    // blue
    public static final int LIGHT_BLUE = Color.rgb(25, 191, 247);
    public static final int DARK_BLUE = Color.rgb(7, 141, 206);
    
    /**
     * Color gradients of the bars. The gradient starts from dark color up to light color
     */
    public static final BarGradient RED_GRADIENT = new BarGradient(DARK_RED, LIGHT_RED);
    /**
     * These presets are shared, mutable instances. Calling setColorStart or setColorStop on one
     * changes it for every caller that reads that constant.
     */
    public static final BarGradient ORANGE_GRADIENT = new BarGradient(DARK_ORANGE, LIGHT_ORANGE);
    public static final BarGradient GREEN_GRADIENT = new BarGradient(DARK_GREEN, LIGHT_GREEN);
    public static final BarGradient BLUE_GRADIENT = new BarGradient(DARK_BLUE, LIGHT_BLUE);
    
}
