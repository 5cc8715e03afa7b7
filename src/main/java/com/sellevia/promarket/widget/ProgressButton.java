/*
 * Draws a rounded progress fill behind a button's text and ignores further progress once the
 * maximum has been drawn. Attributes set the inset, corner radius, colors and progress range.
 * normalDrawable is the background until the first setProgress swaps in progressDrawable. Each
 * onDraw paints fillDrawable over progress's share of the width, marks completed when progress
 * equals maxProgress, and then lets the superclass draw the text on top.
 */
package com.sellevia.promarket.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.sellevia.promarket.R;

public class ProgressButton extends AppCompatButton {
    public GradientDrawable progressDrawable;
    public GradientDrawable normalDrawable;
    public GradientDrawable fillDrawable;

    public float cornerRadius = 0;
    public float borderWidth = 0;

    public int maxProgress = 100;
    public int minProgress = 0;
    public int progress;
    public boolean completed;

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public final void initAttributes(Context context, AttributeSet attrs) {
        progressDrawable = new GradientDrawable();
        fillDrawable = new GradientDrawable();
        normalDrawable = new GradientDrawable();

        // These are the fallbacks for missing attributes; the disabled and progress defaults both
        // use colorGray.
        int defaultDisableColor = getResources().getColor(R.color.colorGray, null);
        int defaultCompleteColor = getResources().getColor(R.color.colorGreen, null);
        int defaultProgressColor = getResources().getColor(R.color.colorGray, null);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ProgressButton);

        // The finally block recycles the TypedArray even if reading an attribute throws.
        try {
            borderWidth = attributes.getDimension(R.styleable.ProgressButton_pb_stroke_width, borderWidth);
            cornerRadius = attributes.getDimension(R.styleable.ProgressButton_pb_corner_radius, cornerRadius);

            int disableColor = attributes.getColor(R.styleable.ProgressButton_pb_color_disabled, defaultDisableColor);
            normalDrawable.setColor(disableColor);

            int progressColor = attributes.getColor(R.styleable.ProgressButton_pb_progress_color, defaultProgressColor);
            progressDrawable.setColor(progressColor);

            int completeColor = attributes.getColor(R.styleable.ProgressButton_pb_progress_complete_color, defaultCompleteColor);
            fillDrawable.setColor(completeColor);

            progress = attributes.getInteger(R.styleable.ProgressButton_pb_progress, progress);
            minProgress = attributes.getInteger(R.styleable.ProgressButton_pb_min_progress, minProgress);
            maxProgress = attributes.getInteger(R.styleable.ProgressButton_pb_max_progress, maxProgress);
        }
        finally {
            attributes.recycle();
        }

        normalDrawable.setCornerRadius(cornerRadius);

        progressDrawable.setCornerRadius(cornerRadius);

        // The fill's radius is reduced by borderWidth because its bounds are inset by that amount,
        // which keeps its curve concentric with the background's.
        fillDrawable.setCornerRadius(cornerRadius - borderWidth);
        
        setBackgroundDrawable(normalDrawable);
        
        completed = false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Only progress in (minProgress, maxProgress] draws a fill, also after completion. Once
        // completed is set, nothing here clears it.
        if (progress > minProgress && progress <= maxProgress) {
            // The fill covers progress's share of the range; with minProgress 10, width 300,
            // progress 60 and max 110 it gives 150.
            float fillRight = getMeasuredWidth() * ((float) (progress - minProgress) / (maxProgress - minProgress));
            // Widens short fills to two corner radii so that both rounded ends fit: a radius of 10
            // and a computed width of 5 become 20.
            fillRight = fillRight < cornerRadius * 2 ? cornerRadius * 2 : fillRight;

            // Insets the fill by borderWidth on the top, left and bottom; its right edge sits at
            // fillRight minus borderWidth.
            fillDrawable.setBounds((int)borderWidth, (int)borderWidth, (int)(fillRight - borderWidth), getMeasuredHeight() - (int)borderWidth);
            fillDrawable.draw(canvas);

            if (progress == maxProgress) {
                completed = true;
            }
        }

        // Called after the fill so that the button text is drawn on top of it.
        super.onDraw(canvas);
    }

    public void setMaxProgress(int maxProgress) {
        // Neither range setter invalidates. When min equals max, the range check in onDraw rejects
        // every progress value, so no fill is drawn and the division never meets zero.
        this.maxProgress = maxProgress;
    }

    public void setMinProgress(int minProgress) {
        this.minProgress = minProgress;
    }

    public void setProgress(int progress) {
        // Calls are ignored once onDraw has drawn progress equal to maxProgress. The first
        // accepted call replaces the background with progressDrawable.
        if (!completed) {
            this.progress = progress;

            setBackgroundDrawable(progressDrawable);
            invalidate();
        }
    }
}
