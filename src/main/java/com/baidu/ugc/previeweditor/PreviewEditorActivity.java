/*
 * Runs one edit session on top of the shared VLogManage engine. onCreate parses the edit data and
 * opens either the preview or the editor fragment, and both fragments reach the engine only
 * through this host's getters. Each listener setter swaps the listener the shown fragment hands
 * over in the engine, so moving from preview to editor leaves just the editor's listeners
 * attached. The picked media list in VideoImagePicker is kept in step with the preview by sort,
 * deleteItem and addMaterial. onDestroy releases the engine.
 */
package com.baidu.ugc.previeweditor;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.ugc.R;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.editvideo.data.MultiMediaData;
import com.baidu.ugc.editvideo.data.MultiMediaDataManage;
import com.baidu.ugc.editvideo.record.preview.GLMediaPreviewView;
import com.baidu.ugc.editvideo.record.processor.AEffectProcessor;
import com.baidu.ugc.editvideo.record.processor.IEffectProcessor;
import com.baidu.ugc.editvideo.record.processor.adapter.MultiMediaDataSourceViewAdapter;
import com.baidu.ugc.editvideo.record.source.multimedia.IMultiMediaPreparedListener;
import com.baidu.ugc.editvideo.record.source.multimedia.MultiMediaStateEventListener;
import com.baidu.ugc.editvideo.record.source.multimedia.MultiMediaTimelineUpdateListener;
import com.baidu.ugc.editvideo.record.source.multimedia.VlogEditManager;
import com.baidu.ugc.editvideo.record.source.multimedia.exo.ijk.IMediaPlayer;
import com.baidu.ugc.editvideo.record.source.multimedia.exoplayer.VLogAudioPlayer;
import com.baidu.ugc.localfile.VideoImagePicker;
import com.baidu.ugc.localfile.entity.LocalEntity;
import com.baidu.ugc.previeweditor.bean.PreviewEditorData;
import com.baidu.ugc.previeweditor.editor.EditorFragment;
import com.baidu.ugc.previeweditor.manage.VLogManage;
import com.baidu.ugc.previeweditor.preview.PreviewFragment;
import com.baidu.ugc.ui.activity.BaseActivity;
import com.baidu.ugc.ui.activity.videoshoot.VideoShootingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Host of the video editor, started by UgcSdk.startVideoEditActivity with the edit data as JSON.
 * Preview data (PREVIEW_TYPE) opens the preview, which plays the picked media with its sort panel
 * and can go on to the editor; any other data opens the editor. Both fragments take the shared
 * engine (VLogManage) from here, and the listeners they hand back are registered there.
 */
