/*
 * Spinner adapter that fills rows exactly like its base class but centers the text, using
 * R.id.spinner_text as the text view.
 */
package com.solleria.greenhouse.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.entities.CustomSpinnerObject;

import java.util.List;

public class CustomSpinnerAdapterLayoutCenter extends CustomSpinnerAdapter {

    public CustomSpinnerAdapterLayoutCenter(Context context, int textViewResourceId,List<CustomSpinnerObject> objects) {
        super(context, textViewResourceId, R.id.spinner_text, objects);
    }

    @Override
    protected View getCustomSpinnerText(int pos, View cnvtView, ViewGroup prnt) {
        View mySpinner = super.getCustomSpinnerText(pos, cnvtView, prnt);
        TextView item_text = (TextView) mySpinner.findViewById(R.id.spinner_text);
        // Gravity is set on every call, after the base class has written the text, so both
        // recycled and newly inflated rows end up centered.
        item_text.setGravity(Gravity.CENTER);
        return mySpinner;
    }
}
