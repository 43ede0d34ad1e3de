package com.baidu.ugc.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

/**
 * Runs a fixed sequence of setup hooks after any setContentView overload. Subclasses override only
 * the hooks they need.
 */
public abstract class SuperActivity extends FragmentActivity {

    public boolean isDestoyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initContentView();
    }

    /**
     * Set activity content to an explicit view.  This view is placed directly
     * into the activity's view hierarchy.  It can itself be a complex view hierarchy.
     * When calling this method, the layout parameters of the specified
     * view are ignored.  Both the width and the height of the view are set by
     * default to {@link ViewGroup.LayoutParams#MATCH_PARENT}. To use your own
     * layout parameters, invoke {@link #setContentView(View, ViewGroup.LayoutParams)}
     * instead.
     *
     * @param view The desired content to display.
     */
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initContentView();
    }

    /**
     * Set activity content to an explicit view.  This view is placed directly
     * into the activity's view hierarchy.  It can itself be a complex view
     * hierarchy.
     *
     * @param view   The desired content to display.
     * @param params Layout parameters for the view.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initContentView();
    }

    /**
     * The order is arguments, views, listeners, then data, so each hook can use what the earlier
     * ones set up. Every setContentView call runs the whole sequence again.
     */
    private void initContentView() {
        onQueryArguments(getIntent());
        onFindView();
        onBindListener();
        onApplyData();
    }

    protected void onQueryArguments(Intent intent) {

    }

    protected void onFindView() {

    }

    protected void onBindListener() {

    }

    protected void onApplyData() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy() {
        // Set before super so code running during destruction already sees true.
        isDestoyed = true;
        super.onDestroy();
    }

    public Activity getActivity() {
        return this;
    }

}
