/*
 * Shows one local media entity in a dialog at full preview size, with a close button and a select
 * toggle. newFragment stores the previous tab in the arguments, and the parent class reads it into
 * mPagePreTab. The caller must set the entity before the view hooks run, because onApplyData reads
 * mLocalEntity. After layout, the card is sized to keep the image's aspect ratio within the card
 * width and two thirds of the screen height. Selecting checks a count limit, a duration type and
 * the total material duration before it flips isSelected, reports, notifies the listener and
 * dismisses.
 */
package com.baidu.ugc.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.baidu.ugc.R;
import com.baidu.ugc.localfile.VideoImagePicker;
import com.baidu.ugc.localfile.entity.LocalVideoInfo;
import com.baidu.ugc.utils.LogUtils;
import com.baidu.ugc.provided.MToast;
import com.baidu.ugc.utils.MediaCommonUtils;
import com.baidu.ugc.utils.UIUtils;
import com.baidu.ugc.utils.VlogImageLoader;

public class PhotoPreviewDialogFragment extends PreviewDialogFragment implements View.OnClickListener {

    private static final String TAG = "photo_preview";

    private RelativeLayout mPreviewContainer;
    private CardView mPreviewCard;
    private ImageView mPreviewImage;
    private ImageView mBtnClose;
    private LinearLayout mBtnSelect;
    private ImageView mIvSelect;

    /**
     * The tab is stored under the key pretab, which PreviewDialogFragment.onQueryArguments reads
     * back into mPagePreTab.
     */
    public static PhotoPreviewDialogFragment newFragment(String preTab) {
        PhotoPreviewDialogFragment previewDialogFragment = new PhotoPreviewDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("pretab", preTab);
        previewDialogFragment.setArguments(bundle);
        return previewDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the class-name default set by the base class with a fixed report tab.
        mPageTab = "vlog_material_preview";
    }

    @Override
    public void onResume() {
        super.onResume();
        // A display report is sent on every resume, not only the first time the dialog is shown.
        reportDiaplay();
    }

    @Override
    protected int getContentResId() {
        // This runs inside onCreateView, so it relies on the dialog already existing. The
        // transparent background set here is later replaced in onStart by the translucent
        // backdrop.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return R.layout.fragment_photo_preview;
    }

    @Override
    protected void onFindView(View rootView) {
        super.onFindView(rootView);
        mPreviewContainer = (RelativeLayout) rootView.findViewById(R.id.preview_container);
        mPreviewCard = (CardView) rootView.findViewById(R.id.preview_card);
        mPreviewCard.setRadius(UIUtils.dip2px(getContext(), 8f));

        mPreviewImage = (ImageView) rootView.findViewById(R.id.preview_image);
        mBtnClose = (ImageView) rootView.findViewById(R.id.btn_close);
        mBtnSelect = (LinearLayout) rootView.findViewById(R.id.btn_select);
        mIvSelect = (ImageView) rootView.findViewById(R.id.iv_select);

    }

    @Override
    protected void onBindListener() {
        super.onBindListener();
        mBtnClose.setOnClickListener(this);
        mBtnSelect.setOnClickListener(this);
    }

    @Override
    protected void onApplyData() {
        super.onApplyData();
        mIvSelect.setImageResource((mLocalEntity.isSelected) ? R.drawable.icon_preview_select : R.drawable.icon_preview_unselect);

        // Posting defers sizing until the container has been laid out, so the card's measured
        // width is available as the width limit.
        mPreviewContainer.post(new Runnable() {
            @Override
            public void run() {
                refreshPreviewCardSize();
            }
        });

        VlogImageLoader.loadImageWithThumbnail(getContext(), mLocalEntity.path, mPreviewImage, 0.1f);
    }

