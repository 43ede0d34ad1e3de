/*
 * The base for media preview dialogs. It holds the entity, listener and model id that the caller
 * sets, and reads the previous tab from the arguments. In onStart it makes the window full-screen
 * with a translucent backdrop and keeps navigation hidden. The root view follows a downward drag
 * and dismisses the dialog once the release offset reaches 20 pixels. The back key also dismisses,
 * and a missing entity closes the dialog on start. Two report helpers send display and choose
 * events tagged with the model id.
 */
package com.baidu.ugc.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.ugc.localfile.entity.LocalEntity;
import com.baidu.ugc.provided.VlogReportManager;
import com.baidu.ugc.utils.ViewHelper;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PreviewDialogFragment extends BaseDialogFragment {
    protected View mRootView;
    protected LocalEntity mLocalEntity;
    protected PreviewDialogListener mListener;
    protected String modelId;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clears any show, cancel and dismiss listeners on the dialog, including any attached
        // during super.onActivityCreated.
        if (getDialog() != null) {
            getDialog().setOnShowListener(null);
            getDialog().setOnCancelListener(null);
            getDialog().setOnDismissListener(null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            final Window window = dialog.getWindow();
            if (window != null) {
                // A mostly transparent black backdrop behind the full-screen content.
                window.setBackgroundDrawable(new ColorDrawable(0x24000000));
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(params);

                // Navigation is hidden once here. The listener reapplies full-screen flags on
                // every system UI change, using immersive sticky on API 19 and up and low profile
                // below that.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int i) {
                        int flag = Build.VERSION.SDK_INT >= 19 ?
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                        View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION :
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN |
                                        View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                        window.getDecorView().setSystemUiVisibility(flag);
                    }
                });
            }
            // Outside touches never cancel the dialog; closing goes through the close button, a
            // drag, back, or selection.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Dismisses on the back key's down event and consumes it; other keys and the
                    // up event return false.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        dismiss();
                        return true;
                    }
                    return false;
                }
            });
        }

        // Checked on every start, so a fragment restored without its entity closes itself.
        if (mLocalEntity == null) {
            dismiss();
        }
    }

    @Override
    protected void onFindView(View rootView) {
        // Stored before super so that subclasses calling super.onFindView first can already use
        // mRootView.
        mRootView = rootView;
        super.onFindView(rootView);
    }

    @Override
    protected void onBindListener() {
        super.onBindListener();
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            private float lastY;
            private float offsetY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float currentY = event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The offset is measured in raw screen coordinates from the last down
                        // event. Upward drags pin the view at translation 0.
                        offsetY = currentY - lastY;
                        if (offsetY > 0) {
                            ViewHelper.setTranslationY(PreviewDialogFragment.this.mRootView, offsetY);
                        } else {
                            ViewHelper.setTranslationY(PreviewDialogFragment.this.mRootView, 0);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Example: releasing after 15 pixels springs the view back; releasing
                        // after 25 pixels dismisses the dialog.
                        if (offsetY > 0) {
                            if (offsetY < 20) {
                                ViewHelper.setTranslationY(PreviewDialogFragment.this.mRootView, 0);
                            } else {
                                dismiss();
                            }
                        }
                        break;
                }
                // Returning true consumes every touch that reaches the root view.
                return true;
            }
        });
    }


    @Override
    protected void onQueryArguments() {
        super.onQueryArguments();
        Bundle arguments = getArguments();
        if (arguments != null) {
            try {
                // If the key is absent, getString returns null, so mPagePreTab becomes null rather
                // than keeping its empty default.
                mPagePreTab = arguments.getString("pretab");
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is dropped with the view, so it must be set again if the view is created
        // anew.
        if (mListener != null) {
            mListener = null;
        }
    }

    public void setLocalEntity(LocalEntity entity) {
        mLocalEntity = entity;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getModelId() {
        return modelId;
    }

    public void setPreviewDialogListener(PreviewDialogListener listener) {
        mListener = listener;
    }

    public interface PreviewDialogListener {
        void onSelectClick(boolean isSelect);
    }


    protected void reportDiaplay() {
        // The only extra parameter is model_id, taken from setModelId and null if it was never
        // set.
        List<Map.Entry<String, String>> params = new ArrayList<>();
        params.add(new AbstractMap.SimpleEntry<>("model_id", getModelId()));
        // Reports a display event for the material box, sent from subclasses on resume.
        VlogReportManager.doOtherKeyReport("display", "material_box", mPageTab, mPageTag, "", mPagePreTab, mPagePreTag, "", params);

    }

    protected void reporShooseClick() {
        List<Map.Entry<String, String>> params = new ArrayList<>();
        params.add(new AbstractMap.SimpleEntry<>("model_id", getModelId()));
        // Reports a choose click, sent only when a selection passes all checks.
        VlogReportManager.doOtherKeyReport("click", "choose", mPageTab, mPageTag, "", mPagePreTab, mPagePreTag, "", params);
    }
}
