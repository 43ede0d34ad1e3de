package com.baidu.ugc.previeweditor.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * The play time shown over the preview's seek bar. It moves along with the bar's thumb: progress
 * 0 puts it at its left margin, 100 at the right end of its parent.
 */
public class ProgressTextView extends TextView {

    public ProgressTextView(Context context) {
        super(context);
    }

    public ProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param progress 0..100, the seek bar's position
     * @param text     the time to show
     */
    public void setProgress(int progress, String text) {
        setText(text);
        View parent = (View) getParent();
        if (parent == null) {
            return;
        }
        int range = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight()
                - getLeft() + parent.getPaddingLeft() - getWidth();
        setTranslationX(Math.max(0, range) * progress / 100f);
    }
}
