/*
 * A full-screen overlay for typing one subtitle, which uses a single EditText to edit either the
 * Chinese line or the English line of a SubTitleUnit, chosen by mStatus. Callers load a unit with
 * setSubtitleText or setSubTitleUnit; the view keeps that unit as the original and edits a clone
 * of it. Text changes pass an emoji filter and a length cap for the current language, are written
 * into the clone, and are reported through OnSubtitleInputListener. Showing the view resets it to
 * Chinese and raises the keyboard; next and close hide it and hand back the edited copy or the
 * original.
 */
package com.baidu.ugc.editvideo.editsubtitle;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.ugc.R;
import com.baidu.ugc.editvideo.subtitle.SubTitleUnit;
import com.baidu.ugc.provided.MToast;
import com.baidu.ugc.utils.ResourceReader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Subtitle edittext View
 *
 */
public class SubtitleEditView extends FrameLayout implements View.OnClickListener {

    private EditText mChineseLanguageET;
    private View mNextTV;
    private View mEditCloseIV;
    private View mClearInputView;
    public static final String V_FROM_SUBTITLE_EDIT="v_from_subtitle_edit";
    public static final String KEY_NEW_INTENT_FROM="key_new_intent_from";
    public static final String KEY_START_TIME="key_start_time";
    private OnSubtitleInputListener mOnSubtitleInputListener;

    private View mRootView;
    private View mChangeLanguageTitle;
    private TextView mChangeCHView;
    private TextView mChangeENView;

    public static final String KEY_CHINESE_SUBTITLE="key_chinese_subtitle";
    public static final String KEY_ENGLISH_SUBTITLE="key_english_subtitle";
    /**
     * Selects which field of the working unit the edit text edits: engLine when it equals
     * KEY_ENGLISH_SUBTITLE, line for any other value.
     */
    private String mStatus = KEY_CHINESE_SUBTITLE;
    private InputMethodManager mInputManager;
    /**
     * Character caps checked in onTextChanged: 22 while editing the Chinese line and 58 while
     * editing the English line.
     */
    private int mChineseMaxSize=22;
    private int mEnglishMaxSize=58;
    /**
     * The unit as handed in, reported unchanged on close; mSubTitleUnit is the clone that typing
     * mutates and that next reports.
     */
    private SubTitleUnit mOriginalSubTitleUnit;
    private SubTitleUnit mSubTitleUnit;
    private View mOnlyChineseView;
    private Context mContext;

    public interface OnSubtitleInputListener {
        void onSubtitleString(String status, SubTitleUnit subTitleUnit);
        void onSubtitleNext(SubTitleUnit subTitleUnit);
        void onSubtitleClose(SubTitleUnit subTitleUnit);
        void onSubtitleClearClick(String status);
        void onChineseClick(SubTitleUnit subTitleUnit);
        void onEnglishClick(SubTitleUnit subTitleUnit);
    }

    public void setOnSubtitleInputListener(OnSubtitleInputListener onSubtitleInputListener) {
        this.mOnSubtitleInputListener = onSubtitleInputListener;
    }

    public SubtitleEditView(@NonNull Context context) {
        this(context, null);
    }

