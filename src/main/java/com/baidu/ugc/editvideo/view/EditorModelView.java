/*
 * A slide-up panel that shows video templates in a horizontal list, loads them from the network
 * each time it is attached, and marks the one matching a remembered MD5 or ID. Tapping an entry
 * posts a VLogEvents of type 102 carrying the template JSON on the default EventBus and then
 * highlights the entry, unless the origin list contains "together_shoot" or "chorus". The host
 * supplies a VideoShaft through OnModelSelectListener. That VideoShaft is placed in the video
 * container whenever the panel becomes visible, and show and hide animate translationY to slide
 * the panel in and out.
 */
package com.baidu.ugc.editvideo.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.ugc.R;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.bean.TemplateBean;
import com.baidu.ugc.editvideo.dialog.SwitchModelDialog;
import com.baidu.ugc.editvideo.player.AudioPlayData;
import com.baidu.ugc.editvideo.record.entity.TemplateInfo;
import com.baidu.ugc.editvideo.record.source.multimedia.VlogEditManager;
import com.baidu.ugc.editvideo.view.shaft.VideoShaft;
import com.baidu.ugc.event.VLogEvents;
import com.baidu.ugc.localfile.util.AlbumMVLogger;
import com.baidu.ugc.provided.MToast;
import com.baidu.ugc.provided.VlogHttpRequest;
import com.baidu.ugc.ui.adapter.VLogThemeAdapter;
import com.baidu.ugc.ui.widget.CenterLayoutManager;
import com.baidu.ugc.utils.ListUtils;
import com.baidu.ugc.utils.NetUtils;
import com.baidu.ugc.utils.ResourceReader;

