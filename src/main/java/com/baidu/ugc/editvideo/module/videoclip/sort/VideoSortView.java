/*
 * A reorder-only grid of media clips with close and save buttons, six columns wide. findViews
 * builds the adapter over mDatas; bindListener connects the buttons and an ItemTouchHelper, whose
 * onMove rearranges mDatas while the user drags. Nothing is reported while dragging: the order
 * reaches OnSortListener only when save is tapped, and close reports no list at all. A held item
 * grows and may shift slightly; the offsets are computed once per drag in shared fields and are
 * undone on release.
 */
package com.baidu.ugc.editvideo.module.videoclip.sort;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.ugc.R;
import com.baidu.ugc.editvideo.data.MultiMediaData;
import com.baidu.ugc.editvideo.module.videoclip.sort.view.OnRecyclerItemClickListener;
import com.baidu.ugc.editvideo.module.videoclip.sort.view.VideoSortAdapter;
import com.baidu.ugc.editvideo.module.widget.SwipeRecyclerView;
import com.baidu.ugc.ui.module.CommonDialog;
import com.baidu.ugc.utils.ListUtils;
import com.baidu.ugc.utils.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * description ：视频排序界面
 */
public class VideoSortView extends LinearLayout {

    /**
     * Shared by the adapter, the move callback and the save button; show() refills this same
     * instance so all three keep seeing it.
     */
    private List<MultiMediaData> mDatas = new ArrayList();
    public final int ANIMATION_DURATION = 100;
    public final int MOVE_DISTANCE = 5;
    /**
     * Computed after the superclass constructor, so getContext() is valid; e.g. 5dp at density 3.0
     * gives 15px of nudge while an item is held.
     */
    private float distance = UIUtils.dip2px(getContext(), MOVE_DISTANCE);
    private View mCurrentItemView;
    boolean moveX = false;
    boolean moveY = false;
    private float fromX;
    private float desX;
    private float fromY;
    private float desY;
    private Context mContext;
    private ItemTouchHelper mItemTouchHelper;
    private SwipeRecyclerView mRecyclerView;
    private VideoSortAdapter mVideoSortAdapter;
    private OnSortListener mOnSortListener;
    private ImageView mBtnClose;
    private ImageView mBtnSave;
    private CommonDialog mAlertDialog;

    public VideoSortView(Context context) {
        this(context, null);
    }

    public VideoSortView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoSortView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_video_sort, this);
        findViews();
        bindListener();
    }

    private void findViews() {
        mRecyclerView = findViewById(R.id.rv_list);
        mBtnClose = findViewById(R.id.btn_close);
        mBtnSave = findViewById(R.id.btn_save);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 6));
        mVideoSortAdapter = new VideoSortAdapter(mDatas, getContext());
        mRecyclerView.setAdapter(mVideoSortAdapter);
    }

    private void bindListener() {
        mBtnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnSortListener != null) {
                    mOnSortListener.close();
                }
            }
        });
        mBtnSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnSortListener != null) {
                    // Passes the live mDatas list, already in the order left by the drags, not a
                    // copy.
                    mOnSortListener.sort(mDatas);
                }
            }
        });
        mRecyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(mRecyclerView) {

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder viewHolder) {
                // Every cell, including the last, can be dragged; mItemTouchHelper is assigned
                // later in bindListener, but long presses can only arrive after construction has
                // finished.
                mItemTouchHelper.startDrag(viewHolder);
            }

            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder) {
            }
        });

        mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // The grid gets all four drag directions while other layouts get only vertical;
                // swiping is off in both cases.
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
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                // Moves the item one slot at a time, e.g. 3→1 swaps (3,2) then (2,1), so [A,B,C,D]
                // becomes [A,D,B,C]; the change stays local until save.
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
                // Off so that drags begin only through the startDrag call in onItemLongClick.
                return false;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // The view is captured once, when the drag starts, because the holder may be null
                // when the state returns to idle; the reverse animation then uses the saved view
                // before release() clears it.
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
            }
        });
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
    }

    private void selectedExpandAndTranslate() {
        scale(1f, 1.2f);
        translate(false);
    }

    private void selectedReduce() {
        scale(1.2f, 1f);
        translate(true);
    }

    /**
     * Animates both scale axes in step from the given start value to the given end value over
     * ANIMATION_DURATION ms; it does nothing when no view is captured.
     */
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

    private void translate(boolean isReset) {
        if (isReset) {
            move(desX, fromX, desY, fromY);
        } else {
            move(fromX, desX, fromY, desY);
        }
    }

    /**
     * Parameters shadow the fields of the same names; an axis moves only when its flag was set for
     * the current drag.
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
     * An X nudge is applied only when the left or right edge is at 0; right edge at 0 takes
     * precedence and shifts the item left, otherwise it shifts right by distance.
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
     * Y follows the same rule: top edge at 0 shifts the item down, otherwise bottom edge at 0
     * shifts it up; when neither edge is at 0, moveY stays false.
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
     * A null or empty list leaves the grid unchanged; otherwise the shared list is replaced in
     * place and the adapter is told to redraw all items.
     */
    public void show(List<MultiMediaData> datas) {
        if (ListUtils.isEmpty(datas)) {
            return;
        }
        mDatas.clear();
        mDatas.addAll(datas);
        mVideoSortAdapter.notifyDataSetChanged();
    }

    public void setOnSortListener(OnSortListener onSortListener) {
        mOnSortListener = onSortListener;
    }

    public interface OnSortListener {

        void close();

        void sort(List<MultiMediaData> datas);
    }
}
