// Stand-in for the AChartEngine series renderer: the colour, or the two gradient colours, of one
// pie slice.
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {

    private int mColor = Color.BLUE;
    private boolean mGradientEnabled;
    private int mGradientStartColor;
    private int mGradientStopColor;

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    public void setGradientEnabled(boolean enabled) {
        mGradientEnabled = enabled;
    }

    public boolean isGradientEnabled() {
        return mGradientEnabled;
    }

    // The value marks where the gradient starts in the chart; the plain pie spans each slice.
    public void setGradientStart(double value, int color) {
        mGradientStartColor = color;
    }

    public int getGradientStartColor() {
        return mGradientStartColor;
    }

    public void setGradientStop(double value, int color) {
        mGradientStopColor = color;
    }

    public int getGradientStopColor() {
        return mGradientStopColor;
    }
}
