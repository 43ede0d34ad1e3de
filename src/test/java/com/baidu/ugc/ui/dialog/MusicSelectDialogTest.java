/*
 * Starts a local backend on the fixed port 18080, stores a demo login in DataManager and
 * PrefsStore, then opens MusicSelectDialog in a Robolectric activity. It polls until the dialog's
 * ViewPager adapter fills from the backend's categories. It then checks that the pager, the tab
 * strip and the first page agree: three categories, the same first title, the info row visible and
 * a MusicSearchLayout as the first page.
 */
package com.baidu.ugc.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.baidu.commonlib.DataManager;
import com.baidu.commonlib.util.PrefsStore;
import com.baidu.ugc.R;
import com.baidu.ugc.feature.music.MusicSearchLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.backend.BackendServer;

/**
 * The editor's music dialog lists the music categories the backend serves, one tab and one
 * search page each.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicSelectDialogTest {
    /**
     * Created fresh in each setUp and stopped in each tearDown, so no server outlives a test.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The port is fixed, so a server left running from an earlier test would clash with this
        // one.
        server = BackendServer.start(18080);
        // The same demo account is written to DataManager and to prefs under account_key and
        // password_key before the dialog makes any request.
        DataManager.getInstance().setUserName("demo");
        PrefsStore.putValue(RuntimeEnvironment.getApplication(), "account_key", "demo");
        PrefsStore.putValue(RuntimeEnvironment.getApplication(), "password_key", "demo1234");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theDialogShowsOneTabAndPagePerCategory() throws Exception {
        // setup() drives the activity through create, start and resume, so the dialog has a live
        // window to attach to.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MusicSelectDialog dialog = new MusicSelectDialog(activity, null);
        dialog.show();
        ViewPager pager = dialog.findViewById(R.id.music_view_pager);
        // Polls for up to 500 rounds of 20 ms, about 10 s. Each round idles the main looper so
        // results posted back to it run, and the loop ends as soon as the adapter has a page; if
        // it never does, the count assertion below fails with 0.
        for (int i = 0; i < 500 && (pager.getAdapter().getCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("热门", pager.getAdapter().getPageTitle(0));
        // The tab view's first child holds one child per tab, so its child count is the number of
        // tabs.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.music_cat_tabs)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals("热门", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.music_info_ll).getVisibility());
        assertTrue(pager.getChildAt(0) instanceof MusicSearchLayout);
    }
}
