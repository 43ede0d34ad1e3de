/*
 * Wraps every content view in a fixed frame layout and, when enabled, inflates a title bar into it
 * with a left button, a middle title and a right button. All three setContentView overloads lead
 * to the last one, which builds the bar, wires one shared click listener and calls onTitleBarReady
 * before adding the content. The setters check for null, so calls made before setContentView
 * change no view. Setting an icon, text or background on a side button makes that button visible
 * unless its visibility was set directly; two flags record this until resetTitleBar clears them.
 */
package com.baidu.commonlib.common.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.baidu.commonlib.R;

public abstract class BaseTitleActivity extends FragmentActivity
{
    private View titleBar = null;
    private LinearLayout titleBarContainer = null;
    private TextView leftButton = null;
    private TextView rightButton = null;
    private TextView titleText = null;

    /**
     * Nothing in this class changes this flag, so the title bar is always built.
     */
    private boolean titleBarEnabled = true;
    /**
     * Each flag becomes true once a caller sets that side's visibility directly. After that, the
     * content setters stop forcing the side visible. Only resetTitleBar sets the flags back to
     * false.
     */
    private boolean leftVisibilitySet = false;
    private boolean rightVisibilitySet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // refreshData runs on every resume, including the first one after onCreate, so subclasses
        // reload their data each time the activity returns to the foreground.
        refreshData();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    public void resetTitleBar()
    {
        // Each clearing setter calls a show-if-hidden check first, so a hidden button whose
        // visibility was not set directly becomes visible. The flags are cleared only afterwards,
        // so an earlier direct hide still holds through the reset.
        setTitleText((String) null);
        setLeftBackground((Drawable) null);
        setLeftIcon((Drawable) null);
        setLeftText((String) null);
        setRightBackground(null);
        setRightIcon((Drawable) null);
        setRightText((String) null);
        rightVisibilitySet = false;
        leftVisibilitySet = false;
    }

    /**
     * Before the bar exists, getLeftVisibility reports GONE, so this calls
     * setLeftVisibility(VISIBLE). That sets the flag and turns off later automatic showing for the
     * left side.
     */
    protected void showLeftIfHidden()
    {
        if (leftVisibilitySet)
        {
            return;
        }
        if (getLeftVisibility() == View.INVISIBLE || getLeftVisibility() == View.GONE)
            setLeftVisibility(View.VISIBLE);
    }

