/*
 * Parses a server JSON response into one list of music items. Entries from "musicList" are
 * preferred, and "recommendList" is read only when that pass yields no item. Each item is tagged
 * with the category of the array it came from, and mCategory records which array filled the list.
 * parseNetCollectArray runs only the first pass. Both parsers build items through parseNetBean
 * and, on a JSONException, return an empty but non-null list.
 */
package com.baidu.ugc.feature.music.bean;

import com.baidu.ugc.bean.MusicBaseBean;
import com.baidu.ugc.bean.MusicData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：该类用于封装服务器端返回的推荐列表和搜索列表，两者默认列表只显示一个，优先搜索列表
 */
public class MusicCategoryBean {

    public static final int CATEGORY_RECOMMEND = 1;
    public static final int CATEGORY_SEARCH = 2;
    /**
     * Stays CATEGORY_SEARCH when both arrays parse to nothing, so an empty result still reports
     * the search category.
     */
    public int mCategory = CATEGORY_SEARCH;
    public ArrayList<MusicBaseBean> list;

    public static MusicCategoryBean parseNetArray(JSONObject json) {
        MusicCategoryBean bean = new MusicCategoryBean();
        ArrayList<MusicBaseBean> list = new ArrayList<>();

        try {
            // getJSONArray throws when the key is absent, so a response without "musicList" jumps
            // to the catch and the recommend fallback is never tried.
            JSONArray musicArray = json.getJSONArray("musicList");
            if (musicArray != null && musicArray.length() > 0) {
                MusicData musicData;
                for (int i = 0; i < musicArray.length(); i++) {
                    musicData = parseNetBean(musicArray.getJSONObject(i));
                    if (musicData != null) {
                        musicData.category = CATEGORY_SEARCH;
                        list.add(musicData);
                    }
                }
                if (list.size() > 0) {
                    bean.mCategory = CATEGORY_SEARCH;
                }
            }

            // The fallback runs only when the search pass added nothing. For example, three search
            // entries give a list of three with category 2, while an empty "musicList" plus two
            // recommend entries gives two items with category 1.
            if (list.size() == 0) {
                musicArray = json.getJSONArray("recommendList");
                MusicData musicData;
                for (int i = 0; i < musicArray.length(); i++) {
                    musicData = parseNetBean(musicArray.getJSONObject(i));
                    if (musicData != null) {
                        musicData.category = CATEGORY_RECOMMEND;
                        list.add(musicData);
                    }
                }
                if (list.size() > 0) {
                    bean.mCategory = CATEGORY_RECOMMEND;
                }
            }

        } catch (JSONException e) {
            // Dropping partial results keeps the list all-or-nothing. Half a page parsed before an
            // error is discarded rather than shown.
            list.clear();
        }
        bean.list = list;
        return bean;
    }

    public static MusicCategoryBean parseNetCollectArray(JSONObject json) {
        MusicCategoryBean bean = new MusicCategoryBean();
        ArrayList<MusicBaseBean> list = new ArrayList<>();

        try {
            JSONArray musicArray = json.getJSONArray("musicList");
            if (musicArray != null && musicArray.length() > 0) {
                MusicData musicData;
                for (int i = 0; i < musicArray.length(); i++) {
                    musicData = parseNetBean(musicArray.getJSONObject(i));
                    if (musicData != null) {
                        musicData.category = CATEGORY_SEARCH;
                        list.add(musicData);
                    }
                }
                if (list.size() > 0) {
                    bean.mCategory = CATEGORY_SEARCH;
                }
            }

        } catch (JSONException e) {
            list.clear();
        }
        bean.list = list;
        return bean;
    }

    /**
     * Maps one JSON object to a list item, reading every field with optString so missing keys
     * become empty strings instead of throwing. Returns null only for a null object.
     */
    public static MusicData parseNetBean(JSONObject obj) {
        if (obj == null) {
            return null;
        }

        // A MusicDataExtend is created because MusicCommonHolder casts common entities to that
        // subclass; isDownloaded starts false.
        MusicData bean = new MusicDataExtend();
        bean.id = obj.optString("musicId");
        bean.icon = obj.optString("cover");
        bean.title = obj.optString("name");
        bean.singer = obj.optString("singer");
        bean.duration = obj.optString("duration");
        bean.collectStatus = obj.optString("collect_status");
        return bean;
    }

}
