/*
 * Draws a pill-shaped view in one of two modes chosen by status: a progress bar that fills from
 * left to right under text built from prefix, progress and suffix, or a button that is outlined or
 * filled depending on enabled, focus and press state, with statusText centred in it. The
 * constructor reads colors, sizes, max and progress from the styleable attributes. Most setters
 * store a field and call the overridden invalidate, which rebuilds textPaint before the redraw.
 * Saved state goes into a Bundle whose keys onRestoreInstanceState reads back, restoring max
 * before progress because wrapping progress depends on max.
 */
package com.sellevia.promarket.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.sellevia.promarket.R;

import unnamed.ProgressAnimator;

public class PillProgress extends View {
    public Paint paint = new Paint();
    public Paint textPaint;

    public int textColor;
    public float textSize;

    public float borderWidth;

    public int max;
    /**
     * setProgress keeps this at or below max by wrapping it; negative values are stored as given
     * and are clamped to empty only when drawn.
     */
    public int progress = 0;

    public int normalColor;
    public int focusedColor;

    public int finishedColor;
    public int finishedFocusedColor;

    public int disabledColor;
    public int disabledFocusedColor;

    public int unfinishedColor;
    public int unfinishedFocusedColor;

    public int restrictColor;
    public int restrictFocusedColor;

    public int restrictStrokeColor;
    public int restrictFillColor;

    /**
     * A value of 2 selects the progress drawing, 1 the restricted button colors, and any other
     * value the normal button colors.
     */
    public int status;

    public String prefixText = "";
    public String suffixText = "%";
    public String statusText;

    /**
     * Holds 18 scaled pixels converted to pixels at construction, and is used when no text size
     * attribute is given.
     */
    public final float defaultTextSize;


    public PillProgress(Context context) {
        this(context, null);
    }

