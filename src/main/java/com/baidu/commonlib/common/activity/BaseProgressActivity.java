/*
 * Adds one shared spinner progress dialog to the title-bar activity and registers the activity
 * with DataManager while it is in the foreground. The show methods replace whatever dialog is
 * held, ensureProgressDialog shows one only when none is visible, and dismissDialog skips a
 * finishing activity. onDestroy closes a visible dialog before the activity goes away, and the
 * title bar's left button acts as a back press.
 */
package com.baidu.commonlib.common.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.baidu.commonlib.R;
import com.baidu.commonlib.DataManager;
import com.baidu.commonlib.common.ApiException;
import com.baidu.commonlib.common.callback.ErrorCallback;

public class BaseProgressActivity extends BaseTitleActivity implements ErrorCallback
{
    protected ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The pop in onPause pairs with the push in onResume, so the activity is registered only
        // between those two callbacks.
        DataManager.getInstance().popActivity(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        DataManager.getInstance().pushActivity(this);
    }

    /**
     * Does nothing by default; subclasses override it to react to API errors.
     */
    @Override
    public void onException(ApiException exception)
	{
	}

	public ProgressDialog showProgressDialog(Context context)
	{
		try
		{
			// Dismisses a dialog it already holds before replacing it. If show
			// throws, this returns null while the field keeps the unshown dialog.
			if (null != progressDialog && progressDialog.isShowing()) progressDialog.dismiss();
			progressDialog = new ProgressDialog(context, R.style.LoadingDialogTheme);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.refreshing));
			progressDialog.show();
			return progressDialog;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Works like the overload above but shows the given message instead of the refreshing string.
	 */
	public ProgressDialog showProgressDialog(Context context, String str)
	{
		try
		{
			if (null != progressDialog && progressDialog.isShowing()) progressDialog.dismiss();
			progressDialog = new ProgressDialog(context, R.style.LoadingDialogTheme);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(str);
			progressDialog.show();
			return progressDialog;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	@Override
    protected void onStop()
    {
        super.onStop();
    }

	@Override
    protected void onDestroy()
    {
        if (null != progressDialog && progressDialog.isShowing()) progressDialog.dismiss();
        super.onDestroy();
    }

	public void dismissProgressDialog()
    {
		try
		{
			// Skips the dismiss once the activity is finishing; onDestroy closes a visible dialog
			// in that case.
			if (!isFinishing() && null != progressDialog && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

    }

    public void ensureProgressDialog()
    {
		// Stores the return value, so if showing fails the field becomes null instead of holding
		// the unshown dialog.
		if (!isFinishing() && (null == progressDialog || !progressDialog.isShowing()))
		{
			progressDialog = showProgressDialog(this);
		}
    }

    @Override
    public void refreshData()
    {
    }

    @Override
    public void onTitleBarLeftButtonClick(View v)
    {
        super.onTitleBarLeftButtonClick(v);
        // By default the left title button goes back, after any superclass handling.
        onBackPressed();
    }
}
