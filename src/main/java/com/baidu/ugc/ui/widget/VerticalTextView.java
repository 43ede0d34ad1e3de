/*
 * Measures and draws one string turned a quarter turn clockwise about the view centre. The text's
 * advance width sets the measured height and the font's line height sets the measured width, each
 * at least the optional box from setWordText. onDraw then centres the turned text in whatever size
 * the layout gave. Changes to size, font or text call requestLayout so this swapped measurement is
 * redone.
 */
package com.baidu.ugc.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Text drawn turned by 90 degrees (read top to bottom), for the controls of the 16:9 capture
 * screen. getWordWidth is the text's length, the height the view needs. setWordText with a size
 * draws the text centred in a box of that size (in dp); bold draws it bold.
 */
public class VerticalTextView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Never null, because setWordText turns null into an empty string.
     */
    private String mText = "";
    /**
     * Box in px, converted from the dp passed to setWordText; 0 when no box is given, so it has no
     * effect on measuring.
     */
    private int mBoxWidth;
    private int mBoxHeight;

    public VerticalTextView(Context context) {
        this(context, null);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        setTextSize(14);
    }

    public void setTextColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    /** size in sp. */
    public void setTextSize(float size) {
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    public void setWordText(String text) {
        setWordText(text, 0, 0, false);
    }

    public void setWordText(String text, boolean bold) {
        setWordText(text, 0, 0, bold);
    }

    public void setWordText(String text, int width, int height) {
        setWordText(text, width, height, false);
    }

    public void setWordText(String text, int width, int height, boolean bold) {
        mText = text == null ? "" : text;
        float density = getResources().getDisplayMetrics().density;
        // Converts dp to px and truncates: 40 dp at density 2.75 gives 110 px.
        mBoxWidth = (int) (width * density);
        mBoxHeight = (int) (height * density);
        mPaint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        requestLayout();
        invalidate();
    }

    public String getWordText() {
        return mText;
    }

    public float getWordWidth() {
        return mPaint.measureText(mText);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Font line height in px, rounded up; it becomes the width because the text is turned.
        int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
        // The box sides swap with the rotation: the box height bounds the width, and the box width
        // bounds the height.
        int w = Math.max(mBoxHeight, textHeight + getPaddingLeft() + getPaddingRight());
        int h = Math.max(mBoxWidth, (int) Math.ceil(getWordWidth()) + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        canvas.save();
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        canvas.rotate(90);
        // After the rotation about the centre, x runs down the view, so starting at minus half the
        // text width centres it lengthwise; the baseline at -(ascent + descent) / 2 centres the
        // glyphs across the view.
        canvas.drawText(mText, -getWordWidth() / 2f, -(fm.ascent + fm.descent) / 2f, mPaint);
        canvas.restore();
    }
}
