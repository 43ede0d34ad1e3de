/*
 * Keeps one shared instance that tracks a fixed table of dynamically loaded modules keyed by
 * numeric id, asks a remote service for newer jar versions, downloads them into the app's private
 * "libs" directory, and hands out loaded module objects from a cache. Each getInstance call may
 * start a background check, which is skipped when the last recorded check is too recent, when no
 * key was found in the manifest meta-data, or when a check is already running. The check thread
 * reports the highest local version of each module, downloads every listed update, then broadcasts
 * the updated ids and drops them from the module cache and the dex store so the next getModule
 * call loads them again. getModule and onModulesUpdated both synchronize on moduleCache.
 */
package com.baidu.wolf.sdk.update;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.baidu.wolf.sdk.pubinter.httpproxy.HttpProxy;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * wolf dex升级module管理类，包括dex库下载，安装，动态解析
 */
public class DexUpdater {

    /**
     * Created lazily by getInstance under the class lock; only the Context passed on the first
     * call is used.
     */
    private static DexUpdater instance;

    /**
     * Built over dexStore, so modules it loads come from the same store that onModulesUpdated
     * invalidates by id.
     */
    private ModuleLoader moduleLoader;
    private DexStore dexStore;

    /**
     * Set inside the synchronized checkUpdate before the thread starts and cleared in the thread's
     * finally block, so overlapping calls return early instead of starting a second request.
     */
    private boolean updating;
    /**
     * Maps module id to its package and class names; these ids match the dexId values in the
     * server response and the ids passed to getModule. Id 1 is the core module, which is not in
     * this table and is handled by the name "CoreModule".
     */
    private SparseArray<ModuleInfo> modules;
    /**
     * Id to loaded module object; every read and write happens while holding this object's
     * monitor.
     */
    private SparseArray<Object> moduleCache;

    /**
     * Holds downloaded jars, named "<className>_<versionCode>.jar" by downloadModule.
     */
    private final String libsDir ;
    /**
     * Receives copies of bundled asset jars so their version can be read from a real file.
     */
    private final String tempLibsDir;

    private Context context;

    /**
     * Comes from the "wolf_key" manifest meta-data; when empty or null, checkUpdate never contacts
     * the server.
     */
    private String wolfKey;

