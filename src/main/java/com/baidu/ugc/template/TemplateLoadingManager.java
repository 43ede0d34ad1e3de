/*
 * Shows a non-cancellable progress dialog while a template downloads and passes only the final
 * outcome to a DownloadStatus listener. It registers itself as the TemplateDownloadManager
 * callback: onStarted opens the dialog, onProgress drives its bar, and onCompleted or onFailed
 * close it before notifying the listener. A cancelled download is restarted for the same bean a
 * limited number of times before it is reported as a failure.
 */
package com.baidu.ugc.template;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;

import com.baidu.ugc.R;
import com.baidu.ugc.bean.TemplateBean;
import com.baidu.ugc.download.exception.DownloadException;
import com.baidu.ugc.ui.widget.RoundProgressBar;

/**
 * 模板下载时弹框的loading处理
 */
public class TemplateLoadingManager implements DialogInterface.OnKeyListener, TemplateDownloadManager.DownloadStatus {

    private DownloadStatus mDownloadStatusListener;
    private Dialog mDialog;
    private RoundProgressBar mProgressBar;
    private Activity mActivity;
    private TemplateBean mBean;
    /**
     * Counts the attempts for the current bean; startDownload resets it to 1.
     */
    private int requestTime;

    public TemplateLoadingManager(Activity activity, DownloadStatus downloadStatusListener){
        mActivity = activity;
        mDownloadStatusListener = downloadStatusListener;
    }

    public void startDownload(TemplateBean bean){
        mBean = bean;
        requestTime = 1;
        TemplateDownloadManager.startDownload(mActivity, mBean, this);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consumes the first Back press so the dialog stays open during the download. Repeated
        // Back events and all other keys are not consumed.
        return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
    }

    @Override
    public void onStarted() {
        showDialog();
    }

    @Override
    public void onProgress(long finished, long total, int progress) {
        setProgress(progress);
    }

    @Override
    public void onCompleted(final String file) {
        dismissDialog();
        if(mDownloadStatusListener != null){
            mDownloadStatusListener.onCompleted(file);
        }
    }

    @Override
    public void onFailed(DownloadException e) {
        dismissDialog();
        if(mDownloadStatusListener != null){
            mDownloadStatusListener.onFailed(e);
        }
    }

    @Override
    public void onDownloadCanceled() {
        // Retries while requestTime is 1, 2 or 3, so one bean gets at most four attempts. The
        // dialog stays up between attempts, and the fourth cancel is reported as onFailed.
        if(requestTime < 4 && mBean != null){
            requestTime++;
            TemplateDownloadManager.startDownload(mActivity, mBean,this);
            return;
        }
        dismissDialog();
        if(mDownloadStatusListener != null){
            mDownloadStatusListener.onFailed(new DownloadException("download be canceled!"));
        }
    }

    private void setProgress(int progress) {
        // Skips repeated values. Until the dialog is built, mProgressBar is null and progress is
        // dropped.
        if(mProgressBar != null && mProgressBar.getProgress() != progress){
            mProgressBar.setProgress(progress);
        }
    }

    private void showDialog(){
        if(mDialog == null){
            mDialog = new Dialog(mActivity);
            mDialog.setCancelable(false);
            mDialog.setOnKeyListener(this);
            mDialog.setContentView(R.layout.dialog_template_loading);
            mProgressBar = mDialog.findViewById(R.id.progress_bar);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        if(!mDialog.isShowing()){
            mDialog.show();
        }
    }

    private void dismissDialog(){
        // Skips dismissal when the dialog was never shown or the activity is finishing.
        if(mDialog == null || !mDialog.isShowing() || mActivity == null || mActivity.isFinishing()){
            return;
        }
        mDialog.dismiss();
    }

    public interface DownloadStatus{
        void onCompleted(final String file);
        void onFailed(DownloadException e);
    }
}
