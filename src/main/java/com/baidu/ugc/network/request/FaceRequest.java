/*
 * Requests the face sticker list with a cache name made of arType and version joined by a dash,
 * and turns the unwrapped data array into one flat item list. Each group object's list array is
 * walked in order; arType 1 builds DuFaceItem entries, any other value FuFaceItem, and each item
 * parses its own JSON.
 */
package com.baidu.ugc.network.request;

import android.util.Log;

import com.baidu.ugc.Config;
import com.baidu.ugc.ar.custom.CustomEffectItem;
import com.baidu.ugc.ar.duar.DuFaceItem;
import com.baidu.ugc.ar.fu.FuFaceItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *贴纸请求
 */
public class FaceRequest extends BaseRequest<List<FuFaceItem>> {

    private int mArType;
    private int mVersion;

    public FaceRequest(int arType, int version) {
        super(arType + "-" + version);

        mArType = arType;
        mVersion = version;
    }

    @Override
    protected List<FuFaceItem> parseData(Object data) {
        if (data != null && data instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) data;
            // Stays null, so null is returned, when no element of the array is an object; one
            // group object, even with an empty list, yields an empty list instead.
            List<FuFaceItem> itemList = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    JSONArray itemArray = jsonObject.optJSONArray("list");

                    if (itemList == null) {
                        itemList = new ArrayList<>();
                    }

                    for (int index = 0; index < itemArray.length(); index++) {
                        JSONObject itemObject = itemArray.optJSONObject(index);
                        FuFaceItem faceItem = null;
                        if (mArType == 1) {
                            faceItem = new DuFaceItem();
                        } else {
                            faceItem = new FuFaceItem();
                        }

                        faceItem.parse(itemObject);
                        // CustomEffectItem instances go to index 0, so they come first in reverse
                        // arrival order: custom A then custom B gives [B, A, ...].
                        if (faceItem instanceof CustomEffectItem) {
                            itemList.add(0, faceItem);
                        } else {
                            itemList.add(faceItem);
                        }
                    }
                }

            }

            if (Config.DEBUG) {
                Log.d("FaceRequest", "item数量：" + (itemList != null ? itemList.size() : 0));
            }

            return itemList;
        }
        return null;
    }

    @Override
    public String getKey() {
        return "face";
    }

    @Override
    protected String getMethodParamKey() {
        return "vlog/cameradata";
    }
}
