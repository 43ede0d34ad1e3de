/*
 * Requests the filter list, falling back to a preset JSON asset when the network result is null or
 * empty, and points each returned item's bgurl at a bundled preview image. parseData flattens
 * every group's list array into ARFilterItem entries and attaches the yuantu resource file to
 * items whose param is 500001 when that file exists. The asset image names are listed once and
 * kept in a static field shared by all instances.
 */
package com.baidu.ugc.network.request;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.baidu.minivideo.a.c;
import com.baidu.ugc.Config;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.ar.duar.FilterItem;
import com.baidu.ugc.filter.ARFilterItem;
import com.baidu.ugc.utils.FileUtils;
import com.baidu.ugc.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterRequest extends BaseRequest<List<FilterItem>> {

    /**
     * Fixed at 1 and never reassigned here, so every parsed item is an ARFilterItem and the cast
     * in parseData holds.
     */
    private int mArType = 1;
    private static List<String> imagesFile;

    public FilterRequest(int version) {
        // The cache name is the version alone, so version 3 gives the cache file filter3_cache.
        super(String.valueOf(version));
    }

    @Override
    public List<FilterItem> parse(String data) {
        List<FilterItem> list = super.parse(data);

        if(list == null || list.size() == 0) {
            String json = readPresetData();
            if(TextUtils.isEmpty(json)) {
                return null;
            }

            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(json);
                // Preset items return straight from here and skip the bgurl assignment below; if
                // the preset text is not a JSON array the method falls through with the original
                // list.
                return parseData(jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
                if (Config.DEBUG) {
                    LogUtils.d("FilterRequest", "预置数据读取完毕");
                }
            }
        }

        if (list != null){
            Context context = UgcSdk.getInstance().getContext();

            try {
                if (imagesFile == null) {
                    // Listed only while imagesFile is null; a failed listing leaves it null, every
                    // item then gets the default image, and the listing is tried again on the next
                    // parse.
                    imagesFile = Arrays.asList(context.getAssets().list("huipai_filter/images"));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            for (FilterItem filterItem : list) {
                if (!TextUtils.isEmpty(filterItem.id) && imagesFile != null && imagesFile.contains(filterItem.id + ".png")) {
                    filterItem.bgurl = "file:///android_asset/huipai_filter/images/" + filterItem.id + ".png";
                } else {
                    filterItem.bgurl = "file:///android_asset/huipai_filter/images/21.png";
                }
            }
        }

        return list;
    }

    /**
     * Returns null on any failure, such as a missing asset, which parse treats like an empty
     * preset.
     */
    public String readPresetData(){
        //通过管理器打开文件并读取
        try{
            //获取assets资源管理器
            AssetManager assetManager = UgcSdk.getInstance().getContext().getAssets();
            InputStream inputStream = assetManager.open("filter/filter_data");
            String string = FileUtils.readText(inputStream);
            return string;
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected List<FilterItem> parseData(Object data) {
        if (data != null && data instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) data;
            List<FilterItem> itemList = null;
            File resFile = new File(c.f(), "yuantu");
            boolean fileExist = resFile.exists();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    JSONArray itemArray = jsonObject.optJSONArray("list");

                    for (int index = 0; index < itemArray.length(); index++) {
                        JSONObject itemObject = itemArray.optJSONObject(index);
                        FilterItem filterItem = null;
                        if (mArType == 1) {
                            filterItem = new ARFilterItem();
                        } else {
                            filterItem = new FilterItem();
                        }
                        filterItem.parse(itemObject);
                        if (fileExist && mArType == 1 && "500001".equals(filterItem.param)) {
                            ((ARFilterItem)filterItem).setResFile(resFile);
                        }

                        // Created only when an item is added, so groups with empty lists produce
                        // null, which sends parse to the preset data.
                        if (itemList == null) {
                            itemList = new ArrayList<>();
                        }
                        itemList.add(filterItem);
                    }
                }
            }

            if (Config.DEBUG) {
                LogUtils.d("FilterRequest", "item数量：" + (itemList != null ? itemList.size() : 0));
            }

            return itemList;
        }
        return null;
    }

    @Override
    public String getKey() {
        return "filter";
    }

    @Override
    protected String getMethodParamKey() {
        return "vlog/cameradata";
    }
}
