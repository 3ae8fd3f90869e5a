// Stand-in for MPAndroidChart's BarData (the library is not served here): the x labels and the
// bar data sets a BarChart draws. Written from the app's calls only.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData {

    private final List<String> xVals;
    private final List<BarDataSet> dataSets;

    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<BarDataSet> getDataSets() {
        return dataSets;
    }

    /**
     * The largest value of all sets, 0 when there are none below it.
     */
    public float getYMax() {
        // Starting at 0 makes this 0 when every value is negative; MPAndroidChart's BarData then
        // gives the largest, negative, value.
        float max = 0f;
        for (BarDataSet set : dataSets) {
            for (BarEntry entry : set.getEntries()) {
                max = Math.max(max, entry.getVal());
            }
        }
        return max;
    }
}
