/*
 * Shows one subtitle unit as a Chinese line above an optional English line, with hint strings
 * standing in for empty lines, and reports which line the user picks through OnSubtitleViewClick.
 * The constructor inflates the layout, caps each line's width from the screen width and shows the
 * hints; updateSubtitleMaxSize later recomputes those caps for another width. mSubTitleUnit is the
 * shared current unit: resetSubtitle, setChineseSubtitle and setSubTitleUnit store it,
 * setVisibility re-renders it, and changeSelectedText hands it to the listener. mIsShow, set by
 * isShowSubtitle, decides whether a selection first leaves whole-block highlighting or goes
 * straight to a per-language callback.
 */
package com.baidu.ugc.editvideo.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.ugc.R;
import com.baidu.ugc.editvideo.editsubtitle.SubtitleHelper;
import com.baidu.ugc.editvideo.subtitle.SubTitleUnit;
import com.baidu.ugc.utils.ResourceReader;
import com.baidu.ugc.utils.ScreenUtil;

public class SubtitleView extends FrameLayout implements View.OnClickListener {
    private OnSubtitleViewClick mOnSubtitleViewClick;
    private View mSubtitleViewRoot;
    private TextView mChineseTV;
    private TextView mEnglishTV;

    /**
     * True while the dotted outline is on the whole block; changeSelectedText reads it to pick
     * which callback fires.
     */
    private boolean mIsShow = false;
    /**
     * Character caps per line, derived in initData and updateSubtitleMaxSize and exposed through
     * the getters.
     */
    private int mChineseMaxSize;
    private int mEnglishMaxSize;
    private View mRootView;
    private SubTitleUnit mSubTitleUnit;
    private Context mContext;

    public SubtitleView(@NonNull Context context) {
        this(context, null);
    }

