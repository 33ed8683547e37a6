/*
 * Shows the app's sharing statistics as a pie chart, plus a percentage label for each of mail,
 * Twitter and Facebook. onCreateView inflates the layout. setupCharts then adds one series value
 * and one gradient renderer per stored category. After that, setTextViews either writes the
 * percentages or, when all counts are zero, replaces the series with a single white placeholder
 * slice. The finished series and renderer go to the chart factory, and the resulting view is added
 * to the chart container.
 */
package com.dradenor.TheNews.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenor.TheNews.R;
import com.dradenor.TheNews.misc.GeneralTools;
import com.dradenor.TheNews.objects.StatisticObject;
import com.dradenor.TheNews.statistics.SharingStatistics;

import java.util.ArrayList;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class StatisticActivitiesFragment extends Fragment {

    private static final String FACEBOOK = "facebook";
    private static final String TWITTER = "twitter";
    private static final String MAIL = "mail";

    private static final int STROKE_WIDTH = 2;

    View activitiesFragmentView;

    /**
     * The series and renderer last as long as the fragment instance, so setupCharts resets them
     * before refilling.
     */
    private CategorySeries mSeries = new CategorySeries("");
    private DefaultRenderer mRenderer = new DefaultRenderer();
    private GraphicalView mChartView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupUI(inflater);
        return activitiesFragmentView;
    }

    private void setupUI(LayoutInflater inflater) {
        activitiesFragmentView = inflater.inflate(R.layout.activities_statistics, null);
        setupCharts();
    }

    private void setupCharts() {
        // Labels, legend, pan and zoom are all off; the numbers appear in the separate percentage
        // TextViews instead.
        mRenderer.setShowLabels(false);
        mRenderer.setShowLegend(false);
        mRenderer.setPanEnabled(false);
        mRenderer.setZoomEnabled(false);
        LinearLayout layout = (LinearLayout) activitiesFragmentView.findViewById(R.id.ll_charts_linearLayout);

        // The series and renderers are fields, so they are cleared and filled from the current
        // counts. Another onCreateView on the same instance therefore neither adds the categories
        // twice nor keeps an earlier "none" slice.
        mSeries.clear();
        mRenderer.removeAllRenderers();
        setSeries();

        setTextViews();

        mRenderer.setScale(1.3f);
        mRenderer.setStrokeWidth(GeneralTools.dipToPx(STROKE_WIDTH, getActivity()));

        mChartView = ChartFactory.getPieChartView(getActivity(), mSeries, mRenderer);
        layout.addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));

    }

    private void setSeries() {

        ArrayList<StatisticObject> statistics = SharingStatistics.getAllSharedStatistic(getActivity());
        // Each category adds a value and a renderer in the same order, so the chart pairs slice i
        // with renderer i.
        for (StatisticObject statisticCategory : statistics) {
            mSeries.add(statisticCategory.getStatisticName(), statisticCategory.getCount());
            SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
            renderer.setGradientEnabled(true);
            renderer.setGradientStart(0, startColorPicker(statisticCategory.getStatisticName()));
            renderer.setGradientStop(0, endColorPicker(statisticCategory.getStatisticName()));
            mRenderer.addSeriesRenderer(renderer);
        }
    }

    /**
     * Any name other than twitter or facebook, mail included, gets the last colour. endColorPicker
     * uses the same three-way split for the other end of the gradient.
     */
    private int startColorPicker(String categoryName) {
        int colorStart;
        if (categoryName.equals(TWITTER)) {
            colorStart = 0xFF58C2FF;
        } else if (categoryName.equals(FACEBOOK)) {
            colorStart = 0xFF548AE7;
        } else {
            colorStart = 0xFFFBD672;
        }
        return colorStart;
    }

    private int endColorPicker(String categoryName) {
        int colorEnd;
        if (categoryName.equals(TWITTER)) {
            colorEnd = 0xFF279ADB;
        } else if (categoryName.equals(FACEBOOK)) {
            colorEnd = 0xFF3C5B9B;
        } else {
            colorEnd = 0xFFFBB13C;
        }
        return colorEnd;
    }

    private void setTextViews() {

        ArrayList<StatisticObject> statistics = SharingStatistics.getAllSharedStatistic(getActivity());
        int totalCounts = 0;
        for (StatisticObject statisticCategory : statistics) {
            totalCounts += statisticCategory.getCount();
        }
        // A zero total would make the percentage division fail, so in that case the labels keep
        // their layout text. The chart instead shows one "none" slice of value 1, drawn white, so
        // a full circle still appears.
        if (totalCounts != 0) {
            setTextViewsFormStatistics(statistics, totalCounts);
        } else {
            mSeries.clear();
            mRenderer.removeAllRenderers();
            mSeries.add("none",1);
            SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
            renderer.setColor(Color.WHITE);
            mRenderer.addSeriesRenderer(renderer);
        }
    }

    /**
     * Percentages use integer division, so they are rounded down. Categories with any other name
     * are ignored.
     */
    private void setTextViewsFormStatistics(ArrayList<StatisticObject> statistics, int totalCount) {
        TextView mailProcents;
        TextView twitterProcents;
        TextView facebookProcents;
        int mailP = 0;
        int twitterP = 0;
        int facebookP = 0;

        mailProcents = (TextView) activitiesFragmentView.findViewById(R.id.tv_email_procents);
        twitterProcents = (TextView) activitiesFragmentView.findViewById(R.id.tv_twitter_procents);
        facebookProcents = (TextView) activitiesFragmentView.findViewById(R.id.tv_facebook_procents);

        for (StatisticObject statisticCategory : statistics) {
            if (statisticCategory.getStatisticName().equals(MAIL)) {
                mailP = (statisticCategory.getCount() * 100) / totalCount;
            } else if (statisticCategory.getStatisticName().equals(TWITTER)) {
                twitterP = (statisticCategory.getCount() * 100) / totalCount;
            } else if (statisticCategory.getStatisticName().equals(FACEBOOK)) {
                facebookP = (statisticCategory.getCount() * 100) / totalCount;
            }
        }
        // Rounding down can leave the sum below 100. The missing points go one at a time to the
        // first nonzero value among mail, twitter and facebook, in that order, or to facebook if
        // all are zero. Example: counts of 1, 1 and 1 give 33 each, a sum of 99, so mail becomes
        // 34.
        while (mailP + twitterP + facebookP != 100) {
            if (mailP != 0) {
                mailP++;
            } else if (twitterP != 0) {
                twitterP++;
            } else {
                facebookP++;
            }
        }

        mailProcents.setText(String.format("%d%%", mailP));
        twitterProcents.setText(String.format("%d%%", twitterP));
        facebookProcents.setText(String.format("%d%%", facebookP));

    }


}
