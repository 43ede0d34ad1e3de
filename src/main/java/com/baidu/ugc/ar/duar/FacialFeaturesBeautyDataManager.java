/*
 * Holds, as one instance built when the class loads, the beauty and face-shape settings: a default
 * strength per FilterType, display names, icon names and JSON key names. getEditShowList turns the
 * two FilterType arrays into one ordered list of DuBeautyEntity objects, visible types first and
 * hidden ones after. It also fills a FilterType lookup map that getItem reads. The name and icon
 * arrays are indexed by the same position as that combined list, so all three must stay aligned.
 * Default strengths live in a separate map filled by the constructor and read through
 * getDefaultVaule.
 */
package com.baidu.ugc.ar.duar;

import com.baidu.ar.FilterType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FacialFeaturesBeautyDataManager {

    /**
     * The constructor reuses several of these constants for types other than the one their name
     * suggests, so changing one can move several defaults; for example, DEF_V_MEIYAN_SHOULIAN sets
     * thinFace, chinHeight and eyeAngle.
     */
    public static final float DEF_V_MEIYAN_MOPI = 0f;
    public static final float DEF_V_MEIYAN_YANJV = 0f;
    public static final float DEF_V_MEIYAN_ZUIXING = 0f;
    public static final float DEF_V_MEIYAN_MEIJV = 0f;
    public static final float DEF_V_MEIYAN_MEIBAI = 0f;
    public static final float DEF_V_MEIYAN_bigeye = 0.5f;
    public static final float DEF_V_MEIYAN_SHOULIAN = 0.5f;
    public static final float DEF_V_MEIYAN_KUANBI = 0f;
    public static final float DEF_V_MEIYAN_FAJIXIAN = 0.5f;
    public static final float DEF_V_MEIYAN_ZHONGTING = 0.5f;
    public static final float DEF_V_MEIYAN_ZHAILIAN = 0.5f;
    public static final float DEF_V_MEIYAN_CHANGLIAN = 0.5f;
    public static final float DEF_V_MEIYAN_XIATING = 0.5f;
    public static final float DEF_V_MEIYAN_XIABA = 0f;

    public static final String K_BEAUTY_TYPE_CHINWIDTH = "chinWidth";
    public static final String K_BEAUTY_TYPE_CHINHEIGHT = "chinHeight";
    public static final String K_BEAUTY_TYPE_MOUTHWIDTH = "mouthWidth";
    public static final String K_BEAUTY_TYPE_NOSEBRIDGEWIDTH = "noseBridgeWidth";
    public static final String K_BEAUTY_TYPE_NOSEWINGWIDTH = "noseWingWidth";
    public static final String K_BEAUTY_TYPE_EYEDISTANCE = "eyeDistance";
    public static final String K_BEAUTY_TYPE_EYEBROWDISTANCE = "eyebrowDistance";
    public static final String K_BEAUTY_TYPE_FACEWIDTH = "faceWidth";
    public static final String K_BEAUTY_TYPE_THREECOUNTS = "threeCounts";
    public static final String K_BEAUTY_TYPE_UPCOUNT = "upCount";
    public static final String K_BEAUTY_TYPE_MIDDLECOUNT = "middleCount";
    public static final String K_BEAUTY_TYPE_DOWNCOUNT = "downCount";
    public static final String K_BEAUTY_TYPE_JAWANGLEWIDTH = "jawAngleWidth";
    public static final String K_BEAUTY_TYPE_EYEANGLE = "eyeAngle";
    public static final String K_BEAUTY_TYPE_BIGEYE = "bigeye";
    public static final String K_BEAUTY_TYPE_THINFACE = "thinFace";

    /**
     * Created during class initialization, so the constructor's defaults are in place before the
     * first getInstance call.
     */
    private static FacialFeaturesBeautyDataManager sInstance = new FacialFeaturesBeautyDataManager();

    /**
     * This order fixes the ids 0 to 11 of the visible entries and picks mShapeName and icons by
     * the same index; for example, FilterType.eye at position 2 takes mShapeName[2] and icons[2].
     */
    public static final FilterType BEAUTY_TYPES_LIST[] = {FilterType.WHITEN, FilterType.SMOOTH,
            FilterType.eye, FilterType.thinFace, FilterType.threeCounts,
            FilterType.chinHeight, FilterType.chinWidth,
            FilterType.noseBridgeWidth, FilterType.noseWingWidth, FilterType.eyeDistance,
            FilterType.mouthWidth, FilterType.eyebrowDistance};

    /**
     * These become hidden entities. Their ids, names and icons continue after those of the
     * visible entries.
     */
    public static final FilterType BEAUTY_DISABLE_TYPES_LIST[] = {
            FilterType.upCount, FilterType.middleCount, FilterType.downCount,
            FilterType.faceWidth, FilterType.jawAngleWidth, FilterType.eyeAngle};

    public static final String JK_WHITEN = "whiten";
    public static final String JK_SMOOTH = "smooth";
    public static final String JK_EYE = "eyeSize";
    public static final String JK_THINFACE = "thinFace";
    public static final String JK_THREE_COUNTS = "threeCounts";
    public static final String JK_CHIN = "chin";
    /**
     * JK_NOSE and JK_NOSE_WING_WIDTH hold the same string, so they name the same JSON key.
     */
    public static final String JK_NOSE = "noseWingWidth";
    public static final String JK_EYE_DISTANCE = "eyeDistance";
    public static final String JK_MOUTH_WIDTH = "mouthWidth";
    public static final String JK_EYE_BROW_DISTANCE = "eyebrowDistance";

    public static final String JK_UP_COUNT = "upCount";
    public static final String JK_MIDDEL_COUNT = "middleCount";
    public static final String JK_DOWN_COUNT = "downCount";
    public static final String JK_FACE_WIDTH = "faceWidth";
    public static final String JK_CHIN_HEIGHT = "chinHeight";
    public static final String JK_CHIN_WIDTH = "chinWidth";
    public static final String JK_EYE_ANGLE = "eyeAngle";
    public static final String JK_JAW_ANGLE_WIDTH = "jawAngleWidth";
    public static final String JK_NOSE_BRIDGE_WIDTH = "noseBridgeWidth";
    public static final String JK_NOSE_WING_WIDTH = "noseWingWidth";

    /**
     * Unlike JK_SHOW_LIST, this holds no key for whiten or smooth.
     */
    public static final String[] JK_VALUE_NAMES = {
            JK_EYE, JK_THINFACE, JK_THREE_COUNTS,
            JK_UP_COUNT, JK_MIDDEL_COUNT, JK_DOWN_COUNT,
            JK_FACE_WIDTH, JK_CHIN_HEIGHT, JK_CHIN_WIDTH,
            JK_JAW_ANGLE_WIDTH, JK_EYE_DISTANCE, JK_EYE_ANGLE,
            JK_EYE_BROW_DISTANCE, JK_MOUTH_WIDTH, JK_NOSE_BRIDGE_WIDTH,
            JK_NOSE_WING_WIDTH
    };

    /**
     * Stays null until the first getEditShowList call; each entity in it is the same object that
     * mMapList returns for its FilterType.
     */
    private List<DuBeautyEntity> mList;
    private HashMap<FilterType, DuBeautyEntity> mMapList;

    /**
     * Must hold at least BEAUTY_TYPES_LIST.length + BEAUTY_DISABLE_TYPES_LIST.length entries, or
     * getEditShowList throws ArrayIndexOutOfBoundsException.
     */
    private String mShapeName[] = {"美白", "磨皮", "大眼", "瘦脸", "脸长",
            "下巴长", "下巴宽", "鼻宽", " 鼻翼", "眼距",
            "嘴形", "眉距", "发际线", "中庭", "下庭",
            "窄脸", "下颌角", "眼角"
    };

    /**
     * Icon resource names, at the same index as mShapeName; positions 11 to 17 all share one name.
     */
    private String icons[] = {"ic_meiyan_meibai", "ic_meiyan_mopi", "ic_meiyan_dayan", "ic_meiyan_shoulian",
            "ic_meiyan_changlian",
            "ic_meiyan_xiaba", "ic_meiyan_xiabakuan", "ic_meiyan_bikuan",
            "ic_meiyan_biyi", "ic_meiyan_yanjv",
            "ic_meiyan_zuixing", "ic_meiyan_meijv", "ic_meiyan_meijv",
            "ic_meiyan_meijv", "ic_meiyan_meijv", "ic_meiyan_meijv",
            "ic_meiyan_meijv", "ic_meiyan_meijv"
    };

    public static final String[] JK_SHOW_LIST = {JK_WHITEN, JK_SMOOTH, JK_EYE,
            JK_THINFACE, JK_THREE_COUNTS,
            JK_CHIN, JK_NOSE,
            JK_EYE_DISTANCE, JK_MOUTH_WIDTH, JK_EYE_BROW_DISTANCE};


    /**
     * The constructor fills this with all 18 types from the two type arrays, so getDefaultVaule
     * finds an entry for every listed entity.
     */
    private HashMap<FilterType, Float> mDefValue = new HashMap<FilterType, Float>();

    public static FacialFeaturesBeautyDataManager getInstance() {
        return sInstance;
    }

    private FacialFeaturesBeautyDataManager() {
        // WHITEN and SMOOTH use a literal 0.5 instead of DEF_V_MEIYAN_MEIBAI and
        // DEF_V_MEIYAN_MOPI, which are both 0.
        mDefValue.put(FilterType.WHITEN, 0.5f);
        mDefValue.put(FilterType.SMOOTH, 0.5f);
        mDefValue.put(FilterType.eye, DEF_V_MEIYAN_bigeye);
        mDefValue.put(FilterType.thinFace, DEF_V_MEIYAN_SHOULIAN);
        mDefValue.put(FilterType.threeCounts, DEF_V_MEIYAN_FAJIXIAN);
        mDefValue.put(FilterType.upCount, DEF_V_MEIYAN_ZHONGTING);
        mDefValue.put(FilterType.middleCount, DEF_V_MEIYAN_ZHAILIAN);
        mDefValue.put(FilterType.downCount, DEF_V_MEIYAN_CHANGLIAN);
        mDefValue.put(FilterType.faceWidth, 0f);
        mDefValue.put(FilterType.chinHeight, DEF_V_MEIYAN_SHOULIAN);
        mDefValue.put(FilterType.chinWidth, DEF_V_MEIYAN_XIABA);
        mDefValue.put(FilterType.jawAngleWidth, DEF_V_MEIYAN_MEIBAI);
        mDefValue.put(FilterType.eyeDistance, DEF_V_MEIYAN_bigeye);
        mDefValue.put(FilterType.eyeAngle, DEF_V_MEIYAN_SHOULIAN);
        mDefValue.put(FilterType.eyebrowDistance, DEF_V_MEIYAN_FAJIXIAN);
        mDefValue.put(FilterType.mouthWidth, DEF_V_MEIYAN_ZHONGTING);
        mDefValue.put(FilterType.noseBridgeWidth, 0f);
        mDefValue.put(FilterType.noseWingWidth, 0f);
    }

    /**
     * Returns the live map, not a copy, so a caller's put changes what getDefaultVaule returns for
     * every later caller.
     */
    public HashMap<FilterType, Float> getDefValues() {
        return mDefValue;
    }

    /**
     * A type absent from the map yields 0 instead of null, so unboxing the Float never meets null.
     */
    public float getDefaultVaule(FilterType type) {
        Float value = mDefValue.get(type);
        if (value == null) {
            value = 0f;
        }
        return value;
    }

    /**
     * Builds the list once and caches it; later calls return the same list and entities, so
     * changes made to them by one caller are seen by all.
     */
    public List<DuBeautyEntity> getEditShowList() {
        if (mList != null) {
            return mList;
        }
        mMapList = new HashMap<>();
        mList = new ArrayList<DuBeautyEntity>();
        DuBeautyEntity entity;
        for (int i = 0; i < BEAUTY_TYPES_LIST.length; i++) {
            // Each visible entity gets id i and a starting value of 0, not its default from
            // mDefValue.
            entity = new DuBeautyEntity(i, mShapeName[i], icons[i], 0f, BEAUTY_TYPES_LIST[i]);
            entity.setHide(false);
            mList.add(entity);
            mMapList.put(BEAUTY_TYPES_LIST[i], entity);
        }

        for (int i = 0; i < BEAUTY_DISABLE_TYPES_LIST.length; i++) {
            // Hidden entries continue the index after BEAUTY_TYPES_LIST.length; for example,
            // upCount at i = 0 gets id 12, mShapeName[12] and icons[12].
            entity = new DuBeautyEntity(BEAUTY_TYPES_LIST.length + i, mShapeName[BEAUTY_TYPES_LIST.length + i],
                    icons[BEAUTY_TYPES_LIST.length + i], 0f, BEAUTY_DISABLE_TYPES_LIST[i]);
            entity.setHide(true);
            mList.add(entity);
            mMapList.put(BEAUTY_DISABLE_TYPES_LIST[i], entity);
        }
        return mList;
    }

    /**
     * Returns null for a type outside both arrays. It throws NullPointerException if
     * getEditShowList has not run yet, because mMapList is still null.
     */
    public DuBeautyEntity getItem(FilterType type) {
        return mMapList.get(type);
    }

    /**
     * Returns the shared static array itself, so writing into it changes BEAUTY_DISABLE_TYPES_LIST
     * for all callers.
     */
    public FilterType[] getNoEditableList() {
        return BEAUTY_DISABLE_TYPES_LIST;
    }
}