    public SubtitleEditView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubtitleEditView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext=context;
        // initView must run first because onBindListener attaches listeners to the views it looks
        // up.
        initView();
        onBindListener();
        onApplyData();
    }

    private void initView() {
        mRootView = inflate(getContext(), R.layout.activity_text_edit, this);
        mChineseLanguageET = mRootView.findViewById(R.id.chinese_language_et);
        mNextTV = mRootView.findViewById(R.id.next_iv);
        mEditCloseIV = mRootView.findViewById(R.id.edit_close_iv);
        mClearInputView = mRootView.findViewById(R.id.clear_input_iv);
        mChangeLanguageTitle = mRootView.findViewById(R.id.change_language_title);
        mChangeCHView = mRootView.findViewById(R.id.change_ch_tv);
        mChangeENView = mRootView.findViewById(R.id.change_en_tv);
        mOnlyChineseView=mRootView.findViewById(R.id.only_chinese_tv);
    }

    private void onBindListener() {
        mNextTV.setOnClickListener(this);
        mEditCloseIV.setOnClickListener(this);
        mClearInputView.setOnClickListener(this);
        mChangeCHView.setOnClickListener(this);
        mChangeENView.setOnClickListener(this);

        mChineseLanguageET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes every editor action, so the input method's action key gets no default
                // handling.
                return true;
            }
        });

        InputFilter emojiFilter = new InputFilter() {
            // Matches a surrogate pair whose high half is D83C or D83D, or a single char in 2600
            // to 27FF.
            Pattern emoji = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]",
                    Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The search covers the whole inserted source, so one emoji anywhere in a paste
                // rejects all of it.
                Matcher emojiMatcher = emoji.matcher(source);
                if (emojiMatcher.find()) {
                    MToast.showToastMessage("不支持输入表情");
                    // Returning an empty string drops the inserted text; returning null keeps it
                    // as typed.
                    return "";
                }
                return null;
            }
        };
        // setFilters replaces the whole filter array, so any filters set on this EditText in the
        // layout no longer apply.
        mChineseLanguageET.setFilters(new InputFilter[]{emojiFilter});
        mChineseLanguageET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if(KEY_ENGLISH_SUBTITLE.equals(mStatus)){
                    // Truncating with setText re-enters this callback. With a limit of 22 and 25
                    // chars pasted, the text becomes its first 22 chars, the nested call sees 22 -
                    // 22 = 0, not below zero, stores and reports the truncated text, and this
                    // outer call then returns.
                    if(mEnglishMaxSize-getContentCount()<0){
                        mChineseLanguageET.setText(mChineseLanguageET.getText().toString().substring(0, mEnglishMaxSize));
                        mChineseLanguageET.setSelection(mChineseLanguageET.getText().length());
                        MToast.showToastMessage("只能输入两行双语字幕哦");
                        return;
                    }
                }else{
                    if(mChineseMaxSize-getContentCount()<0){
                        mChineseLanguageET.setText(mChineseLanguageET.getText().toString().substring(0, mChineseMaxSize));
                        mChineseLanguageET.setSelection(mChineseLanguageET.getText().length());
                        MToast.showToastMessage("只能输入一行中文字幕哦");
                        return;
                    }
                }
                // Before any unit is loaded, text is capped but not stored or reported, and the
                // clear button is left alone.
                if (mSubTitleUnit==null) {
                    return;
                }
                if(TextUtils.isEmpty(mChineseLanguageET.getText().toString())){
                    mClearInputView.setVisibility(GONE);
                }else{
                    mClearInputView.setVisibility(VISIBLE);
                }

                // The edit text's full contents replace the chosen field on each change, so the
                // clone always matches what is on screen.
                if(KEY_ENGLISH_SUBTITLE.equals(mStatus)){
                    mSubTitleUnit.engLine= mChineseLanguageET.getText().toString();
                }else{
                    mSubTitleUnit.line=mChineseLanguageET.getText().toString();
                }
                if(mOnSubtitleInputListener!=null){
                    mOnSubtitleInputListener.onSubtitleString(mStatus,mSubTitleUnit);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void onApplyData() {
        // Runs once from the constructor; the keyboard runnables check for null in case the
        // service lookup returns none.
        mInputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

    }

    /**
     * Counts UTF-16 chars, so a character outside the basic plane counts as two toward the cap.
     */
    private long getContentCount() {
        if (mChineseLanguageET.getText() != null && mChineseLanguageET.getText().toString() != null) {
            return mChineseLanguageET.getText().length();
        }
        return 0;
    }

    public void setInputStatus(String status){
        mStatus=status;
    }

    public void setChineseMaxSize(int chineseMaxSize) {
        // A value below 1 is ignored and the previous cap stays; a new cap takes effect on the
        // next text change and does not trim existing text.
        if(chineseMaxSize<1){
            return;
        }
        mChineseMaxSize = chineseMaxSize;
    }

    public void setEnglishMaxSize(int englishMaxSize) {
        if(englishMaxSize<1){
            return;
        }
        mEnglishMaxSize = englishMaxSize;
    }

    /**
     * Shows the language tabs or the Chinese-only label, never both; setVisibility recolors the
     * tabs only while they are visible.
     */
    public void shwoEnglishSubtitle(boolean isShow){
        if(isShow){
            mChangeLanguageTitle.setVisibility(VISIBLE);
            mOnlyChineseView.setVisibility(GONE);
        }else{
            mChangeLanguageTitle.setVisibility(GONE);
            mOnlyChineseView.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置默认字幕、
     * @param status
     * @param subTitleUnit
     * @param isChangeOriginal 是否需要更改原始字幕
     */
    public void setSubtitleText(String status,SubTitleUnit subTitleUnit,boolean isChangeOriginal) {
        // When false, the previously stored original is cloned again, so the working copy is reset
        // to it and edits since then are lost.
        if(isChangeOriginal){
             mOriginalSubTitleUnit=subTitleUnit;
        }
        try {
            // If cloning throws, including when no original was ever stored, the working copy
            // becomes the passed unit itself and edits mutate it directly.
            mSubTitleUnit=mOriginalSubTitleUnit.clone();
        } catch (Exception e) {
            e.printStackTrace();
            mSubTitleUnit=subTitleUnit;
        }
        mStatus=status;
        // The hint checks read the passed unit, not the clone, and test both fields whatever the
        // status, so a hint in either one clears the box and skips moving the cursor.
        if(ResourceReader.getString(R.string.edit_text_english_hint).equals(subTitleUnit.engLine)
                ){
            // setText fires onTextChanged, which writes the empty string into the clone's field
            // for the current status.
            mChineseLanguageET.setText("");
            return;
        }
        if(ResourceReader.getString(R.string.edit_text_chinese_hint).equals(subTitleUnit.line)){
            mChineseLanguageET.setText("");
            return;
        }

        // The new mStatus is already set, so the onTextChanged fired here stores the text into the
        // matching field of the fresh clone.
        if(KEY_ENGLISH_SUBTITLE.equals(status)){
            mChineseLanguageET.setText(subTitleUnit.engLine);
        }else{
            mChineseLanguageET.setText(subTitleUnit.line);
        }

        mChineseLanguageET.setSelection( mChineseLanguageET.getText().length());
    }

    /**
     * 这个方法，用来切输入语言的值。  原始的数据同时进行赋值
     * @param status
     * @param subTitleUnit
     */
    public void setSubtitleText(String status,SubTitleUnit subTitleUnit) {
        // Null is ignored here; otherwise the call always replaces the stored original.
        if (subTitleUnit==null) {
            return;
        }
        setSubtitleText(status,subTitleUnit,true);
    }

    /**
     * 用来进行默认数值更新操作
     * @param subTitleUnit
     */
    public void setSubTitleUnit(SubTitleUnit subTitleUnit){
        // Loads a unit without touching the edit text; the text shows on the next
        // setVisibility(VISIBLE) or language switch.
        mOriginalSubTitleUnit =subTitleUnit;
        try {
            mSubTitleUnit=mOriginalSubTitleUnit.clone();
        } catch (Exception e) {
            mSubTitleUnit=subTitleUnit;
            e.printStackTrace();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if(visibility==VISIBLE){
            mChineseLanguageET.setFocusable(true);
            mChineseLanguageET.setFocusableInTouchMode(true);
            mChineseLanguageET.requestFocus();
            // Showing the view always switches the status to Chinese and loads the Chinese line.
            mStatus = KEY_CHINESE_SUBTITLE;
            if (mSubTitleUnit!=null&&!TextUtils.isEmpty(mSubTitleUnit.line)) {
                mChineseLanguageET.setText(mSubTitleUnit.line);
                mChineseLanguageET.setSelection(mSubTitleUnit.line.length());
            }else{
                mChineseLanguageET.setText("");
            }
            // The keyboard is requested 500 ms after focus is requested, and the runnable checks
            // the manager at run time.
            mChineseLanguageET.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mInputManager != null) {
                        mInputManager.showSoftInput(mChineseLanguageET, 0);
                    }
                }
            }, 500);
            // When the tabs are showing, the Chinese tab is highlighted in white to match the
            // reset status.
            if(mChangeLanguageTitle.getVisibility()== VISIBLE){
                mChangeCHView.setTextColor(ResourceReader.getColor(R.color.white));
                mChangeENView.setTextColor(ResourceReader.getColor(R.color.color_999999));
            }
        }else{
            hideSoftInput();
        }
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.next_iv) {
            // The Chinese line must be non-empty even while the English line is being edited, so
            // next is refused until both the box and the Chinese line have text.
            if (TextUtils.isEmpty(mChineseLanguageET.getText())
                    ||mSubTitleUnit==null
                    || TextUtils.isEmpty(mSubTitleUnit.line)) {
                MToast.showToastMessage(R.string.edit_text_null_tips);
                return;
            }
            // Hiding first also schedules the keyboard to close before the listener receives the
            // edited clone.
            setVisibility(GONE);
            if(mOnSubtitleInputListener!=null){
                mOnSubtitleInputListener.onSubtitleNext(mSubTitleUnit);
            }
        } else if (id == R.id.edit_close_iv) {
            setVisibility(GONE);
            if(mOnSubtitleInputListener!=null){
                // Close reports the stored original, so edits held only in the clone are discarded
                // for the caller.
                mOnSubtitleInputListener.onSubtitleClose(mOriginalSubTitleUnit);
            }
        } else if(id==R.id.clear_input_iv){
            // Clearing fires onTextChanged, which stores the empty text in the clone and hides the
            // clear button before onSubtitleClearClick runs.
            mChineseLanguageET.setText("");
            if(mOnSubtitleInputListener!=null){
                mOnSubtitleInputListener.onSubtitleClearClick(mStatus);
            }
        }else if(id==R.id.change_ch_tv){ //  更改中文字幕
            // Passing the working copy makes it the new original and clones it again, so edits
            // made in the other language survive the switch.
            setSubtitleText(KEY_CHINESE_SUBTITLE,mSubTitleUnit);
            mChangeCHView.setTextColor(ResourceReader.getColor(R.color.white));
            mChangeENView.setTextColor(ResourceReader.getColor(R.color.color_999999));
            if(mOnSubtitleInputListener!=null){
               mOnSubtitleInputListener.onChineseClick(mSubTitleUnit);
            }
        }else if(id==R.id.change_en_tv){
            mChangeCHView.setTextColor(ResourceReader.getColor(R.color.color_999999));
            mChangeENView.setTextColor(ResourceReader.getColor(R.color.white));
            // Unlike the Chinese tab, colors change before the text reloads; the order has no
            // effect on the text.
            setSubtitleText(KEY_ENGLISH_SUBTITLE, mSubTitleUnit);
            if(mOnSubtitleInputListener!=null){
                mOnSubtitleInputListener.onEnglishClick(mSubTitleUnit);
            }
        }
    }

    public void hideSoftInput(){
        // The window token is read when the runnable runs, 500 ms later, not when this method is
        // called.
        mChineseLanguageET.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mInputManager != null) {
                    mInputManager.hideSoftInputFromWindow(
                            mChineseLanguageET.getWindowToken(), 0);
                }
            }
        }, 500);
    }
}
