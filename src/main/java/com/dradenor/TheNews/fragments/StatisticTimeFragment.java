/*
 * Shows reading-time statistics: time spent this week, the longest session, and the most articles
 * read in one session. setupUI inflates the layout, applies a thin Roboto typeface from assets to
 * the three value fields, and fills them. The two durations are read in milliseconds, formatted as
 * HH:MM:SS, and then coloured so the minutes and seconds stand out from the hours.
 */
package com.dradenor.TheNews.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradenor.TheNews.R;
import com.dradenor.TheNews.statistics.ArticlesStatistics;
import com.dradenor.TheNews.statistics.SessionChecker;

import java.util.concurrent.TimeUnit;

public class StatisticTimeFragment extends Fragment {

    View timeFragmentView;

    private TextView tvSpendThisWeekTime;
    private TextView tvLongestSessionTime;
    private TextView tvReadInASessionValue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupUI(inflater);
        return timeFragmentView;
    }

    private void setupUI(LayoutInflater inflater) {
        timeFragmentView = inflater.inflate(R.layout.time_statistics, null, false);
        tvSpendThisWeekTime = (TextView) timeFragmentView.
                findViewById(R.id.tv_spent_this_week_value);
        tvLongestSessionTime = (TextView) timeFragmentView.
                findViewById(R.id.tv_today_longest_session_time_value);
        tvReadInASessionValue = (TextView) timeFragmentView.
                findViewById(R.id.tv_read_in_a_session_value);
        // The font file must exist under assets/fonts or createFromAsset throws; it is loaded
        // again on each view creation.
        Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Thin.ttf");
        tvSpendThisWeekTime.setTypeface(face);
        tvLongestSessionTime.setTypeface(face);
        tvReadInASessionValue.setTypeface(face);
        setSpendTimes();
        // The per-session article count is shown as a plain number, without the time colouring.
        tvReadInASessionValue.setText(String.valueOf(ArticlesStatistics.getMaxSessionCounts(getActivity())));

    }

    private void setSpendTimes() {

        long milliSec = SessionChecker.getSpendThisWeekTime(getActivity());
        String spendThisWeekTime = converMilliSecToHours(milliSec);
        tvSpendThisWeekTime.setText(setTimeSpanColor(spendThisWeekTime));

        milliSec = SessionChecker.getMaxSessionTime(getActivity());
        String maxSessionTime = converMilliSecToHours(milliSec);
        tvLongestSessionTime.setText(setTimeSpanColor(maxSessionTime));

    }

    /**
     * Formats a duration as hours, minutes within the hour and seconds within the minute, by
     * subtracting the whole larger units. Example: 3,725,000 ms is 1 hour; 62 minutes minus 60
     * gives 2; 3725 seconds minus 3720 gives 5; the result is "01:02:05". Hours do not wrap at 24,
     * so that field can exceed two digits.
     */
    private String converMilliSecToHours(long millis) {

        String hms = String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
        return hms;
    }

    /**
     * The offsets assume the "HH:MM:SS" shape from converMilliSecToHours with a two-digit hour
     * field. Characters 3 to 6 cover the minutes and the colon after them, 6 to 8 cover the
     * seconds, and the hours keep the default text colour.
     */
    private Spannable setTimeSpanColor(String inputString) {

        final Spannable WordtoSpan = new SpannableString(inputString);
        final int startSpanMinutes = 3;
        final int endSpanMinutes = 6;
        final int startSpanSeconds = 6;
        final int endSpanSeconds = 8;

        WordtoSpan.setSpan(new ForegroundColorSpan(0xFF0091B9), startSpanMinutes, endSpanMinutes, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        WordtoSpan.setSpan(new ForegroundColorSpan(0xFFB2B2B2), startSpanSeconds, endSpanSeconds, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return WordtoSpan;
    }

}