import common.network.NetworkCallback;
import common.network.NetworkHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class EditorModelView extends FrameLayout implements View.OnClickListener {

    /**
     * Sent as the only request parameter, through NetworkHelper.singleParamMap, when the template
     * list is fetched.
     */
    private static final String MODEL_KEY = "vlog/cameratemplatelist";

    /**
     * Receives the host's VideoShaft in setVisibility; it is added once and kept afterwards.
     */
    private FrameLayout mVideoContainer;
    private RecyclerView mModelListView;

    private VLogThemeAdapter mAdapter;

    private OnModelSelectListener mOnModelSelectListener;

    private CenterLayoutManager mLinearLayoutManager;

    //音频信息列表
    private List<AudioPlayData> autoList;

    //当前应用的模版信息
    private TemplateInfo applyedTemplateInfo;

    /**
     * Both are remembered so that a list arriving later in request can still select the matching
     * template; a match on either field is enough there.
     */
    private String mCurrentMD5;
    private String mCurrentID;

    /**
     * 从合唱进入编辑页面，不能改变模版了
     */
    private List<String> mFroms;

    public EditorModelView(@NonNull Context context) {
        this(context, null);
    }

    public EditorModelView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditorModelView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout must be inflated into this view before the findViewById calls below, or they
        // return null.
        inflate(context, R.layout.ugc_view_model_select, this);
        mVideoContainer = findViewById(R.id.video_container);
        mModelListView = findViewById(R.id.preview_filter_listview);
        initAdapter(context);
    }

    private void initAdapter(Context context) {
        mLinearLayoutManager = new CenterLayoutManager(context);
        mLinearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mModelListView.setLayoutManager(mLinearLayoutManager);
        mModelListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds the ds33 dimension as a gap to the right of every item in the row.
                outRect.right = ResourceReader.getDimensionPixelOffset(R.dimen.ds33);
            }
        });

        mAdapter = new VLogThemeAdapter(getContext());

        mModelListView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new VLogThemeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Entries from a together-shoot or chorus flow cannot switch templates, so the tap
                // shows a toast and returns before any event is posted; a null or empty origin
                // list allows switching.
                if (!ListUtils.isEmpty(mFroms) && (mFroms.contains("together_shoot") || mFroms.contains("chorus"))) {
                    MToast.showToastMessage(R.string.together_shoot_cannot_model);
                    return;
                }

                // Any exception here, such as a position outside the adapter list, ends the tap
                // quietly and nothing further runs.
                try {
                    TemplateBean item = mAdapter.getList().get(position);

                    //发送通知执行切换操作
                    VLogEvents vLogEvents = new VLogEvents();
                    // The event is posted before the highlight changes, so subscribers get the
                    // template JSON even if the selection call afterwards throws.
                    vLogEvents.setType(102);
                    vLogEvents.setObj(item.toJSON());
                    EventBus.getDefault().post(vLogEvents);

                    TemplateBean photoThemeBean = mAdapter.getPhotoThemeBean(position);
                    mAdapter.selectedPhotoThemeBean(photoThemeBean);
                } catch (Exception e) {

                }
            }
        });
    }


    public void setFroms(List<String> froms) {
        mFroms = froms;
    }

    /**
     * Logs that the template panel was displayed; it does nothing else.
     */
    public void onResume() {
        AlbumMVLogger.sendModelDisplay();
    }

    private SwitchModelDialog switchModelDialog;

    /**
     * 显示切换模版的时候
     */
    private void showDialog(final int position) {
        if (switchModelDialog == null) {

            switchModelDialog = new SwitchModelDialog(getContext());
            switchModelDialog.setFilterSwitchEventListener(new SwitchModelDialog.FilterSwitchEventListener() {

                @Override
                public void onSureChange() {
                    try {
                        TemplateBean item = mAdapter.getList().get(position);

                        //发送通知执行切换操作
                        VLogEvents vLogEvents = new VLogEvents();
                        vLogEvents.setType(102);
                        vLogEvents.setObj(item.toJSON());
                        EventBus.getDefault().post(vLogEvents);

                        TemplateBean photoThemeBean = mAdapter.getPhotoThemeBean(position);
                        mAdapter.selectedPhotoThemeBean(photoThemeBean);
                        hideDialog();
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onCancelChange() {
                    hideDialog();
                }

            });
        }
        // A dialog that is already showing is dismissed first, so show() always starts from a
        // closed dialog.
        if (switchModelDialog != null && switchModelDialog.isShowing()) {
            switchModelDialog.dismiss();
        }
        if (switchModelDialog != null) {
            switchModelDialog.show();
        }
    }

    private void hideDialog() {
        if (switchModelDialog != null) {
            switchModelDialog.dismiss();
        }
    }

    public void show() {
        // Posted so that getHeight() is read after layout. The panel slides from one full height
        // below its place up to 0 in 250 ms.
        post(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator animator = ObjectAnimator.ofFloat(EditorModelView.this, "translationY", getHeight(), 0f);
                animator.setDuration(250);
                animator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Visibility is set when the animation starts, which runs the
                        // setVisibility override and brings in the VideoShaft before the slide is
                        // seen.
                        EditorModelView.this.setVisibility(VISIBLE);
                    }
                });
                animator.start();
            }
        });
    }

    public void hide() {
        post(new Runnable() {
            @Override
            public void run() {
                // Reverse slide from 0 down to one full height. INVISIBLE is applied only at the
                // end so the panel stays visible while it moves out, and it keeps its measured
                // height for the next show().
                ObjectAnimator translateY = ObjectAnimator.ofFloat(EditorModelView.this, "translationY", 0f, getHeight());
                translateY.setDuration(250);
                translateY.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        EditorModelView.this.setVisibility(INVISIBLE);
                    }
                });
                translateY.start();
            }
        });
    }


    @Override
    public void onClick(View v) {
    }


    public void setOnModelSelectListener(OnModelSelectListener onModelSelectListener) {
        mOnModelSelectListener = onModelSelectListener;
    }

    public void setAutoList(List<AudioPlayData> autoList) {
        this.autoList = autoList;
    }

    public void setApplyedTemplateInfo(TemplateInfo applyedTemplateInfo) {
        this.applyedTemplateInfo = applyedTemplateInfo;
    }


    @Override
    public void setVisibility(int visibility) {
        // When the panel becomes visible, the listener's VideoShaft is added to the container only
        // if it is not already a child there, so repeated shows do not add it twice.
        if (visibility == VISIBLE && mOnModelSelectListener != null) {
            VideoShaft videoStaft = mOnModelSelectListener.getVideoStaft();
            if (mVideoContainer.indexOfChild(videoStaft) == -1) {
                mVideoContainer.addView(videoStaft);
            }
        }
        super.setVisibility(visibility);
    }

    @Override
    protected void onAttachedToWindow() {
        // A fresh template list is requested on every attach to a window.
        super.onAttachedToWindow();
        request();
    }

    public interface OnModelSelectListener {

        VideoShaft getVideoStaft();

        VlogEditManager getVlogEditManager();

    }

    /**
     * Stores the MD5, then scans the loaded list for the first non-null entry with that md5, logs
     * its id and selects it. If nothing matches, null is passed to selectedPhotoThemeBean. If the
     * list is still empty, no selection is made here and request applies the stored value once
     * data arrives.
     */
    public void setCurrentMD5(String currentMD5) {
        mCurrentMD5 = currentMD5;
        if (mAdapter == null) {
            return;
        }
        TemplateBean currentBean = null;
        List<TemplateBean> templateBeans = mAdapter.getList();

        if (templateBeans != null && templateBeans.size() > 0) {
            for (TemplateBean item : templateBeans) {
                if (item != null) {
                    if (TextUtils.equals(mCurrentMD5, item.md5)) {
                        AlbumMVLogger.setTemplateId(item.id);
                        currentBean = item;
                        break;
                    }
                }
            }

            mAdapter.selectedPhotoThemeBean(currentBean);
        }
    }

    /**
     * Same flow as setCurrentMD5, but the match is made on id.
     */
    public void setCurrentID(String currentID) {
        mCurrentID = currentID;
        if (mAdapter == null) {
            return;
        }
        TemplateBean currentBean = null;
        List<TemplateBean> templateBeans = mAdapter.getList();

        if (templateBeans != null && templateBeans.size() > 0) {
            for (TemplateBean item : templateBeans) {
                if (item != null) {
                    if (TextUtils.equals(mCurrentID, item.id)) {
                        AlbumMVLogger.setTemplateId(item.id);
                        currentBean = item;
                        break;
                    }
                }
            }
            mAdapter.selectedPhotoThemeBean(currentBean);
        }
    }

    public String getCurrentId() {
        // Returns "-1" only when no adapter exists; otherwise the adapter decides.
        return mAdapter != null ? mAdapter.getCurrentId() : "-1";
    }


    /**
     * 获取模版列表
     */
    private void request() {
        // With no network or an empty API base, the method returns without any request and without
        // the fallback list, so the adapter keeps whatever it held before.
        if (!NetUtils.isNetworkConnected(UgcSdk.getInstance().getContext())) {
            return;
        }

        String apiBase = "";
        if (null != UgcSdk.getInstance().getUgcSdkCallback()) {
            apiBase = UgcSdk.getInstance().getUgcSdkCallback().getApiBase();
        }
        if (TextUtils.isEmpty(apiBase)) {
            return;
        }
        VlogHttpRequest.submitPost(apiBase, NetworkHelper.singleParamMap(MODEL_KEY), new NetworkCallback() {
            @Override
            public void onload(JSONObject data) {
                // A null response does nothing at all, not even the fallback list.
                if (data != null) {
                    try {
                        int status = data.optInt("status", -1);
                        if (status == 0) {
                            // Local entries go to the front of the list: the no-theme entry
                            // always, then the start data's default template if there is one.
                            List<TemplateBean> addBeans = new ArrayList<>(); //默认的
                            addBeans.add(TemplateBean.makeNoTheme());
                            if (UgcSdk.getInstance().getStartData().albumMemoryEntity != null
                                    && UgcSdk.getInstance().getStartData().albumMemoryEntity.defaultTemplateBean != null) {
                                addBeans.add(UgcSdk.getInstance().getStartData().albumMemoryEntity.defaultTemplateBean);
                            }

                            List<TemplateBean> templateBeans = new ArrayList<>();//从网络请求回来的

                            JSONArray jsonArray = data.optJSONArray("data");
                            // A missing "data" array throws here, and the catch below turns that
                            // into the fallback list.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                TemplateBean templateBean = TemplateBean.parseInit(jsonArray.getJSONObject(i));
                                templateBeans.add(templateBean);
                            }
                            // Each local entry is inserted at its own index only if an equal entry
                            // is not already in the list. For example, network [A, B] with default
                            // D gives [noTheme, D, A, B], while D equal to B gives [noTheme, A,
                            // B].
                            for (int i = 0; i < addBeans.size(); i++) {
                                TemplateBean templateBean = addBeans.get(i);
                                if (!templateBeans.contains(templateBean)) {
                                    templateBeans.add(i, templateBean);
                                }
                            }
                            if (mAdapter != null) {
                                mAdapter.setData(templateBeans);
                            }
                            TemplateBean currentBean = null;
                            // Picks the first entry matching the stored MD5 or ID. Unlike the
                            // setters, nothing is selected when there is no match.
                            for (TemplateBean item : templateBeans) {
                                if (item != null && (TextUtils.equals(mCurrentMD5, item.md5) || TextUtils.equals(mCurrentID, item.id))) {
                                    currentBean = item;
                                    break;
                                }
                            }
                            if (mAdapter != null && currentBean != null) {
                                mAdapter.selectedPhotoThemeBean(currentBean);
                            }
                        } else {
                            onRequestFail();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        onRequestFail();
                    }
                }
            }

            @Override
            public void onFailed(String ret) {
                onRequestFail();
            }
        });
    }

    /**
     * Falls back to only the local entries: no-theme, plus the default template when the start
     * data has one.
     */
    private void onRequestFail() {
        if (mAdapter == null) {
            return;
        }
        List<TemplateBean> addBeans = new ArrayList<>();
        addBeans.add(TemplateBean.makeNoTheme());
        if (UgcSdk.getInstance().getStartData().albumMemoryEntity != null
                && UgcSdk.getInstance().getStartData().albumMemoryEntity.defaultTemplateBean != null) {
            addBeans.add(UgcSdk.getInstance().getStartData().albumMemoryEntity.defaultTemplateBean);
        }
        mAdapter.setData(addBeans);
    }

}
