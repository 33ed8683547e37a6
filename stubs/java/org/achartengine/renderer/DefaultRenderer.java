// Stand-in for the AChartEngine chart renderer settings: holds the series renderers and the scale
// the plain pie uses; labels, legend, pan, zoom and stroke are not drawn by the stand-in.
package org.achartengine.renderer;

import java.util.ArrayList;

public class DefaultRenderer {

    private final ArrayList<SimpleSeriesRenderer> mRenderers = new ArrayList<SimpleSeriesRenderer>();
    private float mScale = 1;

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        mRenderers.add(renderer);
    }

    public void removeAllRenderers() {
        mRenderers.clear();
    }

    public int getSeriesRendererCount() {
        return mRenderers.size();
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return mRenderers.get(index);
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    public float getScale() {
        return mScale;
    }

    public void setShowLabels(boolean showLabels) {
    }

    public void setShowLegend(boolean showLegend) {
    }

    public void setPanEnabled(boolean enabled) {
    }

    public void setZoomEnabled(boolean enabled) {
    }

    public void setStrokeWidth(float width) {
    }
}
