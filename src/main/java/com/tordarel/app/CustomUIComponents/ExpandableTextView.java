/*
 * Grows a text view from its XML maxLines height to the height of all its lines and back, by
 * animating its layout height one frame at a time. expand must run after the view has been laid
 * out inside a parent, because it reads the current width and height and writes to the layout
 * params. collapse goes back to the height recorded by the last expand. The expanded flag only
 * changes when an animation ends, and both directions then hand the height back to WRAP_CONTENT,
 * so later text changes resize the view normally.
 */
package com.tordarel.app.CustomUIComponents;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that animates between its XML maxLines and its full height.
 */
public class ExpandableTextView extends AppCompatTextView {

    /**
     * Read in the constructor after super has applied the XML attributes, and restored when a
     * collapse finishes.
     */
    private final int collapsedLines;
    private long animationDuration = 750;
    private TimeInterpolator expandInterpolator = new AccelerateDecelerateInterpolator();
    private TimeInterpolator collapseInterpolator = new AccelerateDecelerateInterpolator();
    private boolean expanded = false;
    private int collapsedHeight;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // the maxLines given in XML is the collapsed size
        collapsedLines = getMaxLines();
    }

    public void setAnimationDuration(long duration) {
        animationDuration = duration;
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        expandInterpolator = interpolator;
        collapseInterpolator = interpolator;
    }

    public void setExpandInterpolator(TimeInterpolator interpolator) {
        expandInterpolator = interpolator;
    }

    public void setCollapseInterpolator(TimeInterpolator interpolator) {
        collapseInterpolator = interpolator;
    }

    public void expand() {
        if (expanded) {
            return;
        }
        // Remembered so that collapse returns to exactly this height.
        collapsedHeight = getHeight();
        // measure the height with every line shown
        setMaxLines(Integer.MAX_VALUE);
        // An exact width keeps the same line wrapping, and an unspecified height lets the text
        // report its full size, e.g. a view collapsed to 3 lines at 150 px may measure 400 px, and
        // the animation then runs from 150 to 400.
        measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        animateHeight(collapsedHeight, getMeasuredHeight(), expandInterpolator, true);
    }

    public void collapse() {
        if (!expanded) {
            return;
        }
        animateHeight(getHeight(), collapsedHeight, collapseInterpolator, false);
    }

    private void animateHeight(int from, int to, TimeInterpolator interpolator, final boolean expanding) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame pins the height to the animated value, and requestLayout makes the
                // parent apply it.
                getLayoutParams().height = (int) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // maxLines is restored only after the view has shrunk, so the extra lines stay
                // drawn, clipped by the height, during the animation instead of vanishing at its
                // start.
                if (!expanding) {
                    setMaxLines(collapsedLines);
                }
                getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                requestLayout();
                expanded = expanding;
            }
        });
        animator.setInterpolator(interpolator);
        animator.setDuration(animationDuration);
        animator.start();
    }
}
