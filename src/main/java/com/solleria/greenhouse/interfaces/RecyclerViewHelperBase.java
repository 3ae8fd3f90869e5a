package com.solleria.greenhouse.interfaces;

import android.widget.TextView;

import java.util.List;

/**
 * RecyclerViewHelperBase
 *
 * Interfaces that help set, remove and set title of the views
 * in a RecyclerViewAdapter.
 *
 * Can be used for those RecyclerViewAdapter's that
 * delete views dynamically.
 * */
public interface RecyclerViewHelperBase {

    /**
     * Positions index the list given to setData.
     */
    void setObject(int position);

    void deleteObject(int position);

    void setTitle(TextView title);

    void setData(List<?> data);
}
