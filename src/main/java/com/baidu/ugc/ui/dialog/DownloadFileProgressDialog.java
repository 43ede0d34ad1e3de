/*
 * Shows a modal download-progress dialog with a round progress bar, a title and a cancel text. The
 * constructor inflates the layout and wires the views in init. Callers can then push 0..1
 * fractions through setRoundProgress and replace the title by string resource. Tapping cancel
 * notifies the listener first and then dismisses, while the back key is consumed.
 */
package com.baidu.ugc.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.baidu.ugc.R;
import com.baidu.ugc.ui.widget.RoundProgressBar;

public class DownloadFileProgressDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private RoundProgressBar mRoundProgressBar;
    private ProgressDialogListener mProgressDialogListener;
    private TextView mCancel;
    private TextView mTitle;

    public interface ProgressDialogListener {
        void onCloseClick();
    }

    public DownloadFileProgressDialog(@NonNull final Context context, ProgressDialogListener progressDialogListener) {
        super(context, R.style.GuideDialog);
        this.mContext = context;
        this.mProgressDialogListener = progressDialogListener;
        init();
    }

    private void init() {
        setContentView(R.layout.lay_download_loading_progress);
        mRoundProgressBar = (RoundProgressBar) findViewById(R.id.progress_bar);
        // Max of 100 pairs with setRoundProgress, which scales a fraction by 100 before passing it
        // to the bar.
        mRoundProgressBar.setMax(100);
        mCancel = (TextView) findViewById(R.id.loading_cancel_text);
        mTitle = (TextView) findViewById(R.id.title_tv);
        mCancel.setOnClickListener(this);
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for a back event with repeat count 0 marks it as handled, so the
                // dialog's default back handling is skipped; every other key event returns false
                // and follows the defaults.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    public void setRoundProgress(float percent) {
        // Truncates rather than rounds, so 0.456 becomes (int) 45.6 = 45. The bar is only touched
        // when that integer changes, so a stream of small fraction updates makes few setProgress
        // calls.
        if (mRoundProgressBar != null) {
            if (mRoundProgressBar.getProgress() != (int) (percent * 100)) {
                mRoundProgressBar.setProgress((int) (percent * 100));
            }
        }
    }

    public void setTitleText(@StringRes int res){
        mTitle.setText(res);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.loading_cancel_text){
            if(mProgressDialogListener != null){
                // The listener runs before dismiss, while the dialog is still showing. A null
                // listener just means the dialog closes.
                mProgressDialogListener.onCloseClick();
            }
            dismiss();
        }
    }
}
