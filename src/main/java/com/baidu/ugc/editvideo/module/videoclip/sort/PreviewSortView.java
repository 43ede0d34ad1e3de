/*
 * A drag-to-reorder grid of media clips on a six-column grid, with a label for the default
 * template and a button that leads on to the editor. findViews inflates the layout and creates the
 * adapter over mDatas; bindListener wires clicks, deletes and an ItemTouchHelper, and every edit
 * goes through that one list. A long press starts a drag that reorders mDatas live. When the drag
 * ends, the new order and the final target index go to OnSortListener. While an item is held it
 * grows and may shift a few pixels; the shift is measured once per drag in the shared fields below
 * and is undone on release.
 */
package com.baidu.ugc.editvideo.module.videoclip.sort;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.ugc.R;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.bean.TemplateBean;
import com.baidu.ugc.editvideo.data.MultiMediaData;
import com.baidu.ugc.editvideo.module.videoclip.sort.view.OnRecyclerItemClickListener;
import com.baidu.ugc.editvideo.module.videoclip.sort.view.PreviewSortAdapter;
import com.baidu.ugc.editvideo.module.widget.SwipeRecyclerView;
import com.baidu.ugc.provided.MToast;
import com.baidu.ugc.utils.ListUtils;
import com.baidu.ugc.utils.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * description ：预览排序界面
 */
public class PreviewSortView extends LinearLayout {

    private View mBtn2Edit;
    /**
     * Single list shared by the adapter, the move callback and the delete callback; show() refills
     * it in place rather than replacing it, so every holder keeps the same reference.
     */
    private List<MultiMediaData> mDatas = new ArrayList();
    public final int ANIMATION_DURATION = 100;
    public final int MOVE_DISTANCE = 5;
    /**
     * Field initialisers run after the LinearLayout constructor has returned, so getContext() is
     * already usable here; the result is the drag nudge in pixels, e.g. 5dp at density 2.0 gives
     * 10.
     */
    private float distance = UIUtils.dip2px(getContext(), MOVE_DISTANCE);
    private View mCurrentItemView;
    /**
     * Whether the held item gets an X or Y nudge; set by initTranslateX/initTranslateY when a drag
     * starts and cleared by release() when it ends.
     */
    boolean moveX = false;
    boolean moveY = false;
    private float fromX;
    private float desX;
    private float fromY;
    private float desY;
    private Context mContext;
    private ItemTouchHelper mItemTouchHelper;
    private SwipeRecyclerView mRecyclerView;
    private PreviewSortAdapter mVideoSortAdapter;
    private TextView mModelName;
    private TextView mModulKey;
    private TextView mHighModuleBtn;
    private TextView mModuleBtn;
    /**
     * Template package path handed to addMaterial; set from the start data's default template when
     * its title is non-empty, or by setEditMode in vlog mode.
     */
    private String mZipPath;
    private OnSortListener mOnSortListener;
    private TemplateBean mTemplateBean;

    public PreviewSortView(Context context) {
        this(context, null);
    }

