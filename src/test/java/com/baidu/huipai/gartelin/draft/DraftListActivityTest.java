/*
 * Puts exactly two drafts in the database through VlogDataBridgeModuleTest.saveDraft and builds
 * DraftListActivity. It then lays out its RecyclerView by hand so that the rows exist as children.
 * It checks that the newer draft is on top and that tapping a row starts the editor with that
 * draft's id and the draft origin.
 */
package com.baidu.huipai.gartelin.draft;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.huipai.R;
import com.baidu.huipai.reactnative.VlogDataBridgeModuleTest;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.database.VLogSQLiteDataManager;
import com.baidu.ugc.drafs.model.VLogDraftBean;
import com.baidu.ugc.previeweditor.bean.PreviewEditorData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The draft list screen lists the stored drafts and opens the tapped one in the editor. */
@RunWith(RobolectricTestRunner.class)
public class DraftListActivityTest {

    @Test
    public void tappedDraftOpensInTheEditor() throws Exception {
        // Deletes drafts left by other tests one id at a time, so the adapter counts exactly the
        // two saved here.
        for (VLogDraftBean bean : VLogSQLiteDataManager.getInstance().queryAllOrederByTime()) {
            VLogSQLiteDataManager.getInstance().deleteDraftData(new String[]{bean.getID()});
        }
        String older = VlogDataBridgeModuleTest.saveDraft("older");
        // Gives the two drafts different save times, so newer sorts first.
        Thread.sleep(5);
        String newer = VlogDataBridgeModuleTest.saveDraft("newer");

        DraftListActivity activity = Robolectric.buildActivity(DraftListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_draft_list);
        // Without a measure and layout pass the RecyclerView has no child rows to read or click.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("草稿ID：" + newer, ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());

        // Row 1 is the older draft; the editor Intent's JSON must name its id and "draft" as where
        // it came from.
        list.getChildAt(1).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(UgcSdk.EDITOR_ACTIVITY, editor.getComponent().getClassName());
        PreviewEditorData data = PreviewEditorData.parseJSON(editor.getStringExtra(UgcSdk.EXTRA_EDITOR_DATA));
        assertEquals(older, data.dataid);
        assertEquals("draft", data.fromWhere);
    }
}
