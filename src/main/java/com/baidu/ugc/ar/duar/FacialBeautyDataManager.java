/*
 * Keeps a process-wide list of facial beauty presets and the user's selected preset, loads it on a
 * pool thread and saves it back to shared preferences. getData registers a listener and starts a
 * load when the list is empty or a server payload from onRequest is waiting. doLoadData takes the
 * saved list and replaces it with the server list, keeping edited values of matching groups;
 * failing both, it falls back to an asset file and then to four built-in presets. The load picks
 * the current item by persisted name, else the first entry, notifies every listener and queues a
 * coalesced write of the list. setCurrentItem persists the chosen name and notifies listeners.
 */
package com.baidu.ugc.ar.duar;

import android.text.TextUtils;
import android.util.Log;

import com.baidu.ar.FilterType;
import com.baidu.ugc.Application;
import com.baidu.ugc.R;
import com.baidu.ugc.UgcSharedPreferences;

import common.utils.ThreadPool;
import common.utils.FileUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacialBeautyDataManager {

    private static final String TAG = "facialBeauty";

    private static final boolean DEBUG = false;

    /**
     * Key of the group array both in the JSON that write saves and in the asset file;
     * parseBeautyGroupList tries it before JK_BEAUTY_LIST.
     */
    public static final String BEAUTY_DATA = "data";

    public static final String JK_BEAUTY_LIST = "beautyGroupList";

    /**
     * Keys accepted by getBeautyGroup for its four built-in presets; they are not stored in the
     * presets themselves.
     */
    public static final String BEAUTY_GROUP_DEFAULT = "default_face";
    public static final String BEAUTY_GROUP_NORMAL_FACE = "normal_face";
    public static final String BEAUTY_GROUP_BABY_FACE = "baby_face";
    public static final String BEAUTY_GROUP_NET_HOT_FACE = "net_hot_face";
    public static final String JK_ID = "id";
    public static final String JK_NAME = "name";
    public static final String JK_ICON = "icon";
    public static final String JK_VALUES = "values";
    public static final String JK_SIGN = "sign";

    private static final String FILE_CONGIG = "facial_beauty_config.json";

    /**
     * Created eagerly, so getInstance never returns null and needs no locking.
     */
    private static FacialBeautyDataManager sInstance = new FacialBeautyDataManager();
    /**
     * Non-null from the moment a load is queued until it has stored mList, so it doubles as the
     * "loading" flag.
     */
    private Runnable mDataLoadRunnable;
    private List<DuBeautyGroupEntity> mList;
    /**
     * Server payload from onRequest waiting for the next load; while set, isDataLoadNeed reports
     * true even with a full list.
     */
    private JSONObject mNewJsonData;
    /**
     * Sign of the last parsed group JSON, set by parseBeautyGroupList for saved and server data
     * alike.
     */
    private String mSign;

    private DuBeautyGroupEntity mCurBeautyFace = null;
    /**
     * Candidate selection built during a load; parseBeautyGroupList and doLoadData set it on a
     * name match.
     */
    private DuBeautyGroupEntity mCurBeautyFaceLoading = null;
    /**
     * Copy-on-write, so the load thread can iterate it while listeners register or unregister.
     */
    private List<OnDataChangedListener> cbs = new CopyOnWriteArrayList<>();

    /**
     * onDataUpdate fires after each load or straight from getData; onCurrentDataChanged fires only
     * from setCurrentItem.
     */
    public interface OnDataChangedListener {
        void onDataUpdate(FacialBeautyDataManager manager, List<DuBeautyGroupEntity> list);
        void onCurrentDataChanged(FacialBeautyDataManager manager, DuBeautyGroupEntity groupEntity);
    }

    /**
     * Ids match the built-in presets of getBeautyGroup, for example getDefIcon(3) gives the baby
     * icon, as group id 3 does; 2 and any unknown id give the normal icon.
     */
    public static final int getDefIcon(int type) {
        int icon;
        switch (type) {
            case 1 :
                icon = R.drawable.ic_face_defaut;
                break;
            case 3 :
                icon = R.drawable.ic_face_baby;
                break;
            case 4 :
                icon = R.drawable.ic_face_net_hot;
                break;
            case 2 :
            default :
                icon = R.drawable.ic_face_normal;
        }
        return icon;
    }

    public static FacialBeautyDataManager getInstance() {
        return sInstance;
    }

    public void getData(OnDataChangedListener callBack) {
        if (callBack != null && !cbs.contains(callBack)) {
            cbs.add(callBack);
        }

        // Checked once without the lock, then again under the same monitor that loadData holds, so
        // concurrent callers queue only one load.
        if (isDataLoadNeed() && !isDataLoading()) {
            synchronized (FacialBeautyDataManager.this) {
                if (isDataLoadNeed() && !isDataLoading()) {
                    loadData();
                }
            }
        }

        // While a load runs, the registered callback is served by the load thread instead;
        // otherwise it gets the current mList right away, which may still be null.
        if (!isDataLoading()&& callBack != null) {
            callBack.onDataUpdate(this, mList);
        }
    }

    public void unRegister(OnDataChangedListener callBack) {
        // getData never adds the same listener twice, so the first successful removal takes it
        // out.
        while (cbs.remove(callBack)) {
            callBack = null;
        }
    }

    public void clearRegister() {
        cbs.clear();
    }

    /**
     * True when a server payload waits or the list is null or empty; a loaded non-empty list with
     * nothing pending needs no reload.
     */
    private boolean isDataLoadNeed() {
        if (mNewJsonData != null) {
            return true;
        }

        return mList == null || mList.size() <= 0;
    }

    private boolean isDataLoading(){
        return mDataLoadRunnable != null;
    }

    private synchronized void loadData() {
        if (!isDataLoadNeed() || isDataLoading()){
            return;
        }

        mDataLoadRunnable = new Runnable() {
            @Override
            public void run() {
                // Snapshot of the selection, so a setCurrentItem call made during the load is not
                // overwritten below.
                DuBeautyGroupEntity picked = mCurBeautyFace;
                // Reset before doLoadData so only matches found in this load count.
                mCurBeautyFaceLoading = null;
                mList = doLoadData();

                // Selection priority: an entry whose name matches the persisted name (set in
                // doLoadData or parseBeautyGroupList), otherwise the first entry. The result is
                // then published as the current item unless one was picked during the load.
                if (mCurBeautyFaceLoading == null && mList != null && mList.size() > 0) {
                    mCurBeautyFaceLoading = mList.get(0);
                }
                if (mCurBeautyFace == picked) {
                    // This is a plain field write: it neither persists the name nor calls
                    // onCurrentDataChanged.
                    mCurBeautyFace = mCurBeautyFaceLoading;
                }

                // Cleared before notifying, so a listener calling getData is answered directly and
                // can start a new load if another payload arrived meanwhile.
                mDataLoadRunnable = null;

                for (OnDataChangedListener cb : cbs) {
                    cb.onDataUpdate(FacialBeautyDataManager.this, mList);
                }

                // Writes the freshly merged list back to preferences so the next start reads it as
                // the saved list.
                notifyDataChanged(null);
            }
        };
        ThreadPool.getInstance().execute(mDataLoadRunnable);
    }

    /**
     * Only records the payload; the load happens on the next getData. A payload whose sign equals
     * the last parsed sign is ignored, and a missing sign reads as an empty string.
     */
    public void onRequest(JSONObject jo) {
        if (jo == null) {
            return ;
        }

        // Compared against mSign, the sign of the last parsed list.
        String sign = jo.optString(JK_SIGN);
        if (mSign == null || !mSign.equals(sign)) {
            mNewJsonData = jo;
        }
    }

    private List<DuBeautyGroupEntity> doLoadData() {
        // 拿到编辑过的人脸特效数据
        FacialFeaturesBeautyDataManager.getInstance().getEditShowList();
        String curFaceBeautyName = UgcSharedPreferences.getCurFaceBeautyName();

        List<DuBeautyGroupEntity> list = readLocalBeautyGroupList(); // 读取存储的最近使用列表

        // Local copy so a payload handed in by onRequest during this load is detected below and
        // not lost.
        JSONObject jo = mNewJsonData;
        if (jo != null) {
            String sign = jo.optString(JK_SIGN);
            if (sign != null && !sign.equals(mSign)) {
                    // Parsing sets mSign and may also set mCurBeautyFaceLoading, even when the
                    // result turns out empty.
                    ArrayList<DuBeautyGroupEntity> ls = parseRequast(list, jo);
                if (ls != null && ls.size() > 0) {
                    mSign = sign;
                    list = ls;
                }
            }
        }

        // Only clears the payload this load consumed; a newer one stays pending, so isDataLoadNeed
        // stays true.
        if (jo == mNewJsonData) {
            mNewJsonData = null;
        }

        if (list == null || list.size() == 0) {
            // Fallback order: saved or server list, then the asset file, then the four built-in
            // presets.
            list = loadDataFromAssets();
        }

        if (list == null || list.size() == 0) {
            list = new ArrayList<DuBeautyGroupEntity>();
            list.add(getBeautyGroup(BEAUTY_GROUP_DEFAULT));
            list.add(getBeautyGroup(BEAUTY_GROUP_NORMAL_FACE));
            list.add(getBeautyGroup(BEAUTY_GROUP_BABY_FACE));
            list.add(getBeautyGroup(BEAUTY_GROUP_NET_HOT_FACE));
        }

        // Only when nothing is selected yet: rescans the final list by the persisted name, since
        // an earlier parse may have matched an entry from a list that was later replaced.
        if (mCurBeautyFace == null && !TextUtils.isEmpty(curFaceBeautyName)) {
            for (DuBeautyGroupEntity entity : list) {
                if (entity != null && entity.getName() != null && entity.getName().equals(curFaceBeautyName)) {
                    mCurBeautyFaceLoading = entity;
                    break;
                }
            }
        }

        return list;
    }

    /**
     * Logs the label, then one line per entity as JSON; a null list logs only the label.
     */
    private void prinList(String first, List<DuBeautyGroupEntity> list) {
        Log.e(TAG, first);
        if (list == null) {
            return;
        }
        for (DuBeautyGroupEntity entity : list) {
            Log.e(TAG, first + entity.toJson());
        }
    }

    public DuBeautyGroupEntity getDefItem() {
        if (mList != null && mList.size() > 0) {
            return mList.get(0);
        }
        return null;
    }

    /**
     * Returns the parsed server list; merging happens only when both lists are non-empty. Groups
     * are matched by id, and a local group counts as edited when any of its values differs from
     * its default.
     */
    private ArrayList<DuBeautyGroupEntity> parseRequast(List<DuBeautyGroupEntity> list, JSONObject jo) {
        if (jo == null) {
            return null;
        }
        ArrayList<DuBeautyGroupEntity> ls = parseBeautyGroupList(jo);
        if (ls != null && ls.size() > 0 && list != null && list.size() > 0) {
            HashMap<Integer, DuBeautyGroupEntity> lsMap = new HashMap<Integer, DuBeautyGroupEntity>();
            for (DuBeautyGroupEntity entity : ls) {
                if (entity == null) {
                    continue;
                }
                lsMap.put(entity.getId(), entity);
            }

            // if old change, save old values, use new values except oldChanged
            for (DuBeautyGroupEntity oldGroup : list) {
                if (oldGroup == null) {
                    continue;
                }
                DuBeautyGroupEntity newGroup = lsMap.get(oldGroup.getId());
                if (newGroup == null) {
                    continue;
                }
                List<DuBeautyEntity> oldValues = oldGroup.getBeautyValues();
                HashMap<FilterType, DuBeautyEntity> oldValueMap = new HashMap<FilterType, DuBeautyEntity>();
                boolean oldChanged = false;
                for (DuBeautyEntity bi : oldValues) {
                    if (bi == null || bi.getType() == null) {
                        continue;
                    }
                    oldValueMap.put(bi.getType(), bi);
                    if (!oldChanged && bi.getValue() != bi.getDefValue()) {
                        oldChanged = true;
                    }
                }

                if (!oldChanged) {
                    continue;
                }

                List<DuBeautyEntity> newValues = newGroup.getBeautyValues();
                for (DuBeautyEntity bi : newValues) {
                    if (bi == null) {
                        continue;
                    }
                    if (bi.getType() == null) {
                        continue;
                    }
                    DuBeautyEntity obi = oldValueMap.get(bi.getType());
                    if (obi == null) {
                        continue;
                    }
                    bi.setValue(obi.getValue());
                }
            }
        }

        if (ls != null) {
            prinList("new: ", ls);
        }

        return ls;
    }

    private ArrayList<DuBeautyGroupEntity> loadDataFromAssets() {
        // The asset JSON may hold its array under BEAUTY_DATA or JK_BEAUTY_LIST; unreadable
        // content yields null, which leads to the built-in presets.
        String json = FileUtils2.readAssetFile(Application.get(), FILE_CONGIG);
        return parseBeautyGroupList(json);
    }

    /**
     * Compared by reference; a null argument clears the persisted name.
     */
    public void setCurrentItem(DuBeautyGroupEntity groupEntity) {
        if (mCurBeautyFace != groupEntity) {
            mCurBeautyFace = groupEntity;
            UgcSharedPreferences.setCurFaceBeautyName(mCurBeautyFace != null ? mCurBeautyFace.getName() : null);

            for (int i = 0; i < cbs.size(); i++) {
                cbs.get(i).onCurrentDataChanged(this, mCurBeautyFace);
            }
        }
    }

    public DuBeautyGroupEntity getCurrentItem() {
        // Lazily defaults to the first entry without persisting it or notifying listeners.
        if (mCurBeautyFace == null && mList != null && mList.size() > 0) {
            mCurBeautyFace = mList.get(0);
        }
        return mCurBeautyFace;
    }

    /**
     * Value names and filter types are paired by index, so both arrays must line up and the types
     * array must be at least as long; a missing value key gives NaN from optDouble.
     */
    private static DuBeautyGroupEntity parseDuBeautyGroupEntity(JSONObject jo) {
        if (jo == null) {
            return null;
        }
        String name = jo.optString(JK_NAME);
        int id = jo.optInt(JK_ID, 0);
        String icon = jo.optString(JK_ICON);
        // Starts with no values; the loop below fills in one value per name.
        DuBeautyGroupEntity group = new DuBeautyGroupEntity(id, name, icon, 0.0f, null);

        JSONObject sub = jo.optJSONObject(JK_VALUES);
        String[] valueNames = FacialFeaturesBeautyDataManager.JK_VALUE_NAMES;
        FilterType[] valueTypes = FacialFeaturesBeautyDataManager.BEAUTY_TYPES_LIST;
        for (int i = 0; i < valueNames.length; i++) {
            float value = (float) sub.optDouble(valueNames[i]);
            group.setValue(valueTypes[i], value);
        }
        return group;
    }

    /**
     * Returns a new instance on each call; any key other than the four preset keys returns null.
     * Ids 1 to 4 are the ids that getDefIcon maps.
     */
    public DuBeautyGroupEntity getBeautyGroup(String key) {
        FacialFeaturesBeautyDataManager.getInstance();
        DuBeautyGroupEntity beautyGroupEntity = null;
        switch (key) {
            case BEAUTY_GROUP_NORMAL_FACE:
                //自然脸
                beautyGroupEntity = new DuBeautyGroupEntity(2, "自然脸",
                        "ic_face_normal", 0.0f, FilterType.normalFace);

                beautyGroupEntity.setValue(FilterType.WHITEN, 0.5f);  //美白
                beautyGroupEntity.setValue(FilterType.SMOOTH, 0.5f);//磨皮
                beautyGroupEntity.setValue(FilterType.eye, 0.3f);  //大眼
                beautyGroupEntity.setValue(FilterType.thinFace, 0.5f);  //瘦脸
                beautyGroupEntity.setValue(FilterType.threeCounts, 0.5f);//三庭
                beautyGroupEntity.setValue(FilterType.upCount, 0.5f);//上庭
                beautyGroupEntity.setValue(FilterType.middleCount, 0.5f);//中庭
                beautyGroupEntity.setValue(FilterType.downCount, 0.5f);//下庭
                beautyGroupEntity.setValue(FilterType.faceWidth, 0f); //脸宽
                beautyGroupEntity.setValue(FilterType.chinHeight, 0.5f);//下巴高度
                beautyGroupEntity.setValue(FilterType.chinWidth, 0f); //下巴宽度
                beautyGroupEntity.setValue(FilterType.jawAngleWidth, 0f);//下颚宽度
                beautyGroupEntity.setValue(FilterType.noseBridgeWidth, 0.7f);  //鼻梁宽度
                beautyGroupEntity.setValue(FilterType.noseWingWidth, 0.3f); //鼻翼宽度
                beautyGroupEntity.setValue(FilterType.eyeDistance, 0.5f);//眼睛距离
                beautyGroupEntity.setValue(FilterType.eyeAngle, 0.5f);//眼睛角度
                beautyGroupEntity.setValue(FilterType.mouthWidth, 0.3f);//嘴巴宽度
                beautyGroupEntity.setValue(FilterType.eyebrowDistance, 0.5f); //眉毛间距
                break;
            case BEAUTY_GROUP_DEFAULT:
                //默认
                beautyGroupEntity = new DuBeautyGroupEntity(1, "默认",
                        "ic_face_defaut", 0.0f, null);
                beautyGroupEntity.setValue(FilterType.WHITEN, 0.5f);  //美白
                beautyGroupEntity.setValue(FilterType.SMOOTH, 0.5f);//磨皮
                beautyGroupEntity.setValue(FilterType.eye, 0.5f);  //大眼
                beautyGroupEntity.setValue(FilterType.thinFace, 0.5f);  //瘦脸
                beautyGroupEntity.setValue(FilterType.threeCounts, 0.5f);//三庭
                beautyGroupEntity.setValue(FilterType.upCount, 0.5f);//上庭
                beautyGroupEntity.setValue(FilterType.middleCount, 0.5f);//中庭
                beautyGroupEntity.setValue(FilterType.downCount, 0.5f);//下庭
                beautyGroupEntity.setValue(FilterType.faceWidth, 0.0f); //脸宽
                beautyGroupEntity.setValue(FilterType.chinHeight, 0.5f);//下巴高度
                beautyGroupEntity.setValue(FilterType.chinWidth, 0.0f); //下巴宽度
                beautyGroupEntity.setValue(FilterType.jawAngleWidth, 0.0f);//下颚宽度
                beautyGroupEntity.setValue(FilterType.noseBridgeWidth, 0.0f);  //鼻梁宽度
                beautyGroupEntity.setValue(FilterType.noseWingWidth, 0.0f); //鼻翼宽度
                beautyGroupEntity.setValue(FilterType.eyeDistance, 0.5f);//眼睛距离
                beautyGroupEntity.setValue(FilterType.eyeAngle, 0.5f);//眼睛角度
                beautyGroupEntity.setValue(FilterType.mouthWidth, 0.5f);//嘴巴宽度
                beautyGroupEntity.setValue(FilterType.eyebrowDistance, 0.5f); //眉毛间距
                break;

            case BEAUTY_GROUP_BABY_FACE:
                // 娃娃脸
                beautyGroupEntity = new DuBeautyGroupEntity(3, "娃娃脸",
                        "ic_face_baby", 0.0f, FilterType.babyFace);

                beautyGroupEntity.setValue(FilterType.WHITEN, 0.5f);  //美白
                beautyGroupEntity.setValue(FilterType.SMOOTH, 0.5f);//磨皮
                beautyGroupEntity.setValue(FilterType.eye, 0.6f);  //大眼
                beautyGroupEntity.setValue(FilterType.thinFace, 0.5f);  //瘦脸
                beautyGroupEntity.setValue(FilterType.threeCounts, 0.8f);//三庭
                beautyGroupEntity.setValue(FilterType.upCount, 0.5f);//上庭
                beautyGroupEntity.setValue(FilterType.middleCount, 0.5f);//中庭
                beautyGroupEntity.setValue(FilterType.downCount, 0.5f);//下庭
                beautyGroupEntity.setValue(FilterType.faceWidth, 0.5f); //脸宽
                beautyGroupEntity.setValue(FilterType.chinHeight, 0.8f);//下巴高度
                beautyGroupEntity.setValue(FilterType.chinWidth, 0.2f); //下巴宽度
                beautyGroupEntity.setValue(FilterType.jawAngleWidth, 1.0f);//下颚宽度
                beautyGroupEntity.setValue(FilterType.noseBridgeWidth, 0.8f);  //鼻梁宽度
                beautyGroupEntity.setValue(FilterType.noseWingWidth, 0.6f); //鼻翼宽度
                beautyGroupEntity.setValue(FilterType.eyeDistance, 0.5f);//眼睛距离
                beautyGroupEntity.setValue(FilterType.eyeAngle, 0.5f);//眼睛角度
                beautyGroupEntity.setValue(FilterType.mouthWidth,0.3f);//嘴巴宽度
                beautyGroupEntity.setValue(FilterType.eyebrowDistance, 0.5f); //眉毛间距
                break;

            case BEAUTY_GROUP_NET_HOT_FACE:
                // 网红脸
                beautyGroupEntity = new DuBeautyGroupEntity(4, "精致脸",
                        "ic_face_net_hot", 0.0f, FilterType.webCelebrityFace);

                beautyGroupEntity.setValue(FilterType.WHITEN, 0.5f);  //美白
                beautyGroupEntity.setValue(FilterType.SMOOTH, 0.5f);//磨皮
                beautyGroupEntity.setValue(FilterType.eye, 0.5f);  //大眼
                beautyGroupEntity.setValue(FilterType.thinFace, 0.5f);  //瘦脸
                beautyGroupEntity.setValue(FilterType.threeCounts, 0.5f);//三庭
                beautyGroupEntity.setValue(FilterType.upCount, 0.5f);//上庭
                beautyGroupEntity.setValue(FilterType.middleCount, 0.2f);//中庭
                beautyGroupEntity.setValue(FilterType.downCount, 0.5f);//下庭
                beautyGroupEntity.setValue(FilterType.faceWidth, 0.7f); //脸宽
                beautyGroupEntity.setValue(FilterType.chinHeight, 0.4f);//下巴高度
                beautyGroupEntity.setValue(FilterType.chinWidth, 0.7f); //下巴宽度
                beautyGroupEntity.setValue(FilterType.jawAngleWidth, 0.7f);//下颚宽度
                beautyGroupEntity.setValue(FilterType.noseBridgeWidth, 0.78f);  //鼻梁宽度
                beautyGroupEntity.setValue(FilterType.noseWingWidth, 0.55f); //鼻翼宽度
                beautyGroupEntity.setValue(FilterType.eyeDistance, 0.5f);//眼睛距离
                beautyGroupEntity.setValue(FilterType.eyeAngle, 0.6f);//眼睛角度
                beautyGroupEntity.setValue(FilterType.mouthWidth, 0.1f);//嘴巴宽度
                beautyGroupEntity.setValue(FilterType.eyebrowDistance, 0.5f); //眉毛间距
                break;
        }

        return beautyGroupEntity;
    }

    /**
     * The argument is ignored; the whole mList is saved. Calls are coalesced: while a write is
     * queued, further requests are dropped.
     */
    public void notifyDataChanged(DuBeautyGroupEntity list) {
        // Quick check without the lock; postWrite repeats it under its monitor.
        if (mWriter != null) {
            return;
        }
        postWrite();
    }

    /**
     * Skips null groups and groups whose toJson returns null. An empty or null list saves "{}",
     * which reads back as an empty list and makes the next load fall back to assets. The sign is
     * not saved, so after a restart mSign reads back as an empty string.
     */
    private void write() {
        try {
            JSONObject json = new JSONObject();
            if (mList != null && mList.size() > 0) {
                JSONArray ja = new JSONArray();
                for (DuBeautyGroupEntity group : mList) {
                    if (group == null) {
                        continue;
                    }
                    JSONObject ea = group.toJson();
                    if (ea == null) {
                        continue;
                    }
                    ja.put(ea);
                }
                json.put(BEAUTY_DATA, ja);
            }

            UgcSharedPreferences.setFaceBeautyList(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps two queued writes from running write at the same time, because mWriter is cleared
     * before the previous one finishes.
     */
    private final Object mWriteLock = new Object();

    /**
     * Non-null from the moment a write is queued until it starts running.
     */
    private Runnable mWriter; private synchronized void postWrite() {
        // Returns early while a write is queued but not yet started, so bursts of
        // notifyDataChanged give one write.
        if (mWriter != null) {
            return;
        }

        mWriter = new Runnable() {
            @Override
            public void run() {
                // Cleared before writing, so a change made while serializing queues another write
                // that reads the newer mList.
                mWriter = null;
                synchronized (mWriteLock) {
                    write();
                }
            }
        };
        ThreadPool.getInstance().execute(mWriter);
    }

    /**
     * 美妆列表（收集列表）
     */
    private ArrayList<DuBeautyGroupEntity> readLocalBeautyGroupList() {
        // A missing or invalid saved string gives null rather than an empty list.
        return parseBeautyGroupList(UgcSharedPreferences.getFaceBeautyList());
    }

    private ArrayList<DuBeautyGroupEntity> parseBeautyGroupList(String json) {
        JSONObject jo = null;
        try {
            // Null or malformed input throws here; jo stays null and the overload below then
            // returns null.
            jo = new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parseBeautyGroupList(jo);
    }

    /**
     * A null jo throws at the first lookup and is caught, giving null; a valid object without
     * either array gives an empty list. Entries that fail entity.parse are skipped.
     */
    private ArrayList<DuBeautyGroupEntity> parseBeautyGroupList(JSONObject jo) {
        ArrayList<DuBeautyGroupEntity> beautyGroupList = null;
        try {
            String curUsedName = UgcSharedPreferences.getCurFaceBeautyName();

            JSONArray ja = jo.optJSONArray(BEAUTY_DATA);
            if (ja == null) {
                ja = jo.optJSONArray(JK_BEAUTY_LIST);
            }

            beautyGroupList = new ArrayList<DuBeautyGroupEntity>(ja != null ? ja.length() : 0);
            if (ja != null && ja.length() > 0) {
                int length = ja.length();
                for (int i = 0; i < length; i++) {
                    JSONObject eo = ja.optJSONObject(i);
                    if (eo == null) {
                        continue;
                    }
                    DuBeautyGroupEntity entity = new DuBeautyGroupEntity();
                    if (entity.parse(eo)) {
                        beautyGroupList.add(entity);
                        // When several entries share the persisted name, the last one wins.
                        if (curUsedName != null && curUsedName.equals(entity.getName())) {
                            mCurBeautyFaceLoading = entity;
                        }
                    }
                }
            }

            // Overwrites mSign on every successful parse, saved data included; an object without a
            // sign stores an empty string.
            mSign = jo.optString(JK_SIGN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return beautyGroupList;
    }
}
