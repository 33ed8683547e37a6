// Stand-in for the AChartEngine category series: the values of the pie's slices. The plain pie
// shows no title or labels, so the names are not kept.
package org.achartengine.model;

import java.util.ArrayList;

public class CategorySeries {

    private final ArrayList<Double> mValues = new ArrayList<Double>();

    public CategorySeries(String title) {
    }

    public void add(String category, double value) {
        mValues.add(value);
    }

    public int getItemCount() {
        return mValues.size();
    }

    public double getValue(int index) {
        return mValues.get(index);
    }

    public void clear() {
        mValues.clear();
    }
}