    public SubtitleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initView must run first because initData and initListener use the text views it looks up.
     */
    public SubtitleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
        initData();
        initListener();
    }

    public void setOnSubtitleViewClick(OnSubtitleViewClick onSubtitleViewClick) {
        this.mOnSubtitleViewClick = onSubtitleViewClick;
    }

    private void initView() {
        // With this view as root the layout is attached here and inflate returns the root, so
        // mRootView is this view itself.
        mRootView = inflate(getContext(), R.layout.layout_subtilte_view, this);
        mSubtitleViewRoot = mRootView.findViewById(R.id.subtitle_view_root);
        mChineseTV = mRootView.findViewById(R.id.chinese_language_tv);
        mEnglishTV = mRootView.findViewById(R.id.english_language_tv);
    }

    private void initData() {
        int screenWidth = ScreenUtil.getScreenWidth();
        // Horizontal space kept free beside the text, the sum of two dimensions.
        int subtitleSpace = ResourceReader.getDimensionPixelSize(R.dimen.ds104) + ResourceReader.getDimensionPixelSize(R.dimen.ds20);
        // Free width divided by the pixel size of the larger font, one em per Chinese character;
        // with a 1080 px screen, 124 px reserved and a 26 px font, (1080 - 124) / 26 = 36.
        mChineseMaxSize = (screenWidth - subtitleSpace) / ResourceReader.getDimensionPixelSize(R.dimen.fontsize26);
        // Integer division happens before the doubling, so the English cap is always even: (1080 -
        // 124) / 20 = 47, times 2 is 94.
        mEnglishMaxSize = (screenWidth - subtitleSpace) / ResourceReader.getDimensionPixelSize(R.dimen.fontsize20) * 2;
        mChineseTV.setMaxEms(mChineseMaxSize);
        mEnglishTV.setMaxEms(mEnglishMaxSize);

        // Hints stay visible until a unit is set.
        mChineseTV.setText(ResourceReader.getString(R.string.edit_text_chinese_hint));
        mEnglishTV.setText(ResourceReader.getString(R.string.edit_text_english_hint));
    }

    /**
     * 根据可用宽度更新字幕的最大字数
     */
    public void updateSubtitleMaxSize(int width) {
        // Same formula as initData with the caller's width instead of the screen width; a width
        // not above subtitleSpace gives a cap of zero or less.
        int subtitleSpace = ResourceReader.getDimensionPixelSize(R.dimen.ds104) + ResourceReader.getDimensionPixelSize(R.dimen.ds20);
        mChineseMaxSize = (width - subtitleSpace) / ResourceReader.getDimensionPixelSize(R.dimen.fontsize26);
        mEnglishMaxSize = (width - subtitleSpace) / ResourceReader.getDimensionPixelSize(R.dimen.fontsize20) * 2;
        mChineseTV.setMaxEms(mChineseMaxSize);
        mEnglishTV.setMaxEms(mEnglishMaxSize);
    }

    private void initListener() {
        // All three views send clicks to onClick on this object.
        mSubtitleViewRoot.setOnClickListener(this);
        mChineseTV.setOnClickListener(this);
        mEnglishTV.setOnClickListener(this);
        mChineseTV.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            }
        });
    }

    /**
     * Hiding the English line also clears the Chinese bottom margin so the negative overlap from
     * isShowSubtitle does not remain; showing English again leaves the margin at 0 until
     * isShowSubtitle(true) runs.
     */
    public void englishSubtitleVisibility(int visibility) {
        if (null != mEnglishTV)
            mEnglishTV.setVisibility(visibility);
        if (null != mEnglishTV && null != mChineseTV) {
            if (mEnglishTV.getVisibility() != VISIBLE) {
                // The cast requires the Chinese view's parent in the layout to be a LinearLayout.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mChineseTV.getLayoutParams();
                layoutParams.bottomMargin = 0;
                mChineseTV.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * true: padding removed, lines pulled together by a negative ds10 margin when English is
     * visible, dotted outline on the whole block; false: ds10 side padding, margin reset and the
     * outline on the Chinese line only.
     */
    public void isShowSubtitle(boolean isShow) {
        this.mIsShow = isShow;
        if (isShow) {
            mChineseTV.setPadding(0, 0, 0, 0);
            mEnglishTV.setPadding(0, 0, 0, 0);
            if (mEnglishTV.getVisibility() == VISIBLE) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mChineseTV.getLayoutParams();
                layoutParams.bottomMargin = -ResourceReader.getDimensionPixelOffset(R.dimen.ds10);
                mChineseTV.setLayoutParams(layoutParams);
            }
            mEnglishTV.setBackground(null);
            mChineseTV.setBackground(null);
            mSubtitleViewRoot.setBackground(ResourceReader.getDrawable(R.drawable.bg_white_dotted_line));
        } else {
            mChineseTV.setPadding(ResourceReader.getDimensionPixelOffset(R.dimen.ds10), 0, ResourceReader.getDimensionPixelOffset(R.dimen.ds10), 0);
            mEnglishTV.setPadding(ResourceReader.getDimensionPixelOffset(R.dimen.ds10), 0, ResourceReader.getDimensionPixelOffset(R.dimen.ds10), 0);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mChineseTV.getLayoutParams();
            layoutParams.bottomMargin = 0;
            mChineseTV.setLayoutParams(layoutParams);
            mChineseTV.setBackground(ResourceReader.getDrawable(R.drawable.bg_white_dotted_line));
            mEnglishTV.setBackground(null);
            mSubtitleViewRoot.setBackground(null);
        }
    }

    /**
     * Besides changing visibility, re-renders the stored unit, with hints for empty lines; with no
     * unit stored only the visibility changes.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (mSubTitleUnit == null) {
            return;
        }
        if (TextUtils.isEmpty(mSubTitleUnit.line)) {
            mChineseTV.setText(ResourceReader.getString(R.string.edit_text_chinese_hint));
        } else {
            mChineseTV.setText(mSubTitleUnit.line);
        }
        if (TextUtils.isEmpty(mSubTitleUnit.engLine)) {
            mEnglishTV.setText(ResourceReader.getString(R.string.edit_text_english_hint));
        } else {
            mEnglishTV.setText(mSubTitleUnit.engLine);
        }
    }

    /**
     * A null unit is ignored and the stored one kept; an empty Chinese line leaves the current
     * Chinese text as is, and English text appears only when SubtitleHelper reports it is needed,
     * else the English hint.
     */
    public void resetSubtitle(Context context, SubTitleUnit subTitleUnit) {
        if (subTitleUnit == null) {
            return;
        }
        mSubTitleUnit = subTitleUnit;

        if (!TextUtils.isEmpty(subTitleUnit.line)) {
            mChineseTV.setText(subTitleUnit.line);
        }
        if (SubtitleHelper.getInstance(context).getNeedEng() && !TextUtils.isEmpty(subTitleUnit.engLine)) {
            mEnglishTV.setText(subTitleUnit.engLine);
        } else {
            mEnglishTV.setText(ResourceReader.getString(R.string.edit_text_english_hint));
        }
    }

    /**
     * The tag picks the line: "key_english_subtitle" refreshes only the English text, any other
     * tag, null included, only the Chinese text.
     */
    public void setChineseSubtitle(String tag, SubTitleUnit subTitleUnit) {
        if (subTitleUnit == null) {
            return;
        }
        mSubTitleUnit = subTitleUnit;
        if ("key_english_subtitle".equals(tag)) {
            if (TextUtils.isEmpty(subTitleUnit.engLine)) {
                mEnglishTV.setText(ResourceReader.getString(R.string.edit_text_english_hint));
            } else {
                mEnglishTV.setText(subTitleUnit.engLine);
            }
        } else {
            if (TextUtils.isEmpty(subTitleUnit.line)) {
                mChineseTV.setText(ResourceReader.getString(R.string.edit_text_chinese_hint));
            } else {
                mChineseTV.setText(subTitleUnit.line);
            }
        }
    }

    public void setSubTitleUnit(SubTitleUnit subTitleUnit) {
        mSubTitleUnit = subTitleUnit;
    }

    /**
     * Same tag rule as setChineseSubtitle, but the chosen line returns to its hint.
     */
    public void setHideText(String tag) {
        if ("key_english_subtitle".equals(tag)) {
            mEnglishTV.setText(ResourceReader.getString(R.string.edit_text_english_hint));
        } else {
            mChineseTV.setText(ResourceReader.getString(R.string.edit_text_chinese_hint));
        }
    }

    public int getChineseMaxSize() {
        return mChineseMaxSize;
    }

    public int getEnglishMaxSize() {
        return mEnglishMaxSize;
    }

    public SubTitleUnit getSubTitleUnit() {
        return mSubTitleUnit;
    }

    @Override
    public void onClick(View v) {
        if (v == mSubtitleViewRoot) {

        }
    }

    /**
     * Moves the dotted outline to the chosen line; in whole-block mode it switches to per-line
     * mode and fires onSubtitleViewClick, otherwise onChineseClick or onEnglishClick, each given
     * the stored unit, which may be null.
     */
    public void changeSelectedText(boolean isChinese) {
        if (isChinese) {
            mEnglishTV.setBackground(null);
            mSubtitleViewRoot.setBackground(null);
            mChineseTV.setBackground(ResourceReader.getDrawable(R.drawable.bg_white_dotted_line));
            if (mIsShow) {
                // Sets mIsShow to false, so a second selection reaches the per-language callback.
                isShowSubtitle(false);
                if (null != mOnSubtitleViewClick)
                    mOnSubtitleViewClick.onSubtitleViewClick(mSubTitleUnit);
            } else {
                if (null != mOnSubtitleViewClick)
                    mOnSubtitleViewClick.onChineseClick(mSubTitleUnit);
            }

        } else {
            mChineseTV.setBackground(null);
            mSubtitleViewRoot.setBackground(null);
            mEnglishTV.setBackground(ResourceReader.getDrawable(R.drawable.bg_white_dotted_line));
            if (mIsShow) {
                isShowSubtitle(false);
                // isShowSubtitle(false) puts the outline on the Chinese line, so the English
                // branch has to move it back afterwards.
                mChineseTV.setBackground(null);
                mEnglishTV.setBackground(ResourceReader.getDrawable(R.drawable.bg_white_dotted_line));
                if (null != mOnSubtitleViewClick)
                    mOnSubtitleViewClick.onSubtitleViewClick(mSubTitleUnit);
            } else {
                if (null != mOnSubtitleViewClick)
                    mOnSubtitleViewClick.onEnglishClick(mSubTitleUnit);
            }
        }
    }

    public interface OnSubtitleViewClick {
        void onSubtitleViewClick(SubTitleUnit subTitleUnit);

        void onChineseClick(SubTitleUnit subTitleUnit);

        void onEnglishClick(SubTitleUnit subTitleUnit);
    }
}
