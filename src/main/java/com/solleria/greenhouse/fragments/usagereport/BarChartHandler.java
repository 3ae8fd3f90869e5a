/*
 * Draws a single-series bar chart on a view cast to BarChart. Callers set x-axis labels with
 * setXAxis, then pass entries to setupChartData, which stores them and rebuilds the chart data
 * from the current labels, unit text and color. It then animates and redraws the chart. Labels and
 * unit text are read only when the chart is rebuilt, so they must be set before setupChartData.
 */
package com.solleria.greenhouse.fragments.usagereport;

import android.support.annotation.NonNull;
import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.solleria.greenhouse.interfaces.DataVisualiser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BarChartHandler implements DataVisualiser {
    private List<String> xAxis;
    private List<BarEntry> barEntries = new ArrayList<>();
    private BarChart chart;
    private String unitText = "";
    private int color;

    /**
     * Animation length in milliseconds, used for both the X and Y animation; 2000 unless
     * setAnimTime changes it.
     */
    private int animTime = 2000;

    public BarChartHandler(View chartView, int color) {
        xAxis = new ArrayList<>();
        chart = ((BarChart) chartView);
        this.color = color;
    }

    public void setupChartData(List<Object> barEntries) {
        setObjectList(barEntries);
        setupChart();
    }


    @Override
    public int getAnimTime() {
        return animTime;
    }

    @Override
    public void setAnimTime(int animTime) {
        this.animTime = animTime;
    }

    private void setupChart() {
        // BarData pairs the label list with the entries by each entry's x index, so label i names
        // the entry with index i.
        chart.setData(new BarData(getXAxis(), getDataSet()));
        chart.setDescription(null);
        chart.animateXY(animTime, animTime);
        chart.invalidate();
    }

    public List<String> getXAxis() {
        return xAxis;
    }

    public void setXAxis(List<String> xAxis) {
        this.xAxis = xAxis;
    }

    @NonNull
    private List<BarDataSet> getDataSet() {
        // unitText becomes the data set's label, and every bar gets the one stored color.
        BarDataSet set = new BarDataSet(barEntries, unitText);
        set.setColor(color);
        return new ArrayList<>(Arrays.asList(set));
    }

    public List<Object> getObjectList() {
        return (List<Object>)(List<?>) barEntries;
    }

    public void setObjectList(List<Object> objectList) {
        // Elements must be BarEntry instances; the cast is not checked here, so a wrong element
        // fails only later, when the chart reads the list.
        barEntries = (List<BarEntry>) (List<?>) objectList;
    }

    public String getUnitText() {
        return unitText;
    }

    @Override
    public void setUnitText(String unitText) {
        this.unitText = unitText;
    }
}
