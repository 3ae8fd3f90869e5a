/*
 * Chart data holder with a getter and a setter for the object list, x-axis labels, unit text and
 * animation time, plus setupChartData to load a list.
 */
package com.solleria.greenhouse.interfaces;

import java.util.List;

public interface DataVisualiser {

    int getAnimTime();
    void setupChartData(List<Object> list);
    List<Object> getObjectList();
    List<String> getXAxis();
    String getUnitText();
    void setAnimTime(int animTime);
    void setObjectList(List<Object> objects);
    void setXAxis(List<String> xAxis);
    void setUnitText(String unitText);


}
