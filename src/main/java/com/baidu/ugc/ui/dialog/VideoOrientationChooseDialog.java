package com.baidu.ugc.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.baidu.ugc.R;

/**
 * Asks for the orientation of the video to edit: the positive button is landscape (16:9), the
 * negative portrait (9:16), the neutral one cancels.
 */
public class VideoOrientationChooseDialog extends AlertDialog {

    public VideoOrientationChooseDialog(Context context, DialogInterface.OnClickListener listener) {
        super(context);
        setMessage(context.getString(R.string.ugc_capture_orientation_choose));
        setButton(BUTTON_POSITIVE, context.getString(R.string.ugc_capture_orientation_horizontal), listener);
        setButton(BUTTON_NEGATIVE, context.getString(R.string.ugc_capture_orientation_vertical), listener);
        setButton(BUTTON_NEUTRAL, context.getString(R.string.ugc_capture_orientation_cancel), listener);
    }
}
