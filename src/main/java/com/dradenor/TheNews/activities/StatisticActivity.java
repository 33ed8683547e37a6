package com.dradenor.TheNews.activities;

import android.os.Bundle;

import com.dradenor.TheNews.R;
import com.dradenor.TheNews.fragments.ContentFragment;
import com.dradenor.TheNews.fragments.StatisticActivitiesFragment;
import com.dradenor.TheNews.fragments.StatisticTimeFragment;

/**
 * The statistics screen: reading counts, reading time and sharing habits, one fragment each. It is
 * started without a window animation after MainActivity's exit animation; the back key finishes it,
 * and MainActivity plays the return animation when it resumes.
 */
public class StatisticActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statistic_layout);
        // After a restart the fragment manager has already restored the three fragments.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, new ContentFragment())
                    .add(R.id.container, new StatisticTimeFragment())
                    .add(R.id.realtabcontent, new StatisticActivitiesFragment())
                    .commit();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
