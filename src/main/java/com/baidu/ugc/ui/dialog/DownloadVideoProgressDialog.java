/*
 * Shows a video-download progress dialog whose close callback reports whether the download
 * succeeded. Progress arrives as a 0..1 fraction, and the owner records the outcome with
 * setDownloadVideoSuccess. The cancel text only dismisses. The dismiss listener this dialog
 * registers on itself then hands the stored flag to the ProgressDialogListener, so the flag must
 * be set before dismissing for the listener to see it.
 */
package com.baidu.ugc.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.baidu.ugc.R;
import com.baidu.ugc.ui.widget.RoundProgressBar;

public class DownloadVideoProgressDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener {

    private Context mContext;
    private RoundProgressBar mRoundProgressBar;
    private ProgressDialogListener progressDialogListener;
    private TextView mCancel;
    /**
     * Read only inside onDismiss, so the listener gets whatever value was set last, false by
     * default.
     */
    public boolean mIsDownloadVideoSuccess = false;

    public interface ProgressDialogListener {
        void onCloseClick(boolean isDownloadSuccess);
    }

    public DownloadVideoProgressDialog(Context context, ProgressDialogListener progressDialogListener) {
        super(context, R.style.GuideDialog);
        this.mContext = context;
        this.progressDialogListener = progressDialogListener;
        init();
    }

    public void setDownloadVideoSuccess(boolean isDownloadVideoSuccess) {
        this.mIsDownloadVideoSuccess = isDownloadVideoSuccess;
    }

    private void init() {
        setContentView(R.layout.download_progress_view);
        // Outside taps no longer close the dialog; the back key still cancels it, and that also
        // ends in onDismiss.
        setCanceledOnTouchOutside(false);
        mRoundProgressBar = (RoundProgressBar) findViewById(R.id.progress_bar);
        mRoundProgressBar.setMax(100);
        mRoundProgressBar.setRoundProgressColor(mContext.getResources().getColor(R.color.white));
        mCancel = (TextView) findViewById(R.id.loading_cancel_text);
        mCancel.setOnClickListener(this);

        setOnDismissListener(this);
    }

    public void setRoundProgress(float percent) {
        // Same scaling as the file dialog: 0.999 gives (int) 99.9 = 99. Equal values skip
        // setProgress.
        if (mRoundProgressBar != null) {
            if (mRoundProgressBar.getProgress() != (int) (percent * 100)) {
                mRoundProgressBar.setProgress((int) (percent * 100));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.loading_cancel_text){
            // The listener is not called here; onDismiss does that, so cancelling and other
            // dismissals report through one path.
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if(progressDialogListener != null){
            progressDialogListener.onCloseClick(mIsDownloadVideoSuccess);
        }
    }

}
