/*
 * Shows a confirmation dialog with a title, a message and two buttons, built from the values
 * passed to the constructor. The views are looked up and wired in onCreate, so setup happens the
 * first time the dialog is shown. The left button only dismisses the dialog. The right button
 * dismisses it and, when the context is an Activity, finishes that Activity. A type of 2 hides the
 * right button and relabels the left one, leaving a single button that just closes the dialog.
 */
package com.baidu.ugc.editvideo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.baidu.ugc.R;

public class CloseOrNextDialog extends Dialog {

    private Context context;

    private int type;

    private String title;
    private String content;

    public CloseOrNextDialog(Context context, int type, String title, String content) {
        super(context);
        this.context = context;
        this.type = type;
        this.title = title;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.back_dialog);

        TextView btnLeft = (TextView) findViewById(R.id.cancel_edit_activity);
        TextView btnRight = (TextView) findViewById(R.id.give_up_edit_activity);
        TextView titleView = (TextView) findViewById(R.id.back_title);
        TextView contentView = (TextView) findViewById(R.id.video_edit_content);

        // Only type 2 is special-cased. Any other value keeps both buttons with the layout's
        // labels.
        if (type == 2){
            btnRight.setVisibility(View.GONE);
            btnLeft.setText(R.string.video_edit_next_dialog_btn);
            btnLeft.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.bg_custom_dialog_bottom_btn));
        }

        titleView.setText(title);
        contentView.setText(content);

        getWindow().setWindowAnimations(R.style.ugc_capture_dialog_animation);
        // A transparent window background leaves only the layout's own drawing visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside the dialog do not close it, so the user has to press a button.
        setCanceledOnTouchOutside(false);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    dismiss();
                }
                // With a non-Activity context, the right button only closes the dialog.
                if (context instanceof Activity){
                   ((Activity) context).finish();
                }
            }
        });
    }

}
