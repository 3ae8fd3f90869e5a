/*
 * Picks a chart by int type, passes plot data in a Bundle, and sets up a range seek bar.
 */
package com.solleria.greenhouse.interfaces;

import android.os.Bundle;

public interface DataVisualiserContainer {

    void setupChart(int typeOfChart);
    void setDataObjectsForPlot(Bundle bundle);
    void setupRangeSeekBar();

}
