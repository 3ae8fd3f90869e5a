/*
 * Spinner adapter that shows each CustomSpinnerObject's text in the spinner_item layout. The
 * closed spinner and the dropdown rows both go through getCustomSpinnerText, which reuses the
 * recycled view or inflates a new one and then writes the item's text into it. Subclasses override
 * that one method to change how every row looks.
 */
package com.solleria.greenhouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.entities.CustomSpinnerObject;

import java.util.List;

public class CustomSpinnerAdapter extends ArrayAdapter<CustomSpinnerObject> {

    Context context;
    List<CustomSpinnerObject> spinnerObjects;

    public CustomSpinnerAdapter(Context context, int textViewResourceId, int spinner_text, List<CustomSpinnerObject> objects) {
        // The text-view id is handed to ArrayAdapter. The list is also kept here, because
        // getCustomSpinnerText reads the text from it directly.
        super(context, textViewResourceId, spinner_text, objects);
        this.context = context;
        this.spinnerObjects = objects;
    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        return getCustomSpinnerText(position, cnvtView, prnt);
    }

    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        // Only the closed spinner clamps the position: any position at or past the list end shows
        // item 0. For example, position 3 with three items shows the first item's text. Dropdown
        // rows get no such clamp.
        return getCustomSpinnerText(pos >= spinnerObjects.size() ? 0 : pos, cnvtView, prnt);
    }

    protected View getCustomSpinnerText(int pos, View cnvtView, ViewGroup prnt) {

        View mySpinner = getActualViewIfViewNull(cnvtView, prnt);
        TextView item_text = (TextView) mySpinner.findViewById(R.id.spinner_text);

        item_text.setText(spinnerObjects.get(pos).getText());

        return mySpinner;
    }

    /**
     * Returns the recycled view when there is one. Otherwise it inflates spinner_item against the
     * parent without attaching it, because the spinner adds the returned view itself.
     */
    private View getActualViewIfViewNull(View cnvtView, ViewGroup prnt) {
        View mySpinner = cnvtView;
        if (mySpinner == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mySpinner = inflater.inflate(R.layout.spinner_item, prnt, false);
        }
        return mySpinner;
    }
}
