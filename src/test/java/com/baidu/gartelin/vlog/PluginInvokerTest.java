/*
 * Drives PluginInvoker.invoke the way the host plugin framework does, and checks what each method
 * name leads to: screens started, toasts, draft data handed to the host callback, listener
 * messages and the (code, result) acknowledgements. Every call goes through the invoke helper,
 * whose callback appends "code:result" to results, so a test can compare the whole sequence of
 * acknowledgements at once. setUp installs a VLogProxy whose SDK callback records draft replies
 * into drafts and top1. It also clears Capture.sInited, the post manager and the draft database,
 * so each test starts with an empty draft box and no held post. tearDown unregisters any host
 * listener.
 */
package com.baidu.gartelin.vlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.baidu.huipai.gartelin.creator.request.SdkCallbackAdapter;
import com.baidu.huipai.gartelin.creator.request.UgcSdkProvider;
import com.baidu.ugc.Capture;
import com.baidu.ugc.PluginListenerManager;
import com.baidu.ugc.api.UgcSdkCallback;
import com.baidu.ugc.api.VLogProxy;
import com.baidu.ugc.database.VLogSQLiteDataManager;
import com.baidu.ugc.drafs.model.VLogDraftBean;
import com.baidu.ugc.editvideo.data.VideoMuxerData;
import com.baidu.ugc.post.newpost.PostVLogManager;
import com.baidu.ugc.ui.activity.videoshoot.VideoShootingActivity;
import com.baidu.searchbox.plugin.api.InvokeListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * PluginInvoker as the host plugin framework calls it: invoke(ctx, "UGC", method, json, cb,
 * listeners) runs Capture.init and dispatches on the method name.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginInvokerTest {
    /**
     * Draft-list JSON strings the SDK hands back through getDraftEntityList, one per call, in call
     * order.
     */
    private final List<String> drafts = new ArrayList<>();
    /**
     * What getTop1DraftEntity hands back, one entry per call; the entry is null once the draft box
     * is empty.
     */
    private final List<String> top1 = new ArrayList<>();
    /**
     * Each acknowledgement as "code:result", for example "0:null" for a started capture screen or
     * "0:" for a draft call.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * Messages the registered InvokeListener receives, each a JSON string with a methodid and a
     * param.
     */
    private final List<String> hostMessages = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The host's callback: records what the SDK hands back for the draft methods
        VLogProxy.setVLogProxy(new UgcSdkProvider() {
            @Override
            public UgcSdkCallback initUgcSdkCallback() {
                // Only the two draft replies are overridden; the test records their string
                // argument and nothing else.
                return new SdkCallbackAdapter() {
                    @Override
                    public void getDraftEntityList(String rid) {
                        drafts.add(rid);
                    }

                    @Override
                    public void getTop1DraftEntity(String rid) {
                        top1.add(rid);
                    }
                };
            }
        });
        // Clearing the flag makes each test's first invoke go through Capture.init again, instead
        // of finding it marked done by an earlier test.
        Capture.sInited = false;
        // Drops any post held from a previous test, since a held post keeps startCaptureActivity
        // from opening the screen.
        PostVLogManager.getInstance().reset();
        // Empties the draft box, so the counts and ordering asserted below only see drafts saved
        // in the test itself.
        VLogSQLiteDataManager.getInstance().deleteAll();
    }

    @After
    public void tearDown() {
        // Called with null json; listeners registered in a test stop receiving SDK messages, and
        // unregister adds nothing to results.
        invoke("unregister", null, null);
        PostVLogManager.getInstance().reset();
    }

    /**
     * Every call uses the "UGC" plugin name and the same callback, so results holds all
     * acknowledgements of a test in call order.
     */
    private void invoke(String method, String json, InvokeListener[] listeners) {
        new PluginInvoker().invoke(app, "UGC", method, json,
                (code, result) -> results.add(code + ":" + result), listeners);
    }

    @Test
    public void startCaptureActivityOpensTheCaptureScreenWithTheHostsParams() {
        // The jsonParam object becomes the bundle under "data_key"; keys it lacks, such as
        // model_id, read back as empty strings.
        invoke("startCaptureActivity",
                "{\"from\":\"index\",\"jsonParam\":{\"topic_id\":\"7\",\"topic_name\":\"cats\"}}", null);

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoShootingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("index", intent.getStringExtra("from"));
        assertEquals("none", intent.getStringExtra("shoot_type"));
        Bundle data = intent.getBundleExtra("data_key");
        assertEquals("7", data.getString("topic_id"));
        assertEquals("cats", data.getString("topic_name"));
        assertEquals("", data.getString("model_id"));
        // Code 0 with a null result is the acknowledgement of the started capture screen.
        assertEquals("0:null", results.get(0));
    }

    @Test
    public void aHeldPostKeepsTheCaptureScreenClosed() {
        // A failed post saved in the draft box; the host retries it while offline, so the post
        // stays held in the manager
        VLogDraftBean failed = new VLogDraftBean();
        failed.setTitle("retry me");
        failed.setPublishstate(2);
        failed.setPublishdata("{\"mVideoPath\":\"/sdcard/a.mp4\"}");
        // -1 gives a new row here (save below gets two distinct ids the same way); the returned id
        // is what the retry names as draft_id.
        long id = VLogSQLiteDataManager.getInstance().addOrUpdateDraftData(-1, failed);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        invoke("retryOfPostManager", "{\"draft_id\":\"" + id + "\"}", null);
        // The manager now reports a post in progress, the state that the next startCaptureActivity
        // call runs into.
        assertTrue(PostVLogManager.getInstance().isPublishVideo());

        invoke("startCaptureActivity", "{\"from\":\"index\"}", null);

        // No screen was started; the user gets the video_is_publish toast instead.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(com.baidu.ugc.R.string.video_is_publish), ShadowToast.getTextOfLatestToast());
        // Both calls are still acknowledged with 0
        assertEquals("[0:null, 0:null]", results.toString());
    }

    @Test
    public void draftBoxIsListedAndDeletedThroughTheHostCallback() throws Exception {
        // save sleeps 5 ms after each insert, so the two drafts have distinct save times and a
        // fixed order.
        int first = (int) save("first", 1000);
        int second = (int) save("second", 2000);

        // The list goes to the host callback, and the acknowledgement carries an empty result; the
        // six draft calls below give the six "0:" entries.
        invoke("getDraftEntityList", "", null);
        JSONArray list = new JSONArray(drafts.get(0));
        assertEquals(2, list.length());
        // The last saved comes first; the state goes out as a string
        assertEquals("second", list.getJSONObject(0).getString("mMainTitle"));
        assertEquals("-2", list.getJSONObject(0).getString("mState"));

        // "3,7," style ids: the trailing empty id is dropped
        invoke("deleteDrafts", "{\"draftIds\":\"" + second + ",\"}", null);
        invoke("getTop1DraftEntity", "", null);
        assertEquals(String.valueOf(first), new JSONObject(top1.get(0)).getString("id"));

        invoke("deleteAllDrafts", "", null);
        invoke("getTop1DraftEntity", "", null);
        // With the box empty, getTop1DraftEntity hands null to the callback rather than an empty
        // object.
        assertNull(top1.get(1));
        invoke("getDraftEntityList", "", null);
        // The list of an empty box is the empty JSON array, not null.
        assertEquals("[]", drafts.get(1));
        assertEquals("[0:, 0:, 0:, 0:, 0:, 0:]", results.toString());
    }

    /**
     * Inserts a new draft with the given title and duration and returns its row id; the test
     * narrows it to int for the draftIds string.
     */
    private long save(String title, long duration) throws InterruptedException {
        VLogDraftBean bean = new VLogDraftBean();
        bean.setTitle(title);
        bean.setDuration(duration);
        long id = VLogSQLiteDataManager.getInstance().addOrUpdateDraftData(-1, bean);
        Thread.sleep(5); // drafts are ordered by their save time
        return id;
    }

    @Test
    public void registeredListenerReceivesTheSdksMessagesUntilUnregistered() throws Exception {
        // Each message the SDK posts to the host is stored as it arrives.
        InvokeListener listener = hostMessages::add;
        // Once the listener array is registered, startMuxer and sendSyncPublishListener reach the
        // listener.
        invoke("register", "", new InvokeListener[]{listener});

        // startMuxer returns true while a listener is registered and posts message 105, whose
        // param JSON carries the arType passed here, 1.
        assertTrue(PluginListenerManager.startMuxer(new VideoMuxerData(), 1, null));
        PluginListenerPoster.sendSyncPublishListener("done");
        assertEquals(105, new JSONObject(hostMessages.get(0)).getInt("methodid"));
        assertEquals(1, new JSONObject(new JSONObject(hostMessages.get(0)).getString("param")).getInt("arType"));
        // The publish message is methodid 101, with the given string as its param unchanged.
        assertEquals("{\"methodid\":101,\"param\":\"done\"}", hostMessages.get(1));

        invoke("unregister", "", null);
        // After unregister, abortMuxer finds no listener and returns false, and the next publish
        // message reaches nobody, so the count stays at 2.
        assertFalse(PluginListenerManager.abortMuxer());
        PluginListenerPoster.sendSyncPublishListener("again");
        assertEquals(2, hostMessages.size());
        // register and unregister answer nothing
        assertTrue(results.isEmpty());
    }

    @Test
    public void aMissingMethodNameIsAnsweredWithMinusOneAndAnUnknownOneNotAtAll() {
        // An empty method name is answered with -1 and the failure text; an unknown name gets no
        // acknowledgement, so results holds one entry.
        invoke("", "{}", null);
        invoke("noSuchMethod", "{}", null);
        assertEquals("[-1:调用失败]", results.toString());
    }
}