    private DexUpdater(Context context) {
        // The application context is kept so that this long-lived instance does not hold on to an
        // Activity.
        this.context = context.getApplicationContext();
        this.modules = new SparseArray<ModuleInfo>();
        this.moduleCache = new SparseArray<Object>();
        this.dexStore = new DexStore(this.context);
        this.moduleLoader = new ModuleLoader(dexStore);
        // SparseArray.append is used because the ids are added in increasing order.
        modules.append(2, new ModuleInfo(2, "com.baidu.android.sdk.appupdate.core", "AppUpdateModule","ModuleVersion"));
        modules.append(3, new ModuleInfo(3, "com.baidu.wolf.sdk.db","DatabaseModule","ModuleVersion"));
        modules.append(4, new ModuleInfo(4, "com.baidu.wolf.jsapi.api","WebAppApiModule","ModuleVersion"));
        modules.append(5, new ModuleInfo(5, "com.baidu.wolf.sdk.feedback","FeedBackModule","ModuleVersion"));
        modules.append(6, new ModuleInfo(6, "com.baidu.wolf.sdk.httpproxy.core","HttpProxyModule","ModuleVersion"));
        modules.append(7, new ModuleInfo(7, "com.baidu.wolf.push","PushModule","ModuleVersion"));
        modules.append(8, new ModuleInfo(8, "com.baidu.wolf.sdk.greedyupdate","GreedyUpdateModule","ModuleVersion"));

        // Both paths fall back to empty strings together, so later File objects resolve against
        // the same kind of base.
        if (context.getDir("libs", Context.MODE_PRIVATE) != null) {
            this.tempLibsDir = context.getDir("templibs", Context.MODE_PRIVATE).getAbsolutePath();
            this.libsDir = context.getDir("libs", Context.MODE_PRIVATE).getAbsolutePath();
        } else {
            this.tempLibsDir = "";
            this.libsDir ="";
        }
        try {
            // Missing meta-data sets the key to empty; a NameNotFoundException leaves it null,
            // which TextUtils.isEmpty also treats as no key.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if(appInfo != null && appInfo.metaData != null){
                wolfKey = appInfo.metaData.getString("wolf_key");
            }else{
                wolfKey = "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Stores "wolf_last_update_time", which checkUpdate compares against the current time.
        preferences = this.context.getSharedPreferences("wolf_sharedpreferrnces", Context.MODE_PRIVATE);
    }


    /**
     * 外部调用获取实例接口
     */
    public static synchronized DexUpdater getInstance(Context context) {
        if (instance == null) {
            instance = new DexUpdater(context);
        }
        // Runs on every call, not only the first; the guards in checkUpdate keep repeated calls
        // from issuing new requests.
        instance.checkUpdate();
        return instance;
    }

    private SharedPreferences preferences;
    /**
     * 检测更新接口
     */
    private synchronized void checkUpdate() {

        // 8小时内只检测一次
        if((System.currentTimeMillis() - preferences.getLong("wolf_last_update_time",0))<28800000L){
            return ;
        }
        // Without an app key no request is sent and no timestamp is written.
        if(TextUtils.isEmpty(wolfKey)){
            return ;
        }
        if(updating){
            return ;
        }
        updating = true;
        // Network work runs on its own thread because Android rejects network calls on the main
        // thread.
        new Thread("checkupdate") {
            @Override
            public void run() {
                JSONObject putJson = new JSONObject();
                HttpURLConnection httpUrlConnection = null;
                try {
                    httpUrlConnection = (HttpURLConnection) new URL("https://updates.example/json/updateService/getDexUpdateInfo").openConnection();
                    httpUrlConnection.setDoOutput(true);
                    httpUrlConnection.setDoInput(true);
                    httpUrlConnection.setRequestProperty("Content-Type", "text/json; charset=utf-8");
                    httpUrlConnection.setRequestMethod("POST");
                    httpUrlConnection.connect();

                    // The body looks like
                    // {"appKey":key,"sdkVersionCode":1,"dexVersionInfo":{"1":4,"3":2}}; a module
                    // whose version is 0 (no local jar found) is left out of dexVersionInfo.
                    putJson.put("appKey", wolfKey);
                    putJson.put("sdkVersionCode", 1);

                    JSONObject moduleVersionInfo = new JSONObject();
                    // The core module is reported under the id "1", matching the id == 1 branch
                    // below.
                    int moduleVersion = getModuleVersion("CoreModule");
                    if (moduleVersion > 0) {
                        moduleVersionInfo.put("1", moduleVersion);
                    }
                    for (int i = 0, length = modules.size(); i < length; i++) {
                        ModuleInfo moduleInfo = modules.valueAt(i);
                        moduleVersion = getModuleVersion(moduleInfo.className);
                        if (moduleVersion > 0) {
                            moduleVersionInfo.put("" + moduleInfo.id, moduleVersion);
                        }
                    }
                    putJson.put("dexVersionInfo", moduleVersionInfo);
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(httpUrlConnection.getOutputStream(), "utf-8"));
                    bufferedWriter.write(putJson.toString());
                    bufferedWriter.flush();
                    bufferedWriter.close();
                    InputStream responseStream = httpUrlConnection.getInputStream();
                    ByteArrayOutputStream fos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[2048];
                    int len = 0;
                    // Reads until the stream ends so the whole response is in memory before it is
                    // parsed as JSON.
                    while ((len = responseStream.read(buffer)) >= 0) {
                        fos.write(buffer, 0, len);
                        fos.flush();
                    }
                    responseStream.close();
                    String response = new String(fos.toByteArray(), "utf-8");
                    JSONObject responseJson = new JSONObject(response);
                    // A non-zero status returns before the timestamp is saved, so the next
                    // getInstance call checks again.
                    if(responseJson.getInt("status")!=0){
                        return;
                    }
                    // Saved before any download runs, so failed downloads still wait for the full
                    // interval before the next check.
                    preferences.edit().putLong("wolf_last_update_time",System.currentTimeMillis()).commit();
                    JSONArray dexUpdateInfos = responseJson.getJSONArray("dexUpdateInfos");
                    if (dexUpdateInfos == null) {
                        return;
                    }
                    int length = dexUpdateInfos.length();
                    if(length==0){
                        return ;
                    }
                    // Collects every listed id, including ids unknown to the modules table, and
                    // all of them are broadcast and invalidated.
                    int dexId[] = new int[length];
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObject = dexUpdateInfos.getJSONObject(i);
                        String url = jsonObject.getString("url");
                        String md5 = jsonObject.getString("md5");
                        int id = jsonObject.getInt("dexId");
                        int versionCode = jsonObject.getInt("dexVersionCode");
                        dexId[i] = id;
                        if (id == 1) {//core更新
                            downloadModule(url, md5, "CoreModule", versionCode);
                        } else {//module更新

                            // Ids that are neither 1 nor in the table are skipped without
                            // downloading.
                            ModuleInfo info = modules.get(id);
                            if (info != null) {
                                downloadModule(url, md5, info.className, versionCode);
                            }
                        }
                    }
                    // The local broadcast goes out before the cache entries are dropped, so a
                    // receiver that loads a module at once may still get the cached instance.
                    Intent intent = new Intent("action_wolf_sdk_updated");
                    intent.putExtra("key_wolf_update_module_ids",dexId);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    onModulesUpdated(dexId);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (httpUrlConnection != null) {
                        httpUrlConnection.disconnect();
                    }
                    // Cleared on every exit path, including early returns and exceptions, so a
                    // later call can start a new check.
                    updating = false;
                }
            }
        }.start();
    }

    /**
     * Returns the larger of the bundled asset's version and the version of the jar in libsDir, or
     * 0 if neither exists; for example asset 3 and installed 5 give 5. The asset is copied again
     * on each call.
     */
    private int getModuleVersion(String name) {
        int ver = 0;
        int tempVer = 0;
        File tempFile = new File(tempLibsDir, name + ".jar");
        if (extractAsset(tempFile, name + ".jar")) {
            tempVer = DexParser.getInstance().getVersion(tempFile);
        }
        File file = FileUtils2.findModuleFile(new File(libsDir),name);
        if (file != null) {
            ver = DexParser.getInstance().getVersion(file);
        }

        if (tempVer > ver)
            ver = tempVer;
        return ver;
    }


    /**
     * 将assets目录下的模块jar复制到临时目录
     */
    private boolean extractAsset(File destination, String assestSrcName) {
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            try {
                // The output file is created before the asset is opened, so a missing asset
                // briefly creates a file that the catch block then removes.
                fos = new FileOutputStream(destination);
                is = context.getAssets().open(assestSrcName);
                byte[] buffer = new byte[2048];
                int len;
                while ((len = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
                return true;
            } catch (IOException e) {
                if (destination.exists()) {
                    destination.delete();
                }
                return false;
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * localFile is the currently installed jar for this module, looked up before the download so
     * it can be removed once the new jar passes the md5 check.
     */
    private void downloadModule(String url, String md5, String name, int versionCode) {
        File localFile = FileUtils2.findModuleFile(new File(libsDir),name);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        HttpClient httpClient = null;
        HttpResponse httpResponse = null;
        InputStream inputStream = null;
        FileOutputStream fos = null;
        try {
            httpClient = new DefaultHttpClient();
            HttpGet getRequest = new HttpGet(url);
            File file = new File(libsDir, name + "_" + versionCode + ".jar");
            // For example, 1000 bytes already on disk send "Range: bytes=1000-".
            if (file.exists()) { // 已有部分下载则从已下载长度处续传
                long fileLength = file.length();
                getRequest.addHeader("Range", "bytes=" + fileLength + "-");
            } else {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            httpResponse = httpClient.execute(getRequest);
            int statuscode = httpResponse.getStatusLine().getStatusCode();
            if (HttpStatus.SC_OK == statuscode || HttpStatus.SC_PARTIAL_CONTENT == statuscode) {
                HttpEntity httpEntity = httpResponse.getEntity();
                inputStream = httpEntity.getContent();
                try {
                    // Appends only on 206 Partial Content; a 200 response carries the whole file,
                    // so the existing bytes are overwritten.
                    fos = new FileOutputStream(file, HttpStatus.SC_PARTIAL_CONTENT == statuscode);
                    byte[] buffer = new byte[4096];
                    int ch = 0;
                    while ((ch = inputStream.read(buffer)) != -1) {
                        fos.write(buffer, 0, ch);
                    }
                    fos.flush();
                    String md5sum = FileUtils2.md5(file.getAbsolutePath());
                    // A mismatched file is deleted so the next attempt starts from zero instead of
                    // resuming from bad bytes.
                    if (!md5sum.equals(md5)) {
                        file.delete();
                    }else{
                        localFile.delete();
                        //remove old version jar file
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fos != null)
                        fos.close();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpClient != null)
                httpClient.getConnectionManager().shutdown();
        }

    }


    /**
     * Drops each id's cached instance and its dexStore entry under the cache lock, so the next
     * getModule call for that id loads it again.
     */
    public void onModulesUpdated(int[] ids) {
        synchronized (moduleCache) {
            for (int i = 0; i < ids.length; i++) {
                moduleCache.remove(ids[i]);
                dexStore.invalidate(ids[i]);
            }
        }
    }


    /**
     * Id 6 is the http proxy module entry in the table.
     */
    public HttpProxy getHttpProxy() {
        return getModule(6,HttpProxy.class);
    }

    @SuppressWarnings("unchecked")
    private <T> T getModule(int id, Class<T> iClass) {
        synchronized (moduleCache) {
            if (moduleCache.get(id) != null) {
                try {
                    return ((T) moduleCache.get(id));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ModuleInfo info = modules.get(id);
            if (info == null) {
                switch (id) {
                    case 6:
                        info = new ModuleInfo(6, "com.baidu.wolf.sdk.httpproxy.core","HttpProxyModule","ModuleVersion");
                        break;
                    case 3:
                        info = new ModuleInfo(3, "com.baidu.wolf.sdk.db","DatabaseModule","ModuleVersion");
                        break;
                    default:
                        return null;
                }
            }
            // The fully qualified class name is the package name, a dot, then the class name, for
            // example the httpproxy.core package followed by ".HttpProxyModule" for id 6.
            Object result = moduleLoader.loadModule(info, info.packageName + "." + info.className);
            // A null result is stored too, but get then returns null, so the next call tries to
            // load again.
            moduleCache.put(id, result);
            return (T) result;
        }
    }


}
