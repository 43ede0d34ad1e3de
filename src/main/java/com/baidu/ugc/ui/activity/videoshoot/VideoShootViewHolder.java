/*
 * Looks up the shoot page's views from the given activity once, at construction, and exposes them
 * as public fields for the activity's other code to use. One group holds the capture UI (camera
 * container, header bar, toasts, guide layout, sticker, beauty and rotation panels, media picker),
 * and the other holds the permission request panel. Because every lookup runs in the constructor,
 * the activity's content view must already be set when the holder is created, or the fields come
 * back null. Each field's declared type must match the view that the layout actually declares
 * under that id.
 */
package com.baidu.ugc.ui.activity.videoshoot;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.ugc.R;
import com.baidu.ugc.camera.AspectGLSurfaceView;
import com.baidu.ugc.ui.activity.BaseActivity;
import com.baidu.ugc.ui.dialog.ARStickerDialog;
import com.baidu.ugc.ui.dialog.BeautifulAndFilterDialog;
import com.baidu.ugc.ui.dialog.CameraRotationSwitchDialog;
import com.baidu.ugc.ui.mediapicker.VideoImageSelectView;
import com.baidu.ugc.ui.module.HeadBarView;
import com.baidu.ugc.ui.widget.RecordPreviewContainer;

/**
 * Description: 拍摄页控件
 */
public class VideoShootViewHolder {
    public FrameLayout mContainer;
    public HeadBarView mHeadBarView;
    public TextView mFilterToastView;
    public TextView mStickerToastView;
    public ImageView imgCameraCover;
    public RecordPreviewContainer mRecordPreviewContainer;
    public LinearLayout mFirstGuideLayout;
    public Button mFirstKonwnView;
    public ARStickerDialog mARStickerDialog;
    public BeautifulAndFilterDialog mBeautifulAndFilterDialog;
    public CameraRotationSwitchDialog cameraRotationSwitchDialog;
    public VideoImageSelectView videoImageSelectView;


    /**
     * Views of the permission panel: its root, close icon, title, the storage, camera and
     * microphone buttons, and the row layout that wraps each button.
     */
    public RelativeLayout mAuthRootLayout;
    public ImageView mAuthCloseView;
    public TextView mAuthStorageBtn;
    public TextView mAuthCameraBtn;
    public TextView mAuthAudioBtn;
    public LinearLayout mAuthAlbumLayout;
    public LinearLayout mAuthCameraLayout;
    public LinearLayout mAuthAudioLayout;
    public TextView mAuthTitleView;

    /**
     * The activity here serves as the root for every findViewById lookup.
     */
    private BaseActivity mRootView;
    /**
     * init never assigns this field or mUiContentView; both stay null until the owner sets them.
     */
    public AspectGLSurfaceView mGlSurfaceView;
    public View mUiContentView;

    public VideoShootViewHolder(BaseActivity mRootView) {
        this.mRootView = mRootView;
        init();
    }

    private void init() {
        // The generic findViewById result is cast to the field's type, so a mismatch between the
        // layout and the field type throws ClassCastException here.
        mContainer = mRootView.findViewById(R.id.ugc_capture_camera_container);
        mHeadBarView = mRootView.findViewById(R.id.ucg_capture_header_bar);
        mFilterToastView = mRootView.findViewById(R.id.ugc_capture_filter_text_toast);
        mStickerToastView = mRootView.findViewById(R.id.ugc_capture_sticker_text_toast);
        imgCameraCover = mRootView.findViewById(R.id.img_camera_cover);
        // This uses the same id as mContainer, so both fields point to one view, which must
        // therefore be a RecordPreviewContainer.
        mRecordPreviewContainer = mRootView.findViewById(R.id.ugc_capture_camera_container);
        mFirstGuideLayout = mRootView.findViewById(R.id.ugc_capture_hint_layout);
        mFirstKonwnView = mRootView.findViewById(R.id.ugc_capture_hint_view);
        // The sticker, beauty and rotation panels are views declared in the layout and found by
        // id, not dialogs built in code.
        mARStickerDialog = mRootView.findViewById(R.id.ugc_capture_sticker_layout);
        mBeautifulAndFilterDialog = mRootView.findViewById(R.id.ugc_capture_beauty_filter_layout);
        cameraRotationSwitchDialog = mRootView.findViewById(R.id.ugc_capture_camera_rotation_layout);
        videoImageSelectView = mRootView.findViewById(R.id.videoImageSelectView);

        mAuthRootLayout = mRootView.findViewById(R.id.auth_root_layout);
        mAuthCloseView = mRootView.findViewById(R.id.authority_close_image);
        mAuthStorageBtn = mRootView.findViewById(R.id.storage_album_button);
        mAuthCameraBtn = mRootView.findViewById(R.id.camera_button);
        mAuthAudioBtn = mRootView.findViewById(R.id.micro_phone_button);
        mAuthAlbumLayout = mRootView.findViewById(R.id.authority_album_layout);
        mAuthCameraLayout = mRootView.findViewById(R.id.authority_camera_layout);
        mAuthAudioLayout = mRootView.findViewById(R.id.authority_audio_layout);
        mAuthTitleView = mRootView.findViewById(R.id.authority_title);
    }
}
