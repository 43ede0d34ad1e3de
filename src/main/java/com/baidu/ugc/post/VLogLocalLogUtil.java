/*
 * Copies logcat output for one tag into a file, keeping only lines that mention this process id. A
 * lazily created singleton picks a directory on external storage when it is mounted, or the app's
 * internal files directory otherwise, and creates it. start runs a LogDumper thread that executes
 * logcat with the tag and writes matching lines to gartelin.log there; stop clears the running
 * flag and destroys the logcat process.
 */
package com.baidu.ugc.post;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VLogLocalLogUtil {
    /**
     * Built on the first getInstance call; the context of that first call alone decides the
     * directory, and later contexts are ignored.
     */
    private static VLogLocalLogUtil INSTANCE;
    private LogDumper mLogDumper = null;
    private int mPId;

    public static String LOCAL_DIRECTORY_NAME = "gartelin_local_log$$$";
    public static String LOCAL_FILE_NAME = "gartelin.log";
    private static String PATH_LOGCAT;

    private VLogLocalLogUtil(Context context) {
        init(context);
        mPId = android.os.Process.myPid();
    }

    /**
     * Public and re-runnable: a second call recomputes the static path, which affects only dumpers
     * built afterwards.
     */
    public void init(Context context) {
        if (Environment.getExternalStorageState().equals (Environment.MEDIA_MOUNTED))
        {
            PATH_LOGCAT = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + LOCAL_DIRECTORY_NAME;
        }
        else
        {
            // 如果SD卡不存在或无法使用,则使用内部储储空间
            PATH_LOGCAT = context.getFilesDir().getAbsolutePath() + File.separator + LOCAL_DIRECTORY_NAME;
        }

        File file = new File(PATH_LOGCAT);
        if (!file.exists())
        {
            // If the directory still does not exist, the dumper cannot open its file, out stays
            // null and lines are read but not written.
            file.mkdirs();
        }
    }

    public static VLogLocalLogUtil getInstance(Context context){
        if (INSTANCE == null) {
            INSTANCE = new VLogLocalLogUtil(context);
        }

        return INSTANCE;
    }

    public void start(String tag)
    {
        // Both SdkInitializer and Capture start the dump: a second start() without stop() in
        // between keeps the running thread.
        if(mLogDumper == null){
            // The id is compared as text, so a line is kept when those digits appear anywhere in
            // it.
            mLogDumper = new LogDumper (String.valueOf(mPId), PATH_LOGCAT, tag);
            mLogDumper.start();
        }
    }

    public void stop()
    {
        if (mLogDumper != null)
        {
            mLogDumper.stopLogs();
            // The reference is dropped right away, so the next start() builds a new dumper. The
            // old thread exits once the logcat process it reads from has been destroyed.
            mLogDumper = null;
        }
    }

    private class LogDumper extends Thread
    {
        private volatile Process logcatProc;
        private BufferedReader mReader = null;
        private volatile boolean mRunning = true;
        String cmds = null;
        private String mPID;
        private FileOutputStream out = null;

        public LogDumper(String pid, String dir, String tag)
        {
            mPID = pid;
            try
            {
                // Opened on the calling thread and without append, so each new dumper empties the
                // file left by the previous run.
                out = new FileOutputStream(new File(dir, LOCAL_FILE_NAME));
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }

            // The -s option silences every tag except the one given.
            cmds = "logcat -s " + tag; // 目前只要搜这个tag的日志
        }

        public String getFileName()
        {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
            return fmt.format(new Date(System.currentTimeMillis()));
        }

        public void stopLogs()
        {
            mRunning = false;
            // Read once into a local, since the finally block in run may set the field to null
            // between the check and the destroy call.
            Process proc = logcatProc;
            if (proc != null)
            {
                proc.destroy();
            }
        }


        @Override
        public void run()
        {
            try
            {
                logcatProc = Runtime.getRuntime().exec(cmds);
                mReader = new BufferedReader (new InputStreamReader(logcatProc.getInputStream()), 1024);
                String line = null;
                // mRunning is tested before each read and again after it, because readLine can
                // block until logcat prints; a stop that lands before logcatProc is assigned
                // leaves the loop before its first read, and the finally block then destroys the
                // process.
                while (mRunning && (line = mReader.readLine()) != null)
                {
                    if (!mRunning)
                    {
                        break;
                    }
                    if (line.length() == 0)
                    {
                        continue;
                    }
                    if (out != null && line.contains(mPID))
                    {
                        // Each kept line is indented by two spaces and ended with a newline,
                        // encoded with the platform default charset.
                        out.write(("  " + line + "\n").getBytes());
                    }
                }

            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Runs after a normal end or an IOException, releasing the process, reader and
                // file in that order.
                if (logcatProc != null)
                {
                    logcatProc.destroy();
                    logcatProc = null;
                }
                if (mReader != null)
                {
                    try
                    {
                        mReader.close();
                        mReader = null;
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (out != null)
                {
                    try
                    {
                        out.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    out = null;
                }
            }
        }
    }
}
