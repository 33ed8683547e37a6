/*
 * A pull-to-refresh header view inflated from a layout with a logo, a loading label and a state
 * text. Callers drive it through its state methods: pullToRefresh shows only the state text,
 * releaseToRefresh swaps that text's label, refreshing shows the logo and loading label and starts
 * a pulse loop on h2, and reset stops the loop. The pulse is a Runnable that reposts itself every
 * 100 ms and fades the logo and the loading text's alpha. releaseToRefresh, refreshing and reset
 * each call clearAnim to restore full opacity and unqueue the runnable.
 */
package com.dradenor.TheNews.npullToReferesh;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenor.TheNews.R;

public class LoadingLayout extends FrameLayout {
    static final int DEFAULT_ROTATION_ANIMATION_DURATION = 150;

    private String pullLabel;

    private String releaseLabel;

    private String refreshingLabel;

    private final ImageView imageLogo;

    private final TextView headerText;

    private final TextView textIsLoading;
    /**
     * Handler bound to the looper of the thread that creates the view, so the pulse runs on that
     * thread.
     */
    Handler h2 = new Handler();
    /**
     * Alternates 8 fading-down steps with 8 fading-up steps, so one full pulse takes 1.6 s.
     * step and flag persist across stop and restart, so a restart resumes mid-pulse.
     */
    Runnable run = new Runnable() {
        private int iterCount = 8;
        private int step = 0;
        private boolean flag = false;

        private void setIterationDown(int iterCount, int step) {
            // Fading down over steps 0 to 7 of 8: logo alpha goes 255, 239, ... 143 and text alpha
            // 128 down to 72; for example, step 4 gives 191 and 96.
            int alpha = 255 - (int) (128 * ((double) step / (double) iterCount));
            int color = 128 - (int) (64 * ((double) step / (double) iterCount));

            // Shifting into the top byte gives an ARGB value with black RGB, so only the text's
            // opacity changes; 128 << 24 wraps to a negative int, which is still the valid color
            // 0x80000000.
            color = color << 24;
            textIsLoading.setTextColor(color);
            imageLogo.setAlpha(alpha);
        }

        private void setIterationUp(int iterCount, int step) {
            // Fading up starts at step 0 with logo alpha 128 and text alpha 64 and reaches 240 and
            // 120 at step 7, so it stops short of the starting 255 and 128.
            int alpha = (int) ((128 * ((double) step / (double) iterCount)) + 128);
            int color = (int) ((64 * ((double) step / (double) iterCount)) + 64);
            color = color << 24;
            textIsLoading.setTextColor(color);
            imageLogo.setAlpha(alpha);
        }

        @Override
        public void run() {
            // The check runs before drawing, so the setters only ever see steps 0 to iterCount -
            // 1; when step reaches 8 it restarts at 0 and the direction flips.
            if (iterCount == step) {
                step = 0;
                flag = !flag;
            }

            if (!flag) {
                setIterationDown(iterCount, step++);
            } else {
                setIterationUp(iterCount, step++);
            }
            // The runnable reposts itself, so the loop ends only when a caller removes run from
            // h2.
            h2.postDelayed(this, 100);
        }
    };

    public LoadingLayout(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout to this view and returns this, so header
        // is the LoadingLayout itself.
        FrameLayout header = (FrameLayout) inflater.inflate(R.layout.headline_ptr_layout, this);

        imageLogo = (ImageView) header.findViewById(R.id.headlinePtr_iv_logo);
        textIsLoading = (TextView) header.findViewById(R.id.headlinePtr_tv_isLoading);
        headerText = (TextView) header.findViewById(R.id.headlinePtr_tv_pull_state);
        pullLabel = context.getResources().getString(R.string.pull_to_refresh_pull_label);
        releaseLabel = context.getResources().getString(R.string.pull_to_refresh_release_label);
    }

    public void hideAllViews() {
        textIsLoading.setVisibility(View.GONE);
        imageLogo.setVisibility(View.GONE);
        headerText.setVisibility(View.GONE);
    }

    public void showPullView() {
        textIsLoading.setVisibility(View.VISIBLE);
        imageLogo.setVisibility(View.VISIBLE);
        headerText.setVisibility(View.GONE);
    }

    public void reset() {

        clearAnim();
        h2.removeCallbacks(run);
    }

    public void releaseToRefresh() {
        headerText.setText(releaseLabel);
        clearAnim();
        h2.removeCallbacks(run);
    }

    public void setPullLabel(String pullLabel) {
        this.pullLabel = pullLabel;
    }

    public void refreshing() {
        showPullView();
        clearAnim();

        // Removing first keeps at most one copy of run queued; a second post would make two copies
        // interleave and advance step twice as fast.
        h2.removeCallbacks(run);
        h2.postDelayed(run, 0);
    }

    public void setRefreshingLabel(String refreshingLabel) {
        this.refreshingLabel = refreshingLabel;
    }

    public void setReleaseLabel(String releaseLabel) {
        this.releaseLabel = releaseLabel;
    }

    public void pullToRefresh() {
        headerText.setText(pullLabel);
        headerText.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps their space in the layout while they are hidden.
        textIsLoading.setVisibility(View.INVISIBLE);
        imageLogo.setVisibility(View.INVISIBLE);
    }

    public void setTextColor(int color) {
    }

    public void onPull(float scaleOfLayout) {
    }

    public final void setHeight(int height) {
        // Requires layout params already set, which happens once the view is added to a parent;
        // before that getLayoutParams returns null.
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = height;
        requestLayout();
    }

    public final void setWidth(int width) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = width;
        requestLayout();
    }

    private void clearAnim() {
        // Restores the look of step 0 of the down phase: text alpha 128 and a fully opaque logo.
        textIsLoading.setTextColor(0x80000000);
        imageLogo.setAlpha(255);
        h2.removeCallbacks(run);
    }
}
