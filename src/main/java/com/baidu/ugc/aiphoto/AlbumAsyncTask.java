package com.baidu.ugc.aiphoto;

import android.os.AsyncTask;

/**
 * Base of the album loading task: an AsyncTask (execute, getStatus, cancel).
 */
public abstract class AlbumAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