    public PillProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PillProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // This has to be set before applyAttributes runs, because that method uses it as the text
        // size fallback.
        defaultTextSize = toScaledPixels(getResources(), 18);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PillProgress, defStyleAttr, 0);

        applyAttributes(typedArray);
        typedArray.recycle();

        // Runs after the attributes are read, so textPaint picks up the parsed textSize.
        initPaints();
    }

    /**
     * Builds a new ProgressAnimator for this view on each call, with type 1, a distance from a
     * dimension resource and a 200 ms duration.
     */
    public void startAnimation(){
        ProgressAnimator progressAnimator = new ProgressAnimator(this);
        progressAnimator.setType(1);
        progressAnimator.setDistance(getResources().getDimensionPixelSize(R.dimen.pill_progress_animation_space));
        progressAnimator.setDuration(200L);
        progressAnimator.start();
    }

    public void applyAttributes(TypedArray attributes) {
        // These resolved button colors are the fallbacks for the attribute colors below; the
        // restrict pair also supplies the defaults for restrictStrokeColor and restrictFillColor.
        normalColor = getResources().getColor(R.color.btn_color_normal);
        focusedColor = getResources().getColor(R.color.btn_color_focused);
        disabledColor = getResources().getColor(R.color.btn_color_disabled_normal);
        disabledFocusedColor = getResources().getColor(R.color.btn_color_disabled_focused);
        restrictColor = getResources().getColor(R.color.btn_color_restrict_normal);
        restrictFocusedColor = getResources().getColor(R.color.btn_color_restrict_focused);

        finishedColor = attributes.getColor(R.styleable.PillProgress_pill_finished_normal_color, normalColor);
        finishedFocusedColor = attributes.getColor(R.styleable.PillProgress_pill_finished_focus_color, focusedColor);
        unfinishedColor = attributes.getColor(R.styleable.PillProgress_pill_unfinished_normal_color, disabledColor);
        unfinishedFocusedColor = attributes.getColor(R.styleable.PillProgress_pill_unfinished_focus_color, disabledFocusedColor);
        restrictStrokeColor = attributes.getColor(R.styleable.PillProgress_pill_restrict_stroke_color, restrictColor);
        restrictFillColor = attributes.getColor(R.styleable.PillProgress_pill_restrict_fill_color, restrictFocusedColor);
        textColor = attributes.getColor(R.styleable.PillProgress_pill_text_color, Color.WHITE);
        textSize = attributes.getDimension(R.styleable.PillProgress_pill_text_size, defaultTextSize);
        borderWidth = attributes.getDimension(R.styleable.PillProgress_pill_border_width, 0);

        // setMax has to run first, because setProgress wraps against getMax; a non-positive max
        // attribute is ignored and the previous max stays.
        setMax(attributes.getInt(R.styleable.PillProgress_pill_max, 100));
        setProgress(attributes.getInt(R.styleable.PillProgress_pill_progress, 0));

        // When the attribute is absent, the null check keeps the field defaults: an empty prefix
        // and a percent suffix.
        if (attributes.getString(R.styleable.PillProgress_pill_prefix_text) != null) {
            setPrefixText(attributes.getString(R.styleable.PillProgress_pill_prefix_text));
        }

        if (attributes.getString(R.styleable.PillProgress_pill_suffix_text) != null) {
            setSuffixText(attributes.getString(R.styleable.PillProgress_pill_suffix_text));
        }
    }

    public void initPaints() {
        // Creates a fresh TextPaint on every call, and invalidate calls this, so a changed
        // textSize reaches the paint before the next draw.
        textPaint = new TextPaint();
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

        paint.setAntiAlias(true);
    }

    /**
     * Multiplies by scaledDensity to turn sp into pixels; at a scaledDensity of 2, 18 becomes 36.
     */
    public final float toScaledPixels(Resources resources, float value) {
        return value * resources.getDisplayMetrics().scaledDensity;
    }

    /**
     * Joins prefix, progress and suffix; with the default texts and progress 42 the result is 42%.
     */
    public String getDrawText() {
        final StringBuilder drawText = new StringBuilder();

        drawText.append(getPrefixText());
        drawText.append(getProgress());
        drawText.append(getSuffixText());

        return drawText.toString();
    }

    public int getFinishedColor() {
        return finishedColor;
    }

    public int getMax() {
        return max;
    }

    public String getPrefixText() {
        return prefixText;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Returns a fraction rather than a percent: progress 30 out of max 100 gives 0.3.
     */
    public float getProgressPercentage() {
        return getProgress() / (float) getMax();
    }

    public int getStatus() { return status; }

    public String getSuffixText() {
        return suffixText;
    }

    public String getText() {
        return statusText;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getUnfinishedColor() {
        return unfinishedColor;
    }

    @Override
    public void invalidate() {
        // Rebuilding the paints here means every setter that invalidates also refreshes textPaint.
        initPaints();
        super.invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The drawing area excludes borderWidth on each side. pillHalfHeight is the radius of each
        // round cap, and actualPillWidth is the straight middle between the caps. A 200 by 40 view
        // with no border gives a radius of 20 and a middle of 160.
        int pillWidth = (int) (getWidth() - borderWidth * 2);
        int pillHeight = (int) (getHeight() - borderWidth * 2);
        float pillHalfHeight = pillHeight / 2.0f;
        float actualPillWidth = pillWidth - pillHalfHeight * 2;

        // status 2 draws the progress pill, any other status draws the button
        if (status == 2) {
            // Right edge of the filled part, measured from the inner left edge: progress 50 of 100
            // over a width of 200 gives 100. It is clamped to the range 0 to pillWidth, so
            // negative progress draws an empty bar.
            float middleBarProgressRight = ((float) getProgress() / getMax()) * pillWidth;

            if (middleBarProgressRight < 0) {
                middleBarProgressRight = 0;
            }
            else if (middleBarProgressRight > pillWidth) {
                middleBarProgressRight = pillWidth;
            }

            // Squares one pillHeight wide at each end, which bound the two cap circles that
            // drawArc uses.
            RectF rightPill = new RectF(getWidth() - borderWidth - pillHeight, borderWidth, getWidth() - borderWidth, getHeight() - borderWidth);
            RectF leftPill = new RectF(borderWidth, borderWidth, borderWidth + pillHeight, pillHeight + borderWidth);

            // Focus or press switches both the progress color and the unfinished color to their
            // focused variants.
            int progressColor = (isFocused() || isPressed()) ? finishedFocusedColor : finishedColor;
            int unfinishedColor = (isFocused() || isPressed()) ? unfinishedFocusedColor : this.unfinishedColor;

            paint.setStyle(Paint.Style.FILL);

            // The fill ends inside the left cap. The whole pill is painted unfinished first, then
            // the left cap gets a circular segment cut by a vertical chord at the fill edge.
            if (middleBarProgressRight <= pillHalfHeight) {
                paint.setColor(unfinishedColor);
                canvas.drawRoundRect(
                        new RectF(borderWidth, borderWidth, getWidth() - borderWidth, getHeight() - borderWidth),
                        pillHalfHeight,
                        pillHalfHeight,
                        paint);

                paint.setColor(progressColor);
                // Computes half the segment's angle in degrees from the chord position. A radius
                // of 20 and a fill of 10 give acos(0.5), which is 60 degrees, so the arc starts at
                // 120 and sweeps 120 around the 180-degree direction; a fill of 0 gives a zero
                // sweep. With useCenter false the arc fills a segment rather than a wedge.
                double angle = Math.acos((pillHalfHeight - middleBarProgressRight) / pillHalfHeight) * 180 / Math.PI;
                canvas.drawArc(leftPill, (float) (180 - angle), (float) (angle * 2), false, paint);
            }
            else if (middleBarProgressRight > pillHalfHeight && middleBarProgressRight < pillHalfHeight + actualPillWidth) {
                paint.setColor(unfinishedColor);
                canvas.drawRoundRect(
                        new RectF(borderWidth, borderWidth, getWidth() - borderWidth, getHeight() - borderWidth),
                        pillHalfHeight,
                        pillHalfHeight,
                        paint);
                // The fill reaches the straight middle: the whole left half-disc is drawn,
                // spanning 90 to 270 degrees, plus a rectangle from the cap centre to the fill
                // edge.
                paint.setColor(progressColor);
                canvas.drawArc(leftPill, 90, 180, false, paint);
                canvas.drawRect(
                        new RectF(pillHalfHeight + borderWidth, borderWidth, middleBarProgressRight + borderWidth, getHeight() - borderWidth),
                        paint);
            }
            else {
                // The fill ends inside the right cap. The value is switched to the unfilled
                // distance from the right end; the whole pill is filled with the progress color,
                // and the unfinished segment is then drawn back over it.
                middleBarProgressRight = pillWidth - middleBarProgressRight;

                paint.setColor(progressColor);
                canvas.drawRoundRect(
                        new RectF(borderWidth, borderWidth, getWidth() - borderWidth, getHeight() - borderWidth),
                        pillHalfHeight,
                        pillHalfHeight,
                        paint);

                // Uses the same angle formula mirrored around 0 degrees. Progress 95 of 100 over a
                // width of 200 with radius 20 leaves 10 unfilled, which is 60 degrees, so the arc
                // spans 300 to 60. At full progress the distance is 0 and the sweep is 0.
                double angle = Math.acos((pillHalfHeight - middleBarProgressRight) / pillHalfHeight) * 180 / Math.PI;
                paint.setColor(unfinishedColor);
                canvas.drawArc(rightPill, (float) (360 - angle), (float) (angle * 2), false, paint);
            }

            String text = getDrawText();

            if (!TextUtils.isEmpty(text)) {
                textPaint.setColor(textColor);
                textPaint.setTextSize(textSize);

                Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                // Centres the font's top-to-bottom box vertically in the drawing area and shifts
                // it down by the border; pillHeight / 2 is integer division. The x position
                // centres the measured text across the full width.
                float baseline = pillHeight / 2 + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom + borderWidth;

                canvas.drawText(text, (getWidth() - textPaint.measureText(text)) / 2, baseline, textPaint);
            }
        }
        else {
            // This local variable shadows the textColor field for the button branches below.
            int textColor;

            // status 1 uses the restricted colors
            if (!isEnabled()) {
                // The disabled state ignores both status and focus and draws a 2 px outline in
                // unfinishedColor.
                paint.setColor(unfinishedColor);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2);

                // The path is inset by 1 because a 2 px stroke straddles it, which keeps the outer
                // edge of the stroke at borderWidth.
                canvas.drawRoundRect(
                        new RectF(borderWidth + 1, borderWidth + 1, getWidth() - borderWidth - 1, getHeight() - borderWidth - 1),
                        pillHalfHeight,
                        pillHalfHeight,
                        paint);

                textColor = unfinishedColor;
            }
            else if (isFocused() || isPressed()) {
                // Focused or pressed fills the pill, and status 1 picks the restrict fill color;
                // the text then uses the textColor field.
                paint.setColor(status == 1 ? restrictFillColor : finishedFocusedColor);
                paint.setStyle(Paint.Style.FILL);

                canvas.drawRoundRect(
                        new RectF(borderWidth, borderWidth, getWidth() - borderWidth, getHeight() - borderWidth),
                        pillHalfHeight,
                        pillHalfHeight,
                        paint);

                textColor = this.textColor;
            }
            else {
                // An idle, enabled button is outlined, and its text takes the same color as the
                // outline.
                paint.setColor(status == 1 ? restrictStrokeColor : finishedColor);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2);

                canvas.drawRoundRect(
                        new RectF(borderWidth + 1, borderWidth + 1, getWidth() - borderWidth - 1, getHeight() - borderWidth - 1),
                        pillHalfHeight,
                        pillHalfHeight,
                        paint);

                textColor = status == 1 ? restrictStrokeColor : finishedColor;
            }

            // Button mode draws statusText rather than the progress text, and skips the text when
            // it is null or empty.
            if (!TextUtils.isEmpty(statusText)) {
                textPaint.setColor(textColor);
                textPaint.setTextSize(textSize);

                Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                float baseline = pillHeight / 2 + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom + borderWidth;

                canvas.drawText(statusText, (getWidth() - textPaint.measureText(statusText)) / 2, baseline, textPaint);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle, as written by onSaveInstanceState, is unpacked; the View's own state is
        // nested under saved_instance and passed to super.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;

            textColor = bundle.getInt("text_color");
            textSize = bundle.getFloat("text_size");

            finishedColor = bundle.getInt("finished_color");
            unfinishedColor = bundle.getInt("unfinished_color");

            // The paint is rebuilt after textSize is restored; setMax then runs before setProgress
            // so that the wrap uses the restored max.
            initPaints();

            setMax(bundle.getInt("max"));
            setProgress(bundle.getInt("progress"));

            // Prefix and suffix are assigned without invalidating; the earlier setMax and
            // setProgress calls have already requested a redraw.
            prefixText = bundle.getString("prefix");
            suffixText = bundle.getString("suffix");

            status = bundle.getInt("status");
            statusText = bundle.getString("status_text");

            super.onRestoreInstanceState(bundle.getParcelable("saved_instance"));

            return;
        }

        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Only the fields put here are saved; the focused, restrict and normal colors and
        // borderWidth keep whatever the constructor read.
        final Bundle bundle = new Bundle();
        bundle.putParcelable("saved_instance", super.onSaveInstanceState());
        bundle.putInt("text_color", getTextColor());
        bundle.putFloat("text_size", getTextSize());

        bundle.putInt("finished_color", getFinishedColor());
        bundle.putInt("unfinished_color", getUnfinishedColor());

        bundle.putInt("max", getMax());
        bundle.putInt("progress", getProgress());

        bundle.putString("suffix", getSuffixText());
        bundle.putString("prefix", getPrefixText());

        bundle.putInt("status", status);
        bundle.putString("status_text", getText());

        return bundle;
    }

    public void setFinishedColor(int finishedColor) {
        this.finishedColor = finishedColor;
        invalidate();
    }

    /**
     * Non-positive values are ignored, so max stays positive once a valid value is set;
     * setProgress takes a remainder by it.
     */
    public void setMax(int max) {
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public void setPrefixText(String prefixText) {
        this.prefixText = prefixText;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;

        // Values above max wrap by remainder: with max 100, a value of 250 gives 50, while exactly
        // 100 is kept.
        if (this.progress > getMax()) {
            this.progress %= getMax();
        }

        invalidate();
    }

    /**
     * Does not invalidate, so the new mode appears at the view's next redraw.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setSuffixText(String suffixText) {
        this.suffixText = suffixText;
        invalidate();
    }

    public void setText(String text) {
        this.statusText = text;
        invalidate();
    }

    /**
     * Resolves a string resource id into statusText.
     */
    public void setText(int text) {
        this.statusText = getResources().getString(text);
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        invalidate();
    }

    public void setUnfinishedColor(int unfinishedColor) {
        this.unfinishedColor = unfinishedColor;
        invalidate();
    }
}
