/*
 * Builds and shows a toast whose view is made in code: a padded, dark vertical box holding a bold
 * white title above white message text. Each showToast call builds a fresh layout and sets it as
 * this toast's view.
 */
package com.solleria.greenhouse.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toast with a two-line view, a bold title over a message; the view is built in code.
 * The static makeText is Toast's own.
 */
public class CustomToast extends Toast {
    private final Context context;

    /**
     * The context is kept so that showToast can read display metrics and create its views.
     */
    public CustomToast(Context context) {
        super(context);
        this.context = context;
    }

    public void showToast(String title, String message, int duration) {
        // 12 dp is converted to pixels with the screen density, so a density of 2.0 gives 24 px on
        // each side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        // Black in ARGB with alpha 0xCC, so it is partly see-through.
        layout.setBackgroundColor(0xCC000000);

        TextView titleView = new TextView(context);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(0xFFFFFFFF);
        titleView.setText(title);
        layout.addView(titleView);

        TextView messageView = new TextView(context);
        messageView.setTextColor(0xFFFFFFFF);
        messageView.setText(message);
        layout.addView(messageView);

        // Replaces the toast's default view with the layout built above.
        setView(layout);
        setDuration(duration);
        show();
    }
}
