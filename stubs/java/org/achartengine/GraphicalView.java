// Stand-in for the AChartEngine chart view: draws the series as a plain pie, one slice per value in
// its series renderer's colour (or gradient), with no labels, legend, pan or zoom.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class GraphicalView extends View {

    private final CategorySeries mSeries;
    private final DefaultRenderer mRenderer;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    GraphicalView(Context context, CategorySeries series, DefaultRenderer renderer) {
        super(context);
        mSeries = series;
        mRenderer = renderer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        double total = 0;
        for (int i = 0; i < mSeries.getItemCount(); i++) {
            total += mSeries.getValue(i);
        }
        if (total <= 0 || mRenderer.getSeriesRendererCount() == 0) {
            return;
        }
        float radius = Math.min(getWidth(), getHeight()) * 0.35f * mRenderer.getScale();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float start = -90;
        for (int i = 0; i < mSeries.getItemCount(); i++) {
            float sweep = (float) (mSeries.getValue(i) * 360 / total);
            SimpleSeriesRenderer r = mRenderer.getSeriesRendererAt(i % mRenderer.getSeriesRendererCount());
            if (r.isGradientEnabled()) {
                mPaint.setColor(r.getGradientStartColor());
                mPaint.setShader(new LinearGradient(0, mOval.top, 0, mOval.bottom,
                        r.getGradientStartColor(), r.getGradientStopColor(), Shader.TileMode.CLAMP));
            } else {
                mPaint.setColor(r.getColor());
                mPaint.setShader(null);
            }
            canvas.drawArc(mOval, start, sweep, true, mPaint);
            start += sweep;
        }
    }
}
