/*
 * Feeds a RecyclerView of albums: an optional banner row, one main album row, then sub-album rows,
 * all built from AlbumDataManager's type list and smart album list. updateTypeList rebuilds
 * mMainAlbumBean and mAlbumTypeList. The inner AlbumTypeList maps adapter positions onto them with
 * a one-row banner offset, so getItemViewType, onBindViewHolder and getItemCount all rely on
 * isShowBanner matching that mapping. Clicking an album row calls checkAndJumpToMux, which either
 * posts a VLogEvents on EventBus or remembers the title in mDetectWaitTitle. onDetectUpdate later
 * retries that remembered title or refreshes the matching row.
 */
package com.baidu.ugc.localfile.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.ugc.R;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.aiphoto.AlbumDataManager;
import com.baidu.ugc.bean.AlbumMemoryEntity;
import com.baidu.ugc.bean.LocalAlbumInfo;
import com.baidu.ugc.event.VLogEvents;
import com.baidu.ugc.localfile.entity.bean.AlbumBaseBean;
import com.baidu.ugc.localfile.entity.bean.AlbumGuideBean;
import com.baidu.ugc.localfile.entity.bean.MainAlbumBean;
import com.baidu.ugc.localfile.entity.bean.SubAlbumBean;
import com.baidu.ugc.localfile.listener.OnItemClickListener;
import com.baidu.ugc.ui.module.MyImageView;
import com.baidu.ugc.utils.VlogImageLoader;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AlbumMenuAdapter extends RecyclerView.Adapter {

    /**
     * Row kinds returned by getItemViewType, chosen from the position and isShowBanner only, never
     * from the bean at that position.
     */
    public static final int TYPE_BANNER = 1;
    public static final int TYPE_MAIN = 2;
    public static final int TYPE_SUB = 3;


    private Context mContext;
    /**
     * Decided once in the constructor and cleared only by the banner's close button; while true,
     * every album row sits one position lower.
     */
    private boolean isShowBanner;
    private MainAlbumBean mMainAlbumBean;
    /**
     * Sub albums in display order; the main album is kept apart in mMainAlbumBean and never
     * appears here.
     */
    private ArrayList<AlbumBaseBean> mAlbumTypeList = new ArrayList<>();
    /**
     * Bean returned for the banner row so the banner holder has something to bind.
     */
    private AlbumGuideBean mAlbumGuideBean = new AlbumGuideBean("");
    private OnItemClickListener mOnItemClickListener;
    /**
     * Shown by getItemCount when there are no album rows; nothing in this adapter hides it again.
     */
    View mNoItem;
    /**
     * A live view over the fields rather than a copy, so get and size always reflect the latest
     * updateTypeList and isShowBanner.
     */
    private AlbumTypeList mTypeList = new AlbumTypeList();
    /**
     * Milliseconds from binding position 0 to the last of positions 1 to 6 bound before hasRecord
     * is set.
     */
    long firstScreen;
    long beginTime;
    boolean hasRecord = false;
    //引导用户去的目的专辑
    private String mDetectWaitTitle;

    public static boolean record = false;

    public AlbumMenuAdapter(Context context, View view, OnItemClickListener listener) {
        this.mContext = context;
        // The lists are built before isShowBanner is set, which is fine because updateTypeList
        // does not read the flag.
        updateTypeList();
        // The banner needs both the stored show flag and a non-empty URL; each adapter built with
        // the banner showing bumps the show count.
        isShowBanner = AlbumMemoryEntity.isShowBanner() && !TextUtils.isEmpty(getBannerUrl());
        if (isShowBanner) {
            AlbumMemoryEntity.upgradeShowCount();
        }
        mOnItemClickListener = listener;
        mNoItem = view;
    }

    public long getFirstScreen() {
        return firstScreen;
    }

    public List<AlbumBaseBean> getTypeList() {
        return mTypeList;
    }

    public void updateTypeList() {
        int typeSize = 0;
        // Both the list and the main bean are reset, so if neither source has entries the adapter
        // ends up with no album rows.
        mAlbumTypeList.clear();

        mMainAlbumBean = null;
        if (AlbumDataManager.getInstance().getAlbumTypeList() != null) {
            typeSize = AlbumDataManager.getInstance().getAlbumTypeList().size();
        }
        if (typeSize > 0) {
            // The first type album becomes the main row and the remaining type albums follow in
            // order as sub rows.
            mMainAlbumBean = new MainAlbumBean(AlbumDataManager.getInstance().getAlbumTypeList().get(0));
            List<String> aiList = AlbumDataManager.getInstance().getmSmartAlbumList();
            if (typeSize > 1) {
                for (int i = 1; i<typeSize; i++) {
                    mAlbumTypeList.add(new SubAlbumBean(AlbumDataManager.getInstance().getAlbumTypeList().get(i)));
                }
            }
            // Each smart album title is inserted at a position taken from getAITypeIndex: an index
            // of 0 or less goes to the front, an index within the current size goes to index - 1,
            // and a larger index appends. For example, with [A, B, C] an index of 2 gives [A, X,
            // B, C], and an index of 9 gives [A, B, C, X].
            if (aiList != null) {
                int position;
                for (String title : aiList) {
                    position = mAlbumTypeList.size();
                    HashMap<String, Integer> hashMap = AlbumDataManager.getInstance().getAITypeIndex();
                    if (hashMap != null) {
                        int index = hashMap.get(title);
                        if  (index <= 0) {
                            position = 0;
                        } else if (index <= position){
                            position = index - 1;
                        }
                    }
                    mAlbumTypeList.add(position, new SubAlbumBean(title));
                }
            }

        } else {
            // With no type albums, the first smart album becomes the main row, built with the true
            // flag, and the other smart albums follow as sub rows.
            if (AlbumDataManager.getInstance().getmSmartAlbumList() != null) {
                typeSize = AlbumDataManager.getInstance().getmSmartAlbumList().size();
            }
            if (typeSize > 0) {
                List<String> aiList = AlbumDataManager.getInstance().getmSmartAlbumList();
                mMainAlbumBean = new MainAlbumBean(aiList.get(0), true);
                if (typeSize > 1) {
                    for (int i = 1; i<typeSize; i++) {
                        mAlbumTypeList.add(new SubAlbumBean(aiList.get(i)));
                    }
                }
            }
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // First-screen timing: binding position 0 starts the clock, and each bind of positions 1
        // to 6 overwrites firstScreen. For example, if 0 is bound at t and 6 at t + 40,
        // firstScreen is 40. Recording stops after a position above 6 or the last item is bound.
        if (!hasRecord) {
            if (position == 0) {
                beginTime = System.currentTimeMillis();
            }
            if (position <= 6 && position > 0) {
                firstScreen = System.currentTimeMillis() - beginTime;
            }
            if (position > 6 || position == getItemCount() -1) {
                hasRecord = true;
            }
        }
        // Read through mTypeList so the banner offset is applied; with the banner shown, position
        // 1 yields the main bean.
        AlbumBaseBean baseBean = mTypeList.get(position);
        // BannerHolder and MainAlbumHolder both extend AlbumHolder, so they must be tested first;
        // anything else is cast to AlbumHolder.
        if (holder instanceof BannerHolder) {
            BannerHolder bannerHolder = (BannerHolder) holder;
            bannerHolder.bind(position, baseBean);
            String url = getBannerUrl();
            if (!TextUtils.isEmpty(url)) {
                displayImage(url, bannerHolder.imageView);
            }
        } else if (holder instanceof MainAlbumHolder) {
            MainAlbumHolder mainAlbumHolder = (MainAlbumHolder) holder;
            mainAlbumHolder.bind(position, baseBean);
            mainAlbumHolder.title.setText(baseBean.mTitle);
            mainAlbumHolder.subTitle.setText(baseBean.mSubTitle);

            String uri = getUri(baseBean);
            if (!TextUtils.isEmpty(uri)) {
                VlogImageLoader.loadRoundImage(mContext, uri, mainAlbumHolder.imageView, 5, false, 0, 0, 0);
            }
        } else {
            AlbumHolder albumHolder = (AlbumHolder) holder;
            albumHolder.bind(position, baseBean);
            albumHolder.title.setText(baseBean.mTitle);
            albumHolder.subTitle.setText(baseBean.mSubTitle);

            String uri = getUri(baseBean);
            if (!TextUtils.isEmpty(uri)) {
                VlogImageLoader.loadRoundImage(mContext, uri, albumHolder.imageView, 5, false, 0, 0, 0);
            }
        }
    }

    /**
     * Thumbnails are looked up by the bean's mIndex; the empty result makes callers skip loading
     * an image.
     */
    private String getUri(AlbumBaseBean baseBean) {
        if (baseBean == null) {
            return "";
        }
        LocalAlbumInfo localAlbumInfo = AlbumDataManager.getInstance().getThumbnail(baseBean.mIndex);
        if (localAlbumInfo != null) {
            return localAlbumInfo.uri;
        }
        return "";
    }

    /**
     * Returns an empty string when any link in the start-data chain is missing, which the
     * constructor treats as "no banner".
     */
    private String getBannerUrl() {
        if (UgcSdk.getInstance().getStartData() != null && UgcSdk.getInstance().getStartData().albumMemoryEntity != null
                && UgcSdk.getInstance().getStartData().albumMemoryEntity.bannerImageUrl != null) {
            return UgcSdk.getInstance().getStartData().albumMemoryEntity.bannerImageUrl;
        }
        return "";
    }

    /**
     * Loader exceptions are swallowed here, so a failed banner image does not abort the bind.
     */
    public void displayImage(String path, ImageView imageView) {
        try {
            VlogImageLoader.loadRoundImage(mContext, path, imageView, 5, false, 0, 0, 0);
        } catch (Exception e) {
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null) {
            return null;
        }
        if (viewType == TYPE_BANNER) {
            return new BannerHolder(LayoutInflater.from(mContext).inflate(R.layout.album_banner_holder, null));
        } else if (viewType == TYPE_MAIN) {
            return new MainAlbumHolder(LayoutInflater.from(mContext).inflate(R.layout.album_main_holder, null));
        } else {
            return new AlbumHolder(LayoutInflater.from(mContext).inflate(R.layout.album_sub_holder, null));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With the banner: 0 is the banner, 1 is main, the rest are sub. Without it: 0 is main,
        // the rest are sub. This matches AlbumTypeList.get.
        if (isShowBanner) {
            if (position == 0) {
                return TYPE_BANNER;
            } else if (position == 1) {
                return TYPE_MAIN;
            } else {
                return TYPE_SUB;
            }
        } else {
            if (position == 0) {
                return TYPE_MAIN;
            } else {
                return TYPE_SUB;
            }
        }
    }

    @Override
    public int getItemCount() {
        // A count of 1 with the banner means only the banner row, and 0 without it means nothing
        // at all; either case reveals mNoItem as a side effect of a method the RecyclerView calls
        // often.
        int count = mTypeList.size();
        if (isShowBanner && count == 1) {
            mNoItem.setVisibility(View.VISIBLE);
        }
        if (!isShowBanner && count == 0) {
            mNoItem.setVisibility(View.VISIBLE);
        }
        return count;
    }

    /**
     * Album rows only, leaving out the banner row.
     */
    public int getAlbumCount() {
        return (mAlbumTypeList != null ? mAlbumTypeList.size() : 0)
                + (mMainAlbumBean != null ? 1 : 0);
    }

    private class AlbumTypeList extends AbstractList<AlbumBaseBean>{

        @Override
        public AlbumBaseBean get(int index) {
            // Returns null for negative indexes; indexes past the end reach ArrayList.get and
            // throw.
            if (isShowBanner) {
                if (index == 0) {
                    return mAlbumGuideBean;
                } else if (index == 1) {
                    return mMainAlbumBean;
                } else if (index > 1) {
                    return mAlbumTypeList.get(index - 2);
                }
            } else {
                if (index == 0) {
                    return mMainAlbumBean;
                } else if (index >= 1) {
                    return mAlbumTypeList.get(index - 1);
                }
            }
            return null;
        }

        @Override
        public int size() {
            // One slot for the main bean when present, plus one for the banner when shown.
            int size = (mAlbumTypeList != null ? mAlbumTypeList.size() : 0) + (mMainAlbumBean != null ? 1 : 0);
            if (isShowBanner) {
                size++;
            }
            return size;
        }
    }

    class AlbumHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView title;
        public TextView subTitle;
        public MyImageView imageView;
        private int position;
        private AlbumBaseBean baseBean;

        public AlbumHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.album_title);
            subTitle = (TextView) itemView.findViewById(R.id.album_sub_title);
            imageView = (MyImageView) itemView.findViewById(R.id.album_thumbnail);
            itemView.setOnClickListener(this);
        }

        /**
         * Stores position and bean for onClick to use later, because the holder is recycled across
         * positions.
         */
        public void bind(int position, AlbumBaseBean baseBean) {
            this.position = position;
            this.baseBean = baseBean;
            if (baseBean == null) return;
            if (title != null) {
                title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
            if (subTitle != null) {
                subTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        }

        @Override
        public void onClick(View v) {
            // The bean's mIndex serves as the album title key for the selected-list lookup.
            checkAndJumpToMux(baseBean.mIndex);
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, position);
            }
        }
    }

    class MainAlbumHolder extends AlbumHolder {

        public MainAlbumHolder(View itemView) {
            super(itemView);
        }
    }

    class BannerHolder extends AlbumHolder {

        public MyImageView closeView;

        public BannerHolder(View itemView) {
            super(itemView);
            // Replaces the inherited imageView with the banner image and registers the close
            // button. Since onClick is overridden, taps on the banner body do nothing.
            imageView = (MyImageView) itemView.findViewById(R.id.banner_image);
            closeView = (MyImageView) itemView.findViewById(R.id.banner_close);
            closeView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == closeView) {
                AlbumMemoryEntity.upgradeCloseCount();
                // Hiding the banner shifts every row up by one, so the whole data set is refreshed
                // rather than a single item removed.
                isShowBanner = false;
                updateTypeList();
                AlbumMenuAdapter.this.notifyDataSetChanged();
            }
        }
    }

    /**
     * 选中素材多于一个时跳转合成页，否则记下等待检测的相册
     */
    private void checkAndJumpToMux(String title) {
        // A title stored here is retried by onDetectUpdate when detection for that same title
        // reports back.
        if (AlbumDataManager.getInstance().getSelectedList(title) == null
                || AlbumDataManager.getInstance().getSelectedList(title).size() <= 1) {
            //素材不足，等待检测结果
            mDetectWaitTitle = title;
        } else {
            //素材足够，直接跳转
            mDetectWaitTitle = "";
            // Clears the manager's cached album infos before posting the event that carries the
            // title as obj.
            AlbumDataManager.getInstance().mLocalAlbumInfos = null;
            VLogEvents events = new VLogEvents();
            events.type = 101;
            events.obj = title;
            EventBus.getDefault().post(events);
        }
    }


    /**
     * sdk每个相册最新的封面和图片个数
     */
    public void onDetectUpdate(String title, LocalAlbumInfo latestAlbumInfo) {
        // Updated first so both the retry below and the row refresh see the new thumbnail.
        AlbumDataManager.getInstance().updateThumbnail(title, latestAlbumInfo); //先更新相册封面

        //优先 等待合成 的检测结果，如果是在等sdk检测新素材包，本回调统一交给checkAndJumpToMux处理
        if (!TextUtils.isEmpty(mDetectWaitTitle) && mDetectWaitTitle.equals(title)) {
            checkAndJumpToMux(title);
            return;
        }

        // Matches rows by mIndex and refreshes only the first match; i is an adapter position,
        // banner offset included, because it walks mTypeList.
        int count = mTypeList.size();
        for (int i=0; i<count; i++) {
            AlbumBaseBean baseBean = mTypeList.get(i);
            //检查相册刷新封面
            if (!TextUtils.isEmpty(baseBean.mIndex) && baseBean.mIndex.equals(title)) {
                baseBean.updateMediaCount();
                notifyItemChanged(i);
                break;
            }
        }
    }
}