    /**
     * Fits the card to the image's aspect ratio inside a box that is the card's measured width by
     * two thirds of screen height. Landscape images fill the width; square and portrait images
     * fill the height. Either result is then clamped to the box. Example: a 1000x1100 image in a
     * 1000x1280 box first gets height 1280 and width 1163, which is over the limit, so it becomes
     * 1000 wide and 1100 high.
     */
    private void refreshPreviewCardSize() {
        int imageWidth = 0;
        int imageHeight = 0;
        int[] size = MediaCommonUtils.getImageWidthHeight(mLocalEntity.path);
        imageWidth = size[0];
        imageHeight = size[1];
        LogUtils.e(TAG, "imageWidth:" + imageWidth + ",imageHeight:" + imageHeight);

        int width;
        int height;

        int maxWidth = mPreviewCard.getMeasuredWidth();
        // The height limit is two thirds of the screen height, for example 1280 on a 1920-pixel
        // screen.
        int maxHeight = (int) (UIUtils.getScreenHeight(getContext()) * 0.66666667f);
        LogUtils.e(TAG, "maxWidth:" + maxWidth + ",maxHeight:" + maxHeight);

        if (imageWidth > imageHeight) {
            width = maxWidth;
            height = (int) (1.0f * imageHeight / imageWidth * maxWidth);
        } else {
            height = maxHeight;
            width = (int) (1.0f * imageWidth / imageHeight * maxHeight);
        }
        LogUtils.e(TAG, "cardWidth:" + width + ",cardHeight:" + height);

        if (width > maxWidth) {
            height = (int) (1.0f * height / width * maxWidth);
            width = maxWidth;
        }
        if (height > maxHeight) {
            width = (int) (1.0f * width / height * maxHeight);
            height = maxHeight;
        }

        LogUtils.e(TAG, "width:" + width + ",height:" + height);
        ViewGroup.LayoutParams params = mPreviewCard.getLayoutParams();
        params.width = width;
        params.height = height;
        mPreviewCard.setLayoutParams(params);

        // The container is fixed to the full box size, so it keeps the same size whatever size the
        // card ends up.
        ViewGroup.LayoutParams params2 = mPreviewContainer.getLayoutParams();
        params2.width = maxWidth;
        params2.height = maxHeight;
        mPreviewContainer.setLayoutParams(params2);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_close) {
            dismiss();
        } else if (id == R.id.btn_select) {
            // The limits apply only when selecting. Deselecting always goes straight to the
            // toggle.
            if (!mLocalEntity.isSelected) {
                // Nine or more already-selected media block a new selection, with a toast.
                if (VideoImagePicker.getInstance().getSelectMediasCount() >= 9) {
                    MToast.showToastMessage(getContext().getResources().getString(R.string.vlog_more_than_once), Toast.LENGTH_SHORT);
                    return;
                }
                if (mLocalEntity instanceof LocalVideoInfo) {
                    // Videos with durationType 1 or 2 are rejected, each with its own toast,
                    // before the total duration is checked.
                    if (((LocalVideoInfo) mLocalEntity).durationType == 1) {
                        MToast.showToastMessage("2s以下的视频，不能上传哦~", Toast.LENGTH_SHORT);
                        return;
                    }
                    if (((LocalVideoInfo) mLocalEntity).durationType == 2) {
                        MToast.showToastMessage("40分钟以上的视频，不能上传哦~", Toast.LENGTH_SHORT);
                        return;
                    }
                }

                long duration = VideoImagePicker.getInstance().computeMaterialDuration();
                // The entity's duration plus the current selection total must stay within
                // MAX_MATERIAL_TIME. The toast converts the limit to whole minutes by integer
                // division, so 300000 shows as 5.
                if (mLocalEntity.duration + duration > VideoImagePicker.MAX_MATERIAL_TIME) {
                    MToast.showToastMessage("素材总时长不能超过" + VideoImagePicker.MAX_MATERIAL_TIME / 1000 / 60 + "分钟哦~", Toast.LENGTH_SHORT);
                    return;
                }
                reporShooseClick();
            }
            mLocalEntity.isSelected = !mLocalEntity.isSelected;
            mIvSelect.setImageResource((mLocalEntity.isSelected) ? R.drawable.icon_preview_select : R.drawable.icon_preview_unselect);

            // Without a listener, the flag and icon still change but the dialog stays open.
            if (mListener != null) {
                mListener.onSelectClick(mLocalEntity.isSelected);
                dismiss();
            }
        }
    }
}
