/*
 * Static entry points for the capture plugin. init sets up the UgcSdk singleton once, and the
 * other methods change its start data, drafts and login state through it. Call init first, because
 * getSelectToppic reads the start data that init installs.
 */
package com.baidu.ugc;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.PluginBase;
import com.baidu.minivideo.plugin.capture.CapturePlugin;
import com.baidu.ugc.api.IPoxy;
import com.baidu.ugc.api.VLogProxy;
import com.baidu.ugc.ar.ArSettings;
import com.baidu.ugc.bean.TopicSelect;
import com.baidu.ugc.drafs.DraftManager;
import com.baidu.ugc.drafs.model.VideoDraftBean;
import com.baidu.ugc.post.PostConstant;
import com.baidu.ugc.post.VLogLocalLogUtil;
import com.baidu.ugc.ui.manager.UgcFileManager;

public class Capture {

    public static final String VERSION_TIME = "-1";

    public static boolean sInited;
    public static String mAsyncUpload = "0";

    public static void init(Context context) {
        if (UgcSdk.DEBUG) {
            if (!"-1".equals(VERSION_TIME))
                Toast.makeText(context, "version_time (" + "-1" + ")", Toast.LENGTH_LONG)
                        .show();
        }

        // sInited is set before any setup step. So if a step throws, the flag is already true and
        // later calls skip setup.
        if (sInited)
            return;
        sInited = true;
        /**
         * 插件初始化
         */
        CapturePlugin.init(context);

        UgcSdk.getInstance().initContext(context);

        // This must come before the getIPoxy call further down, which uses the proxy registered
        // here.
        setPoxy(VLogProxy.getVLogProxy());

        // init cache dir
        UgcSdk.getInstance().setCacheDir(UgcFileManager.getBaiDuUgcCacheFile().getAbsolutePath());

        // The start data is built from empty strings, zero and the current mAsyncUpload flag.
        // Changing mAsyncUpload therefore only takes effect if done before the first init.
        String startData = UgcStartDataManager.structureStartData(false, "", "",
                "", 0, mAsyncUpload);

        UgcSdk.StartData data = UgcSdk.StartData.parseJSON(startData);
        UgcSdk.getInstance().setStartData(data);
        UgcSdk.getInstance().getIPoxy()
                .isSoloader(ArSettings.getArBrandType());
        ArSettings.setArBrandType("initData", 1);
        if (PostConstant.DEBUG) {
            VLogLocalLogUtil.getInstance(context).start(PostConstant.TAG);
        }

        /**
         * 插件初始化
         */
        PluginBase.initPluginContext(context);
    }

    /* UgcSdk Connection Poxy*/
    public static void setPoxy(IPoxy poxy) {
        UgcSdk.getInstance().init(new byte[0], poxy);
    }

    /**
     * can select  the topic from startData
     */
    public static void updateSelectTopic(String id, String name) {
        TopicSelect select = getSelectToppic();
        select.id = id;
        select.name = name;
        // The topic counts as selected only when its name is non-empty; the id is not checked. The
        // shared start data object is changed in place.
        select.selected = !TextUtils.isEmpty(select.name);
    }

    public static TopicSelect getSelectToppic() {
        return UgcSdk.getInstance().getStartData().topicSelect;
    }

    public static void updateDraftVisibleResumePage(Context context, String json,
            boolean triggleOnResume) {
        VideoDraftBean draftBean = new VideoDraftBean();
        // Each call parses the JSON into a new bean and then hands that bean to DraftManager.
        draftBean.parse(json);
        DraftManager.getInstance().updateDraftVisibleResumePage(context, draftBean, triggleOnResume);
    }

    public static void onLiginChanged(boolean isLogin) {
        UgcSdk.getInstance().onLiginChanged(isLogin);
    }

    public static void updateDraftwithUserId(Context stPost, String userId) {
        VideoDraftBean currentEditDraft = DraftManager.getInstance().getCurrentEditDraft();
        // The current edit draft is changed in place, then turned into JSON and passed back
        // through updateDraftVisibleResumePage. That method parses it into a fresh bean and calls
        // DraftManager with triggleOnResume true.
        currentEditDraft.setUserID(userId);
        Capture.updateDraftVisibleResumePage(stPost, currentEditDraft.toJson().toString(), true);
    }
}
