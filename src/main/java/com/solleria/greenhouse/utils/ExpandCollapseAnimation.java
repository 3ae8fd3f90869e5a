package com.solleria.greenhouse.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows (type 0) or shrinks (type 1) a view's height between 0 and its full height; an expanded
 * view is made VISIBLE at the start, a collapsed one GONE at the end. The view's own layout
 * height (e.g. wrap_content) is put back when the animation ends.
 */
public class ExpandCollapseAnimation extends Animation {
    private static final int TYPE_EXPAND = 0;

    private final View animatedView;
    private final int type;
    private final int fullHeight;
    private final int layoutHeight;

    public ExpandCollapseAnimation(View view, int duration, int type) {
        setDuration(duration);
        this.animatedView = view;
        this.type = type;
        // Kept so the end of the animation puts back the height spec, e.g. wrap_content (-2), and
        // not the measured pixel height.
        this.layoutHeight = view.getLayoutParams().height;

        int height = view.getMeasuredHeight();
        // A collapse uses the current measured height. An expansion, or a view not yet laid out,
        // is measured here.
        if (type == TYPE_EXPAND || height == 0) {
            View parent = (View) view.getParent();
            // Measured at the parent's width when known, so wrapped text gets its real height;
            // otherwise the width is unconstrained.
            int widthSpec = (parent != null && parent.getWidth() > 0)
                    ? View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height = view.getMeasuredHeight();
        }
        this.fullHeight = height;

        if (type == TYPE_EXPAND) {
            // Starts from (almost) nothing; a zero-height view would not be drawn or animated.
            view.getLayoutParams().height = 1;
            view.setVisibility(View.VISIBLE);
            view.requestLayout();
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams layoutParams = animatedView.getLayoutParams();
        if (interpolatedTime < 1.0f) {
            // E.g. fullHeight 200 at time 0.25 gives grown 50: height 50 when expanding, 150 when
            // collapsing. It stays at 1 or more until the end.
            int grown = (int) (fullHeight * interpolatedTime);
            layoutParams.height = type == TYPE_EXPAND ? Math.max(grown, 1) : Math.max(fullHeight - grown, 1);
        } else {
            layoutParams.height = layoutHeight;
            if (type != TYPE_EXPAND) {
                animatedView.setVisibility(View.GONE);
            }
        }
        animatedView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