    public PreviewSortView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewSortView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_preview_sort, this);
        findViews();
        bindListener();
    }

    private void findViews() {
        mRecyclerView = findViewById(R.id.rv_list);
        mBtn2Edit = findViewById(R.id.rl_to_edit);
        mModulKey = findViewById(R.id.preview_tip);
        mModelName = findViewById(R.id.preview_model_name);
        mModuleBtn = findViewById(R.id.preview_sort_tip);
        mHighModuleBtn = findViewById(R.id.preview_more_mode_btn);
        // Null-guards each step of the start-data chain; if any link is missing, the label falls
        // back to the default text and mZipPath stays null.
        if (UgcSdk.getInstance() != null && UgcSdk.getInstance().getStartData() != null
                && UgcSdk.getInstance().getStartData().albumMemoryEntity != null
                && UgcSdk.getInstance().getStartData().albumMemoryEntity.defaultTemplateBean != null) {
            mTemplateBean = UgcSdk.getInstance().getStartData().albumMemoryEntity.defaultTemplateBean;
            if (mTemplateBean !=null){
                if (!TextUtils.isEmpty(mTemplateBean.title)){
                    mModelName.setText(mTemplateBean.title);
                    // The template file is taken only when the title is non-empty, so a template
                    // without a title shows the default label and yields no zip path.
                    mZipPath = mTemplateBean.file;
                } else {
                    mModelName.setText("默认");
                }
            }
        } else {
            mModelName.setText("默认");
        }
        mBtn2Edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSortListener == null) {
                    return;
                }
                mOnSortListener.toEditor();
            }
        });
        // Six columns; getMovementFlags sees this GridLayoutManager and so allows drags in all
        // four directions.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 6));
        mVideoSortAdapter = new PreviewSortAdapter(mDatas, getContext());
        mRecyclerView.setAdapter(mVideoSortAdapter);
    }

    private void bindListener() {

        // Drags start only from this long-press hook, because isLongPressDragEnabled returns
        // false; that lets the last cell be kept out of dragging.
        mRecyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(mRecyclerView) {

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder viewHolder) {
                if (mVideoSortAdapter == null) {
                    return;
                }
                // 如果选择当前是最后一张添加按钮，则不可拖动
                if (viewHolder.getLayoutPosition() == mVideoSortAdapter.getItemCount() - 1) {
                    return;
                }
                if (mItemTouchHelper != null) {
                    mItemTouchHelper.startDrag(viewHolder);
                }
                // Any failure while getting or using the vibrator service is swallowed, so the
                // drag that has already started goes on without haptic feedback.
                try {
                    Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(70);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder) {
                if (mOnSortListener == null) {
                    return;
                }
                // The last cell calls addMaterial only when it is not also position 0, i.e. when
                // there are at least two cells; the current item count is passed as the slide
                // argument.
                if (mVideoSortAdapter != null && viewHolder.getAdapterPosition() != 0 &&
                        viewHolder.getAdapterPosition() == mVideoSortAdapter.getItemCount() - 1) {
                    // 点击最后一个“+”号可继续添加视频
                    mOnSortListener.addMaterial(mZipPath,mVideoSortAdapter.getItemCount());
                }
            }
        });

        mVideoSortAdapter.setOnPreviewSortAdapterListener(new PreviewSortAdapter.OnPreviewSortAdapterListener() {
            @Override
            public void delete(int position) {
                // Out-of-range positions are ignored. When only one item is left, it is kept and a
                // toast is shown instead, so the list never becomes empty through delete.
                if (position < 0 || position >= mDatas.size()) {
                    return;
                }
                if (mDatas.size() > 1) {
                    mDatas.remove(position);
                    // The local list and the adapter are updated before the listener hears of the
                    // removal, so the index passed to delete refers to the list as it was before
                    // this removal.
                    mVideoSortAdapter.updateData(mDatas);
                    if (mOnSortListener != null) {
                        mOnSortListener.delete(position);
                    }
                } else {
                    MToast.showToastMessage(mContext.getString(R.string.video_delete_error_one_prompt));
                }
            }
        });

        mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {

            // Positions from the most recent onMove of the current drag; clearView uses -1 to tell
            // that no move happened and resets both values at the end of each drag.
            int fromPosition = -1;
            int toPosition = -1;

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    int dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                            ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                    int swipeFlag = 0;
                    return makeMovementFlags(dragFlag, swipeFlag);
                } else {
                    int dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                    int swipeFlag = 0;
                    return makeMovementFlags(dragFlag, swipeFlag);
                }
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                fromPosition = viewHolder.getAdapterPosition();
                toPosition = target.getAdapterPosition();
                // A drop onto the last cell is refused, so no clip can take the add cell's slot.
                // toPosition has already been recorded at this point.
                if (mVideoSortAdapter != null && toPosition == mVideoSortAdapter.getItemCount() - 1) {
                    return false;
                }
                // Adjacent swaps shift the item one slot at a time so the others slide by one,
                // e.g. 0→3 swaps (0,1), (1,2), (2,3) and turns [A,B,C,D] into [B,C,D,A].
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(mDatas, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(mDatas, i, i - 1);
                    }
                }
                mVideoSortAdapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // On drag start, the view is captured and its offsets are computed once, because
                // ItemTouchHelper may pass a null holder when the state goes back to idle; the
                // saved view is what lets the reverse animation run.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    if (mCurrentItemView == null && viewHolder != null && viewHolder.itemView != null) {
                        mCurrentItemView = viewHolder.itemView;
                        initTranslateX();
                        initTranslateY();
                    }
                    selectedExpandAndTranslate();
                } else {
                    selectedReduce();
                    release();
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // Reports only when this drag moved something; a snapshot copy of mDatas is pushed
                // to the adapter and listener together with the last target index.
                if (mOnSortListener != null && mDatas != null && mDatas.size() > 0
                        && toPosition != -1 && fromPosition != -1) {
                    List<MultiMediaData> detectDatas = new ArrayList<>(mDatas);
                    if (toPosition > -1 && toPosition < detectDatas.size()) {
                        if (mVideoSortAdapter != null) {
                            mVideoSortAdapter.updateData(detectDatas);
                        }
                        mOnSortListener.sort(detectDatas, toPosition);
                    }
                }
                fromPosition = -1;
                toPosition = -1;
            }
        });
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
    }

    /**
     * Starts the lift effect: the item grows to 120% and, if a nudge was measured, shifts by
     * distance, both over ANIMATION_DURATION ms.
     */
    private void selectedExpandAndTranslate() {
        scale(1f, 1.2f);
        translate(false);
    }

    /**
     * Plays the lift in reverse, from 120% back to 100% and from the nudged offset back to the
     * start offset; release() must come after this, because it clears the view.
     */
    private void selectedReduce() {
        scale(1.2f, 1f);
        translate(true);
    }

    private void scale(float from, float to) {
        if (mCurrentItemView != null) {
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(mCurrentItemView, "scaleX", from, to);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(mCurrentItemView, "scaleY", from, to);
            scaleX.setDuration(ANIMATION_DURATION);
            scaleY.setDuration(ANIMATION_DURATION);
            scaleX.start();
            scaleY.start();
        }
    }

    /**
     * isReset swaps the start and end points, so both directions use the fromX/desX and fromY/desY
     * pair measured when the drag began.
     */
    private void translate(boolean isReset) {
        if (isReset) {
            move(desX, fromX, desY, fromY);
        } else {
            move(fromX, desX, fromY, desY);
        }
    }

    /**
     * The parameters shadow the fields of the same names; each axis is animated only when its flag
     * was set for this drag.
     */
    private void move(float fromX, float desX, float fromY, float desY) {
        if (moveX) {
            ObjectAnimator moveX = ObjectAnimator.ofFloat(mCurrentItemView, "translationX", fromX, desX);
            moveX.setDuration(ANIMATION_DURATION);
            moveX.start();
        }
        if (moveY) {
            ObjectAnimator moveY = ObjectAnimator.ofFloat(mCurrentItemView, "translationY", fromY, desY);
            moveY.setDuration(ANIMATION_DURATION);
            moveY.start();
        }
    }

    /**
     * Sets an X nudge only when the item's left or right edge is at 0. Right edge at 0 wins and
     * moves it left by distance; otherwise left edge at 0 moves it right, e.g. translationX 0 with
     * distance 10 gives desX 10.
     */
    private void initTranslateX() {
        boolean isLeft = moveToRight();
        boolean isRight = moveToLeft();
        if (!isRight && !isLeft) {
            return;
        }
        moveX = true;
        fromX = mCurrentItemView.getTranslationX();
        if (isRight) {
            desX = fromX - distance;
        } else {
            desX = fromX + distance;
        }
    }

    /**
     * Same rule on Y: top edge at 0 moves the item down by distance, otherwise bottom edge at 0
     * moves it up; with neither, moveY stays false and Y is not animated.
     */
    private void initTranslateY() {
        boolean isTop = moveToTop();
        boolean isBottom = moveToBottom();
        if (!isBottom && !isTop) {
            return;
        }
        moveY = true;
        fromY = mCurrentItemView.getTranslationY();
        if (isBottom) {
            desY = fromY + distance;
        } else {
            desY = fromY - distance;
        }
    }

    /**
     * Clears the per-drag state so the next onSelectedChanged captures a new view and measures
     * again.
     */
    private void release() {
        mCurrentItemView = null;
        moveX = false;
        moveY = false;
    }

    private boolean moveToRight() {
        return mCurrentItemView != null && mCurrentItemView.getLeft() == 0;
    }

    private boolean moveToLeft() {
        return mCurrentItemView != null && mCurrentItemView.getRight() == 0;
    }

    private boolean moveToBottom() {
        return mCurrentItemView != null && mCurrentItemView.getTop() == 0;
    }

    private boolean moveToTop() {
        return mCurrentItemView != null && mCurrentItemView.getBottom() == 0;
    }

    /**
     * A null or empty list is ignored and the current items stay on screen.
     */
    public void show(List<MultiMediaData> datas) {
        if (ListUtils.isEmpty(datas)) {
            return;
        }
        mDatas.clear();
        mDatas.addAll(datas);
        mVideoSortAdapter.updateData(datas);
    }

    public void setOnSortListener(OnSortListener onSortListener) {
        mOnSortListener = onSortListener;
    }

    /**
     * Truncates rather than rounds, e.g. 5dp at density 1.5 gives 7px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale);
    }

    /**
     * Callbacks for the screen's outcomes: adding more material, a deletion, a finished reorder
     * and leaving for the editor.
     */
    public interface OnSortListener {

        void addMaterial(String zipPath, int slide);

        void delete(int position);

        void sort(List<MultiMediaData> datas, int targetPos);

        void toEditor();
    }

    /**
     * Vlog mode hides the template name, tip and sort hint, shows the more-modes button and takes
     * the given zip path; any other type restores the template views and keeps the current zip
     * path.
     */
    public void setEditMode(String type, String zipPath) {
        if (TextUtils.equals(type, "vlog_model")) {
            mModulKey.setVisibility(GONE);
            mModelName.setVisibility(GONE);
            mModuleBtn.setVisibility(GONE);
            mHighModuleBtn.setVisibility(VISIBLE);
            mZipPath = zipPath;
        } else {
            mModulKey.setVisibility(VISIBLE);
            mModelName.setVisibility(VISIBLE);
            mModuleBtn.setVisibility(VISIBLE);
            mHighModuleBtn.setVisibility(GONE);
        }

    }
}
