package com.lyric.library.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;

import com.gartelin.vlog.lyrics.model.LyricsLineInfo;
import com.lyric.library.core.LyricsReader;

import java.util.TreeMap;

/**
 * Shows the lyrics line sung at the current play time, highlighted, with the following lines
 * below it. It may be fed from any thread; it redraws through postInvalidate.
 */
public class FloatLyricsView extends View {

    private LyricsReader mLyricsReader;
    private int mCurPlayingTime;
    private boolean mIsPlaying;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mSpaceLineHeight;

    public FloatLyricsView(Context context) {
        super(context);
        mPaint.setColor(Color.WHITE);
        mHighlightPaint.setColor(Color.YELLOW);
    }

    /**
     * Sizes in pixels of the other lines and of the current line.
     */
    public void setFontSizes(int fontSize, int highlightFontSize) {
        mPaint.setTextSize(fontSize);
        mHighlightPaint.setTextSize(highlightFontSize);
        postInvalidate();
    }

    public void setSpaceLineHeight(int spaceLineHeight) {
        mSpaceLineHeight = spaceLineHeight;
        postInvalidate();
    }

    public void setLyricsReader(LyricsReader lyricsReader) {
        mLyricsReader = lyricsReader;
        postInvalidate();
    }

    /**
     * Moves to playTime; isPlaying tells whether playback goes on from there.
     */
    public void seekTo(int playTime, boolean isPlaying) {
        mCurPlayingTime = playTime;
        mIsPlaying = isPlaying;
        postInvalidate();
    }

    public void setmCurPlayingTime(int curPlayingTime) {
        mCurPlayingTime = curPlayingTime;
        postInvalidate();
    }

    public void pause() {
        mIsPlaying = false;
    }

    /**
     * Drops the lyrics and goes back to the start.
     */
    public void resetView() {
        mLyricsReader = null;
        mCurPlayingTime = 0;
        mIsPlaying = false;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LyricsReader reader = mLyricsReader;
        if (reader == null) {
            return;
        }
        TreeMap<Integer, LyricsLineInfo> lines = reader.getLrcLineInfos();
        int lineNumber = reader.getLineNumber(mCurPlayingTime);
        float y = 0;
        for (Integer key : lines.tailMap(lineNumber).keySet()) {
            Paint paint = key == lineNumber ? mHighlightPaint : mPaint;
            y += paint.getTextSize();
            if (y > getHeight()) {
                break;
            }
            String text = lines.get(key).getLineLyrics();
            if (!TextUtils.isEmpty(text)) {
                canvas.drawText(text, getPaddingLeft(), y, paint);
            }
            y += mSpaceLineHeight;
        }
    }
}