public class PreviewEditorActivity extends BaseActivity implements EditorFragment.OnFragmentInteractionListener,
        PreviewFragment.OnFragmentInteractionListener {

    /**
     * Parsed from the intent in onCreate; null data ends the activity there.
     */
    private PreviewEditorData mPreviewEditorData;
    /**
     * Set only while the preview is shown; changeEditor clears it, so updateEditor stops calling
     * it.
     */
    private PreviewFragment mPreviewFragment;
    /**
     * Non-null once the editor is shown; onBackPressed then hands back presses to it.
     */
    private EditorFragment mEditorFragment;
    private View mPreviewLayout;
    private GLMediaPreviewView mPreviewVideoView;
    /**
     * Play button over the preview, visible only while playback is paused.
     */
    private ImageView mPlayView;
    /** The editor's own preview view. */
    private GLMediaPreviewView mEditorVideoView;
    /** True when the edit began in the preview. */
    private boolean mIsPreview;

    /** The listeners the shown fragment handed over; a new one (or null) replaces the old. */
    private IMultiMediaPreparedListener mPreparedListener;
    private MultiMediaStateEventListener mStateEventListener;
    private MultiMediaTimelineUpdateListener mTimelineUpdateListener;
    private IMediaPlayer.OnSeekCompleteListener mSeekCompleteListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_editor);
        mPreviewLayout = findViewById(R.id.editor_host_preview);
        mPreviewVideoView = findViewById(R.id.editor_host_video_view);
        mPlayView = findViewById(R.id.editor_host_play);
        mPagePreTab = getIntent().getStringExtra(UgcSdk.EXTRA_PAGE_TAB);
        // Parsing comes before any fragment is created, since both fragments are given this data.
        mPreviewEditorData = PreviewEditorData.parseJSON(getIntent().getStringExtra(UgcSdk.EXTRA_EDITOR_DATA));
        if (mPreviewEditorData == null) {
            // The return keeps showPreview and showEditor from running without data.
            finish();
            return;
        }
        mIsPreview = mPreviewEditorData.type == PreviewEditorData.PREVIEW_TYPE;
        if (mIsPreview) {
            showPreview();
        } else {
            showEditor();
        }
    }

    /**
     * The picked media play in the host's preview view, under which the preview panel is shown.
     */
    private void showPreview() {
        // The preview view gets the engine's adapter and processors, then the picked media are
        // loaded into MultiMediaDataManage and bound to the engine's edit manager.
        mPreviewLayout.setVisibility(View.VISIBLE);
        mPreviewVideoView.setMultiMediaDataSourceViewAdapter(getMultiMediaDataSourceViewAdapter());
        mPreviewVideoView.setEffectProcessor(getEffectProcessors());
        MultiMediaDataManage.getInstance().setLocalEntities(VideoImagePicker.getInstance().getSelectedMedias());
        MultiMediaDataManage.getInstance().bindVlogEditManager(getVlogEditManager());
        mPlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Video and audio are paused or started together so the two players stay in step.
                if (getVlogEditManager().isPlaying()) {
                    getVlogEditManager().pause();
                    getVLogAudioPlayer().pause();
                    // true shows the play button, because playback is now paused.
                    updatePlayBtn(true);
                } else {
                    getVlogEditManager().start();
                    getVLogAudioPlayer().start();
                    updatePlayBtn(false);
                }
            }
        });
        // The preview gets the pre tab read from the intent in onCreate.
        mPreviewFragment = PreviewFragment.newInstance(mPagePreTab);
        mPreviewFragment.setPreviewEditorData(mPreviewEditorData);
        mPreviewFragment.setOnFragmentInteractionListener(this);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.editor_host_container, mPreviewFragment)
                .commit();
    }

    /**
     * The editor takes the whole screen.
     */
    private void showEditor() {
        // In preview mode the container shares the screen with the preview area; hiding that area
        // and setting the container height to MATCH_PARENT gives the editor the whole screen.
        mPreviewLayout.setVisibility(View.GONE);
        View container = findViewById(R.id.editor_host_container);
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        container.setLayoutParams(params);
        mEditorFragment = EditorFragment.newInstance();
        mEditorFragment.setPreviewEditorData(mPreviewEditorData);
        mEditorFragment.setOnFragmentInteractionListener(this);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.editor_host_container, mEditorFragment)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // The editor decides for itself what back does; in preview mode mEditorFragment is null
        // and the default behaviour applies.
        if (mEditorFragment != null) {
            mEditorFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The next edit starts with a new engine.
        VLogManage.releaseVLogManage();
    }

    @Override
    public AEffectProcessor getAEffectProcessor() {
        // Each getter asks VLogManage.getInstance() on every call, so host and fragments work on
        // the same engine.
        return VLogManage.getInstance().getAEffectProcessor();
    }

    @Override
    public List<IEffectProcessor> getEffectProcessors() {
        return VLogManage.getInstance().getEffectProcessors();
    }

    @Override
    public MultiMediaDataSourceViewAdapter getMultiMediaDataSourceViewAdapter() {
        return VLogManage.getInstance().getMultiMediaDataSourceViewAdapter();
    }

    @Override
    public VLogAudioPlayer getVLogAudioPlayer() {
        return VLogManage.getInstance().getVLogAudioPlayer();
    }

    @Override
    public VlogEditManager getVlogEditManager() {
        return VLogManage.getInstance().getVLogEditManager();
    }

    @Override
    public boolean isPreview() {
        return mIsPreview;
    }

    @Override
    public void setAudioOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener) {
        // The listener stored before is removed first, so when the editor replaces the preview
        // only one listener of each kind stays on the engine.
        VLogManage.getInstance().removeAudioOnSeekCompleteListener(mSeekCompleteListener);
        mSeekCompleteListener = listener;
        VLogManage.getInstance().addAudioOnSeekCompleteListener(listener);
    }

    @Override
    public void setIMultiMediaPreparedListener(IMultiMediaPreparedListener listener) {
        // Same swap as setAudioOnSeekCompleteListener, for the prepared event.
        VLogManage.getInstance().removeIMultiMediaPreparedListener(mPreparedListener);
        mPreparedListener = listener;
        VLogManage.getInstance().addIMultiMediaPreparedListener(listener);
    }

    @Override
    public void setMultiMediaStateEventListener(MultiMediaStateEventListener listener) {
        VLogManage.getInstance().removeMultiMediaStateEventListener(mStateEventListener);
        mStateEventListener = listener;
        VLogManage.getInstance().addMultiMediaStateEventListener(listener);
    }

    @Override
    public void setMultiMediaTimelineUpdateListener(MultiMediaTimelineUpdateListener listener) {
        VLogManage.getInstance().removeMultiMediaTimelineUpdateListener(mTimelineUpdateListener);
        mTimelineUpdateListener = listener;
        VLogManage.getInstance().addMultiMediaTimelineUpdateListener(listener);
    }

    @Override
    public void setVideoView(GLMediaPreviewView videoView) {
        // Only stored; the host does not drive this view itself.
        mEditorVideoView = videoView;
    }

    /**
     * Media were added in the editor; an open preview shows them too.
     */
    @Override
    public void updateEditor() {
        // isAdded guards against a fragment that is not attached to the activity.
        if (mPreviewFragment != null && mPreviewFragment.isAdded()) {
            mPreviewFragment.updateData();
        }
    }

    /**
     * From the preview to the editor, which takes over the media as they were sorted there.
     */
    @Override
    public void changeEditor() {
        // Both players pause before the switch so nothing keeps playing under the editor.
        getVlogEditManager().pause();
        getVLogAudioPlayer().pause();
        // Clearing it makes updateEditor skip the preview from now on.
        mPreviewFragment = null;
        showEditor();
    }

    /**
     * The picked media follow the preview's new order, which the editor takes over.
     */
    @Override
    public void sort(List<MultiMediaData> s) {
        // Rebuilds the picked list in the preview's order by matching paths: selected [A,B,C] with
        // preview paths [C,A,B] gives [C,A,B].
        List<LocalEntity> selected = VideoImagePicker.getInstance().getSelectedMedias();
        List<LocalEntity> sorted = new ArrayList<>();
        for (MultiMediaData data : s) {
            for (LocalEntity entity : selected) {
                // An entity already placed is skipped, so two items with the same path take two
                // different entities.
                if (entity.path.equals(data.path) && !sorted.contains(entity)) {
                    sorted.add(entity);
                    break;
                }
            }
        }
        // If any preview item found no match, sizes differ and the old order is kept; clear and
        // addAll rewrite the list returned by getSelectedMedias.
        if (sorted.size() == selected.size()) {
            selected.clear();
            selected.addAll(sorted);
        }
    }

    /**
     * Shows the play button while playback is paused: the preview passes true when it leaves
     * playback paused.
     */
    @Override
    public void updatePlayBtn(boolean isPlaying) {
        // Despite the name, true makes the button visible; the preview passes true when it leaves
        // playback paused.
        mPlayView.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
    }

    /**
     * A media deleted in the preview leaves the picked media too.
     */
    @Override
    public void deleteItem(int pos) {
        List<LocalEntity> selected = VideoImagePicker.getInstance().getSelectedMedias();
        // An out-of-range position is ignored rather than throwing.
        if (pos >= 0 && pos < selected.size()) {
            selected.remove(pos);
        }
    }

    /**
     * Opens the media picker; the picked media are put into the preview at pos.
     */
    @Override
    public void addMaterial(String type, final int pos) {
        // MultiMediaDataManage gets the picker's loaded media before the picker opens.
        MultiMediaDataManage.getInstance().updateLoadedMedias(VideoImagePicker.getInstance().getLoadeddMedias());
        Bundle bundle = new Bundle();
        bundle.putString("pretab", mPagePreTab);
        VideoShootingActivity.launchActivity(this, "video_edit", bundle,
                new VideoShootingActivity.OnSelectMediaSelectedListener() {
                    @Override
                    public void onSelectMediaSelected(List<LocalEntity> multiMedias) {
                        if (multiMedias == null || multiMedias.isEmpty()) {
                            return;
                        }
                        // pos is clamped into 0..size: with 3 picked media, pos -1 becomes 0 and
                        // pos 10 becomes 3.
                        int index = Math.max(0, Math.min(pos, VideoImagePicker.getInstance().getSelectedMedias().size()));
                        // The same index is used for the picked list and the edit manager so the
                        // two stay aligned.
                        VideoImagePicker.getInstance().getSelectedMedias().addAll(index, multiMedias);
                        getVlogEditManager().addMultiMediaData(index,
                                MultiMediaDataManage.getInstance().localEntity2MultiMediaData(multiMedias));
                        // Lets an open preview show the new media.
                        updateEditor();
                    }
                });
    }
}
