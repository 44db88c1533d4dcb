/*
 * Describes a line as several strokes, using two parallel arrays that pair each color with a
 * stroke width. A caller walks the index from 0 to getColorsCount() - 1 and reads both
 * getColorAtIndex and getWidthAtIndex at the same index. The presets list a wide, translucent
 * color first and a narrow, opaque one second; for example, widths 6 and then 2.
 */
package com.quaterel.chart.gradient;

import android.graphics.Color;

public class LineGradient {
    private final int[] colors;
    private final int[] widths;

    public LineGradient(int[] colors, int[] widths) {
        // Equal lengths guarantee that any index valid for colors is also valid for widths. A null
        // array throws NullPointerException here when its length is read.
        if (colors.length != widths.length) {
            throw new IllegalArgumentException("The colors and widhts must have same size.");
        }

        // The arrays are kept as passed, not copied, so later changes the caller makes to them
        // show through this object.
        this.colors = colors;
        this.widths = widths;
    }

    /**
     * An index outside 0 to getColorsCount() - 1 throws ArrayIndexOutOfBoundsException.
     */
    public int getColorAtIndex(int index) {
        return colors[index];
    }

    public int getWidthAtIndex(int index) {
        return widths[index];
    }
    
    public int getColorsCount() {
        return colors.length;
    }
    
    public static final int LIGHT_BLUE = Color.rgb(66, 205, 228);
    /**
     * This is the same RGB as LIGHT_BLUE, with alpha 35 out of 255.
     */
    public static final int LIGHT_BLUE_SHADOW = Color.argb(35, 66, 205, 228);
    public static final int LIGHT_GREEN = Color.rgb(200, 238, 0);
    /**
     * Unlike the blue shadow, this uses different RGB values from LIGHT_GREEN, not just a lower
     * alpha.
     */
    public static final int LIGHT_GREEN_SHADOW = Color.argb(40, 150, 180, 0);
    
    // Blue gradients of the line chart
    public static final LineGradient LIGHT_BLUE_SPEED_GRADIENT = new LineGradient(
            new int[]{LIGHT_BLUE_SHADOW, LIGHT_BLUE},
            new int[]{6, 2});
    
    public static final LineGradient WHITE_SPEED_GRADIENT = new LineGradient(
            new int[]{Color.argb(50, 255, 255, 255), Color.WHITE},
            new int[]{6, 2});
    
    // Green gradients of the line chart
    public static final LineGradient LIGHT_GREEN_SPEED_GRADIENT = new LineGradient(
            new int[]{LIGHT_GREEN_SHADOW, LIGHT_GREEN},
            new int[]{6, 2});
    
    // Orange gradients of the line chart
    public static final LineGradient LIGHT_ORANGE_SPEED_GRADIENT = new LineGradient(
            new int[]{Color.argb(40, 193, 76, 0), Color.rgb(234, 93, 1)},
            new int[]{6, 2});
    
    // Recommendation gradients
    public static final LineGradient PINK_RECOMMENDATION_GRADIENT = new LineGradient(
            new int[]{Color.argb(90, 186, 186, 186), Color.rgb(160, 160, 160)},
            new int[]{12, 3});
    
    public static final LineGradient GREEN_RECOMENDATION_GRADIENT = new LineGradient(
            new int[]{Color.argb(100, 31, 195, 28), Color.rgb(31, 195, 28)},
            new int[]{5, 2});

}
