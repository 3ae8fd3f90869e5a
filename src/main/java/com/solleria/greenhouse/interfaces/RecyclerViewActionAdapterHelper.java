/*
 * Adapter helper that sets or deletes the object at a position, sets a title and a data list, and
 * builds delete and edit click listeners.
 */
package com.solleria.greenhouse.interfaces;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

public interface RecyclerViewActionAdapterHelper {

    void setObject(int position);

    void deleteObject(int position);

    View.OnClickListener getDeleteOnclickListener(int position);

    View.OnClickListener getEditOnclickListener(EditText editText, int apiCallCount);

    void setTitle(TextView title);

    void setData(List<?> data);
}