    protected void showRightIfHidden()
    {
        if (rightVisibilitySet)
        {
            return;
        }
        if (getRightVisibility() == View.INVISIBLE || getRightVisibility() == View.GONE)
            setRightVisibility(View.VISIBLE);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        // The layout is inflated with no parent, so its root layout params are dropped and the
        // MATCH_PARENT params of the next overload are used instead.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view)
    {
        setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        // Each call replaces the whole window content with the frame layout. Calling it twice
        // rebuilds the title bar and drops the earlier content view.
        super.setContentView(R.layout.frame_baidu_activity);
        if (titleBarEnabled)
        {
            titleBarContainer = (LinearLayout) findViewById(R.id.baidu_activity_title);
            titleBar = getLayoutInflater().inflate(R.layout.frame_title, null);

            leftButton = (TextView) titleBar.findViewById(R.id.title_btn_left);
            leftButton.setOnClickListener(titleClickListener);

            rightButton = (TextView) titleBar.findViewById(R.id.title_btn_right);
            rightButton.setOnClickListener(titleClickListener);

            titleText = (TextView) titleBar.findViewById(R.id.title_text_middle);
            titleText.setOnClickListener(titleClickListener);

            titleBarContainer.addView(titleBar, new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
            // Runs after the bar views are wired but before the content view is attached, so
            // overrides can set up the title bar but cannot yet find views in the content.
            onTitleBarReady();
        }
        ((LinearLayout) findViewById(R.id.baidu_activity_container)).addView(view, params);
    }

    /**
     * Shows the title bar built by setContentView; nothing happens before it is built.
     */
    public void showTitleBar()
    {
        if (titleBarContainer != null)
            titleBarContainer.setVisibility(View.VISIBLE);
    }

    public void setTitleText(String text)
    {
        if (titleText != null)
            titleText.setText(text);
    }

    public void setTitleText(int resid)
    {
        if (titleText != null)
            titleText.setText(resid);
    }

    @Override
    public void setTitle(CharSequence title)
    {
        // Unlike setTitleText, this also clears focus on the title view.
        if (titleText != null)
        {
            titleText.setText(title);
            titleText.clearFocus();
        }
    }

    @Override
    public void setTitle(int id)
    {
        if (titleText != null)
            titleText.setText(id);
    }

    @Override
    public void setTitleColor(int color)
    {
        if (titleText != null)
        {
            // The argument is treated as a color value on every API level.
            if (Build.VERSION.SDK_INT >= 23)
                titleText.setTextColor(color);
            else
                titleText.setTextColor(color);
        }
    }

    /**
     * Called from onResume; subclasses supply the data reload.
     */
    public abstract void refreshData();

    public void setLeftVisibility(int visibility)
    {
        leftVisibilitySet = true;
        if (leftButton != null)
            leftButton.setVisibility(visibility);
    }

    public int getLeftVisibility()
    {
        // Reports GONE until the bar is built, which the show-if-hidden checks treat as hidden.
        return leftButton != null ? leftButton.getVisibility() : View.GONE;
    }

    public void setLeftIcon(Drawable drawable)
    {
        showLeftIfHidden();
        if (leftButton != null)
            leftButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    /**
     * id is a drawable resource for the left slot; 0 in the other slots means no drawable.
     */
    public void setLeftIconRes(int id)
    {
        showLeftIfHidden();
        if (leftButton != null)
            leftButton.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);
    }

    public void setLeftButtonIcon(int id)
    {
        setLeftIconRes(id);
    }

    public void setLeftBackground(Drawable drawable)
    {
        showLeftIfHidden();
        if (leftButton != null)
            leftButton.setBackgroundDrawable(drawable);
    }

    public void setLeftText(String leftText)
    {
        showLeftIfHidden();
        if (leftButton != null)
            leftButton.setText(leftText);
    }

    public void setRightVisibility(int visibility)
    {
        rightVisibilitySet = true;
        if (rightButton != null)
            rightButton.setVisibility(visibility);
    }

    public int getRightVisibility()
    {
        return rightButton != null ? rightButton.getVisibility() : View.GONE;
    }

    public void setRightIcon(Drawable drawable)
    {
        showRightIfHidden();
        if (rightButton != null)
            rightButton.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    public void setRightBackground(Drawable drawable)
    {
        showRightIfHidden();
        if (rightButton != null)
            rightButton.setBackgroundDrawable(drawable);
    }

    /**
     * id is a string resource id.
     */
    public void setRightText(int id)
    {
        showRightIfHidden();
        if (rightButton != null)
            rightButton.setText(id);
    }

    public void setRightText(String str)
    {
        showRightIfHidden();
        if (rightButton != null)
            rightButton.setText(str);
    }

    public void onTitleBarReady()
    {

    }

    public void onTitleBarClick(View v)
    {

    }

    public void onTitleBarLeftButtonClick(View v)
    {

    }

    public void onTitleBarRightButtonClick(View v)
    {

    }

    /**
     * One listener serves all three title views and dispatches by view id to the overridable
     * hooks; any other id is ignored.
     */
    private View.OnClickListener titleClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            int id = v.getId();
            if (id == R.id.title_btn_left)
            {
                onTitleBarLeftButtonClick(v);
            }
            else if (id == R.id.title_text_middle)
            {
                onTitleBarClick(v);
            }
            else if (id == R.id.title_btn_right)
            {
                onTitleBarRightButtonClick(v);
            }
        }
    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Returns false and changes nothing when the bar has not been built, and returns true once the
     * enabled state is applied.
     */
    public boolean setLeftEnabled(boolean flag)
    {
        if (leftButton == null)
            return false;
        leftButton.setEnabled(flag);
        return true;
    }

    public boolean setRightEnabled(boolean flag)
    {
        if (rightButton == null)
            return false;
        rightButton.setEnabled(flag);
        return true;
    }

    @Override
    public void onBackPressed()
    {
        // Exceptions from the default back handling are printed rather than passed on to the
        // caller.
        try
        {
            super.onBackPressed();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    private static boolean sFlag = false;
}
