/*
 * Shows a full-screen dialog where the user rotates, drags and pinch-scales one clip on a GL
 * preview, then saves or closes. show() stores a copy of the caller's clip and a listener.
 * onCreateView wraps that copy in a single-clip VlogEditManager, links it to the preview through
 * MultiMediaDataSourceViewAdapter, and loops playback once prepared. Touches on the preview
 * container run a small mode machine that writes position or scale to the manager and requests a
 * render, or toggles play. Vertical position is shifted by mOffset between stored and preview
 * coordinates.
 */
package com.baidu.ugc.editvideo.module.videoclip.montage;

import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.baidu.ugc.R;
import com.baidu.ugc.editvideo.data.MultiMediaData;
import com.baidu.ugc.editvideo.record.preview.GLMediaPreviewView;
import com.baidu.ugc.editvideo.record.processor.AEffectProcessor;
import com.baidu.ugc.editvideo.record.processor.IEffectProcessor;
import com.baidu.ugc.editvideo.record.processor.adapter.MultiMediaDataSourceViewAdapter;
import com.baidu.ugc.editvideo.record.source.multimedia.IMultiMediaPreparedListener;
import com.baidu.ugc.editvideo.record.source.multimedia.MultiMediaStateEventListener;
import com.baidu.ugc.editvideo.record.source.multimedia.MultiMediaTimelineUpdateListener;
import com.baidu.ugc.editvideo.record.source.multimedia.VlogEditManager;
import com.baidu.ugc.provided.VlogReportManager;
import com.baidu.ugc.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class VideoMontageDialogFragment extends DialogFragment {
    private ImageView mBtnClose;
    private ImageView mBtnSave;
    private View mBtnRotate;
    private View mPreviewBox;
    private GLMediaPreviewView mGLMediaPreviewView;
    private FrameLayout mPreViewFrameLayout;

    private MultiMediaData mMultiMediaData;
    private OnVideoRotateViewListener mOnVideoRotateViewListener;
    private VlogEditManager mVlogEditManager;
    private ImageView mIvPlay;
    private MultiMediaDataSourceViewAdapter mMultiMediaDataSourceViewAdapter;
    private List<IEffectProcessor> mEffectProcessors;
    /**
     * Half the height difference between the GL view and the 16:9 preview box, computed after
     * layout; it stays -1 until the posted runnable in initData runs.
     */
    private float mOffset = -1;

    /**
     * Cleared by the first touch, so "move" is reported once per instance.
     */
    private volatile boolean isFirstMove = true;
    protected String mPageTab = "";
    /**
     * Page tag sent with every click report from this dialog.
     */
    protected String mPageTag = "vlog_rotate";

    public void setPageTab(String pageTab) {
        mPageTab = pageTab;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clears the dialog's show listener and keeps cancel and dismiss pointed at this fragment
        // once super.onActivityCreated has run.
        if (getDialog() != null) {
            getDialog().setOnShowListener(null);
            getDialog().setOnCancelListener(this);
            getDialog().setOnDismissListener(this);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Brought back by the system without the clip and listener that show() gave it: close.
        if (mMultiMediaData == null) {
            dismissAllowingStateLoss();
            return null;
        }
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        View view = inflater.inflate(R.layout.layout_video_montage, container);
        // Order matters: views must be found before listeners and the preview are wired, and
        // initData's posted runnable reads the mVlogEditManager that initMultiMediaVideoView
        // creates.
        findViews(view);
        bindListener();
        initMultiMediaVideoView();
        initData();
        return view;
    }

    private void initData() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mPreviewBox.getLayoutParams();
        // The box is full screen width at 16:9; on a 1080 px wide screen its height is (int)(1080
        // * 9 / 16) = 607.
        layoutParams.width = ScreenUtil.getScreenWidth();
        layoutParams.height = (int) (ScreenUtil.getScreenWidth() * 1f * 9 / 16);
        mPreviewBox.setLayoutParams(layoutParams);
        // Posted so that measured heights exist. Example: GL view 1920 tall, box 607, so offset
        // 656.5; a stored y of 300 becomes 956.5, while a stored y of 0 is treated as unset and
        // centers the clip at 960.
        mGLMediaPreviewView.post(new Runnable() {
            @Override
            public void run() {
                if (mVlogEditManager != null) {
                    mOffset = (mGLMediaPreviewView.getMeasuredHeight() - mPreviewBox.getMeasuredHeight()) / 2f;
                    float multiMediaDataY = mVlogEditManager.getMultiMediaData(mVlogEditManager.getCurrentIndex()).y;
                    if (multiMediaDataY == 0) {
                        mVlogEditManager.setY(mGLMediaPreviewView.getMeasuredHeight() / 2f);
                    } else {
                        mVlogEditManager.setY(multiMediaDataY + mOffset);
                    }
                }
            }
        });
    }

    private void findViews(View view) {
        mBtnClose = view.findViewById(R.id.btn_close);
        mBtnSave = view.findViewById(R.id.btn_save);
        mBtnRotate = view.findViewById(R.id.btn_rotate);
        mPreviewBox = view.findViewById(R.id.preview_box);
        mGLMediaPreviewView = view.findViewById(R.id.video_view);
        mPreViewFrameLayout = view.findViewById(R.id.preview_container);
        mIvPlay = view.findViewById(R.id.iv_play);
    }

    private void initMultiMediaVideoView() {
        mGLMediaPreviewView.setZOrderMediaOverlay(true);
        mMultiMediaDataSourceViewAdapter = new MultiMediaDataSourceViewAdapter();
        // The manager and adapter reference each other: the adapter uses the manager as its data
        // source, and the manager shares the adapter's run-on-draw list.
        mVlogEditManager = new VlogEditManager(mMultiMediaDataSourceViewAdapter);
        mVlogEditManager.setRunOnDrawList(mMultiMediaDataSourceViewAdapter.getRunOnDrawList());
        mMultiMediaDataSourceViewAdapter.setIMultiMediaDataSource(mVlogEditManager);
        mGLMediaPreviewView.setMultiMediaDataSourceViewAdapter(mMultiMediaDataSourceViewAdapter);
        // The manager holds only this one clip, so the current index used elsewhere refers to it.
        List<MultiMediaData> multiMediaDatas = new ArrayList<MultiMediaData>();
        multiMediaDatas.add(mMultiMediaData);
        mVlogEditManager.setMultiMediaData(multiMediaDatas);
        // Playback starts by itself once the source is prepared, and setLooping keeps it
        // repeating.
        mVlogEditManager.setPreparedListener(new IMultiMediaPreparedListener() {
            @Override
            public void onPrepared() {
                playStart();
            }
        });
        mVlogEditManager.setLooping(true);
        // A single AEffectProcessor is passed to the preview as its effect list.
        mEffectProcessors = new ArrayList<>();
        AEffectProcessor effectProcessor = new AEffectProcessor();
        mEffectProcessors.add(effectProcessor);
        mGLMediaPreviewView.setEffectProcessor(mEffectProcessors);

        mVlogEditManager.setMultiMediaStateEventListener(new MultiMediaStateEventListener() {
            @Override
            public void onPlayEnd() {

            }

            @Override
            public void onIndexChanged(int indexBefore, int indexAfter) {

            }

            @Override
            public void onLoop() {

            }

            @Override
            public void onRepeatIndexEnd(int loopEnd) {

            }

            @Override
            public void onRepeatIndexLoop(int loopStart) {

            }
        });

        mVlogEditManager.setMultiMediaTimelineUpdateListener(new MultiMediaTimelineUpdateListener() {
            @Override
            public void onTimelineUpdate(long timeClock, long sumDuration) {

            }
        }, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on each start: the window becomes full screen with MATCH_PARENT size and a
        // transparent background, and a touch outside cancels it through the listener set in
        // onActivityCreated.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 设置宽高为全屏
        final WindowManager.LayoutParams wlp = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT; // 设置宽度
        wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover the case where onCreateView dismissed early and never built these
        // objects.
        if (mGLMediaPreviewView != null) {
            mGLMediaPreviewView.onResume();
        }
        if (mVlogEditManager != null) {
            mVlogEditManager.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Teardown runs in the reverse order of onResume: the manager is paused before the GL
        // view.
        if (mVlogEditManager != null) {
            mVlogEditManager.onPause();
        }
        if (mGLMediaPreviewView != null) {
            mGLMediaPreviewView.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mVlogEditManager != null) {
            mVlogEditManager.onDestroy();
        }
        if (mGLMediaPreviewView != null) {
            mGLMediaPreviewView.onDestroy();
        }
    }

    private void bindListener() {
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnVideoRotateViewListener != null) {
                    mOnVideoRotateViewListener.close();
                }
                // The cancel report is sent whether or not a listener is set.
                VlogReportManager.doClickReport("rotate_cancel", mPageTab, mPageTag, null, null, null, null, null);
            }
        });
        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnVideoRotateViewListener != null) {
                    // Copies mMultiMediaData, the object handed to the manager, and subtracts
                    // mOffset so y is box-relative again; with the earlier numbers, 956.5 goes
                    // back to 300. If layout never ran, mOffset is -1 and y grows by 1.
                    MultiMediaData data = copyMultiMediaData(mMultiMediaData);
                    data.y = data.y - mOffset;
                    mOnVideoRotateViewListener.save(data);
                }
                VlogReportManager.doClickReport("rotate_confirm", mPageTab, mPageTag, null, null, null, null, null);
            }
        });
        mBtnRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rotates in 90-degree steps from mMultiMediaData.angle; the sum is passed on
                // without wrapping to 0..359.
                mVlogEditManager.setAngle(mVlogEditManager.getCurrentIndex(), mMultiMediaData.angle + 90);
                mGLMediaPreviewView.requestRender();
                VlogReportManager.doClickReport("rotate_new", mPageTab, mPageTag, null, null, null, null, null);
            }
        });
        mPreViewFrameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                logMove();
                touch(motionEvent);
                // Returning true consumes every event, so the container keeps receiving MOVE and
                // UP for the gesture.
                return true;
            }
        });
    }

    private void logMove() {
        if (!isFirstMove) {
            return;
        }
        isFirstMove = false;
        VlogReportManager.doClickReport("move", mPageTab, mPageTag, null, null, null, null, null);
    }

    private void touch(MotionEvent event) {
        // ACTION_MASK strips the pointer index, so a second finger's POINTER_DOWN matches its
        // case.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mMode = MODE_DRAG;
                isCanClick = true;
                // Saves both the finger and the clip position; each drag step adds the total
                // finger delta to this saved clip position instead of adding up deltas per event.
                startPoint.set(event.getX(), event.getY());
                if (mVlogEditManager != null) {
                    float multiMediaDataX = mVlogEditManager.getMultiMediaData(mVlogEditManager.getCurrentIndex()).x;
                    float multiMediaDataY = mVlogEditManager.getMultiMediaData(mVlogEditManager.getCurrentIndex()).y;
                    lastPoint.set(multiMediaDataX, multiMediaDataY);
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN: //当一个非主要的手指按下时
                // Pinch baseline is the finger distance and the current scaleX; a second finger
                // also rules out a tap.
                mMode = MODE_ZOOM;
                isCanClick = false;
                mStartDis = distance(event);
                if (mVlogEditManager != null) {
                    mLastScale = mVlogEditManager.getMultiMediaData(mVlogEditManager.getCurrentIndex()).scaleX;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMode == MODE_ZOOM) {
                    setZoomMatrix(event);
                } else if (mMode == MODE_DRAG) {
                    setDragMatrix(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Counts as a tap only if no drag or pinch cleared isCanClick and the finger ended
                // within 10 px vertically of where it went down; a tap toggles playback. The case
                // then falls through to default.
                if (isCanClick && startPoint.y <= event.getY() + 10 && startPoint.y >= event.getY() - 10) {
                    if (mVlogEditManager.isPlaying()) {
                        playPause();
                    } else {
                        playStart();
                    }
                }
            default:

                break;
        }
    }

    /**
     * Shows the play icon even when nothing was playing.
     */
    private void playPause() {
        if (mVlogEditManager != null && mVlogEditManager.isPlaying()) {
            mVlogEditManager.pause();
        }
        if (mIvPlay != null) {
            mIvPlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the play icon; the prepared listener also calls this to autoplay.
     */
    private void playStart() {
        if (mVlogEditManager != null) {
            mVlogEditManager.start();
        }
        if (mIvPlay != null) {
            mIvPlay.setVisibility(View.GONE);
        }
    }


    /**
     * Movement of 10 px or less from the down point is ignored, so taps stay taps. Example: down
     * at (100,100) with the clip at (500,900), move to (130,140): distance 50, so the clip goes to
     * (530,940).
     */
    public void setDragMatrix(MotionEvent event) {
        float dx = event.getX() - startPoint.x;
        float dy = event.getY() - startPoint.y;
        if (Math.sqrt((dx * dx) + (dy * dy)) > 10) {
            isCanClick = false;
            if (mVlogEditManager != null && mGLMediaPreviewView != null) {
                mVlogEditManager.setX(dx + lastPoint.x);
                mVlogEditManager.setY(dy + lastPoint.y);
                mGLMediaPreviewView.requestRender();
            }
        }

    }

    static final int MODE_NONE = 0;
    static final int MODE_DRAG = 1;
    static final int MODE_ZOOM = 2;

    /**
     * MODE_NONE is only the starting value; DOWN sets DRAG, a second finger sets ZOOM, and UP
     * resets neither. After a pinch, a one-finger MOVE is dropped by setZoomMatrix's pointer-count
     * check until the next DOWN.
     */
    int mMode = MODE_NONE;
    private float mLastScale;
    private float mStartDis;
    private PointF startPoint = new PointF();
    private PointF lastPoint = new PointF();
    private boolean isCanClick = true;


    private void setZoomMatrix(MotionEvent event) {
        //只有同时触屏两个点的时候才执行
        if (event.getPointerCount() < 2) return;
        float endDis = distance(event);// 结束距离
        if (endDis > 10f) { // 两个手指并拢在一起的时候像素大于10
            // Scale is relative to the pinch start. Example: start distance 200, now 300, and
            // scaleX 1.2 at pinch start, so both axes are set to 1.8. Distances of 10 px or less
            // are skipped.
            float scale = endDis / mStartDis;// 得到缩放倍数
            mVlogEditManager.setScale(scale * mLastScale, scale * mLastScale);
            mGLMediaPreviewView.requestRender();
        }
    }

    /**
     * 二点间的距离公式
     *
     * @param event
     * @return
     */
    private float distance(MotionEvent event) {
        // Uses pointers 0 and 1 only; both callers run only when at least two pointers are down.
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    public void show(FragmentManager manager, MultiMediaData data, OnVideoRotateViewListener onVideoRotateViewListener) {
        // FragmentManager commits the show transaction asynchronously, so these fields are set
        // before onCreateView runs; a dialog recreated by the system never gets them, which
        // onCreateView handles.
        super.show(manager, "video_rotate");
        this.mMultiMediaData = copyMultiMediaData(data);
        this.mOnVideoRotateViewListener = onVideoRotateViewListener;
    }

    private MultiMediaData copyMultiMediaData(MultiMediaData data) {
        // Copies the listed fields into a new object so edits made in the dialog do not change the
        // caller's instance; fields not listed keep MultiMediaData's defaults.
        MultiMediaData mediaData = new MultiMediaData();
        mediaData.path = data.path;
        mediaData.start = data.start;
        mediaData.end = data.end;
        mediaData.originalDuration = data.originalDuration;
        mediaData.x = data.x;
        mediaData.y = data.y;
        mediaData.scaleX = data.scaleX;
        mediaData.scaleY = data.scaleY;
        mediaData.rotation = data.rotation;
        mediaData.angle = data.angle;
        mediaData.type = data.type;
        mediaData.width = data.width;
        mediaData.height = data.height;
        mediaData.scaleType = data.scaleType;
        mediaData.inputType = data.inputType;
        return mediaData;
    }


    private float checkDxBound(float[] values, float transX) {
        return transX;
    }

    private float checkDyBound(float[] values, float transY) {
        return transY;
    }

    /**
     * save receives a new copy whose y is box-relative; close carries no data.
     */
    public interface OnVideoRotateViewListener {
        void close();

        void save(MultiMediaData data);
    }


}
