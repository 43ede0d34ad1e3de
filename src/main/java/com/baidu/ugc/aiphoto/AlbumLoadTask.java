/*
 * Builds photo albums from the device's camera folders. It reads PNG/JPEG images from MediaStore
 * and, when the config enables it, MP4/MOV videos, filtering them by extension, aspect ratio and
 * duration. The media is then grouped under a main-timeline title, configured sub-album titles
 * ("title;subTitle") and a per-day or holiday key. Groups with at least minPhotoNum items become
 * album titles, which go to the result listener. AI album generation then starts on a
 * single-thread executor, and each album is scored with face detection to pick its selected
 * photos. The getters only return data after doInBackground has filled albumGroups, thumbNails and
 * selectedDetailMap; the AI thread also writes to the last two.
 */
package com.baidu.ugc.aiphoto;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.FaceDetector;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.feedcv.aiphoto.api.AiPhotoException;
import com.baidu.feedcv.aiphoto.api.a;
import com.baidu.feedcv.aiphoto.api.b;
import com.baidu.feedcv.aiphoto.api.c;
import com.baidu.feedcv.aiphoto.api.d;
import com.baidu.feedcv.aiphoto.api.f;
import com.baidu.ugc.MediaProcessorSdk;
import com.baidu.ugc.bean.AlbumConfigEntity;
import com.baidu.ugc.bean.AlbumEntity;
import com.baidu.ugc.bean.LocalAlbumInfo;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Background task whose Boolean result says whether scanning and grouping finished; it returns
 * false early when a MediaStore query gives a null cursor or throws. The config passed to the
 * constructor must be non-null before doInBackground runs, because its limits and switches are
 * read there without a null check.
 */
public class AlbumLoadTask extends AlbumAsyncTask<String, Void, Boolean> {

    public static final String NORMAL_ALBUM = "normal_album";
    public static final String SMART_ALBUM = "smart_album";

    public static final String KEY_REPORT_PHOTO_MOMENT = "perf_photomoment_error";
    public static final String REPORT_TYPE_DOWNLOAD_CONFIG_ERROR = "1001";
    public static final String REPORT_TYPE_MERGE_UPDATE_ERROR = "1002";
    public static final String REPORT_TYPE_DOWNLOAD_MODEL_ERROR = "1003";
    public static final String REPORT_TYPE_DOWNLOAD_MD5_ERROR = "1004";
    public static final String REPORT_TYPE_DOWNLOAD_ERROR = "1005";
    public static final String REPORT_TYPE_AIPHOTO_EXCEPTION = "2001";
    public static final String REPORT_TYPE_AIRESULT_ERROR = "2002";


    private static long magicSeed = -1702967296L;

    /**
     * One worker thread shared by every instance, so AI album runs from startAIModule queue up and
     * never overlap.
     */
    private static ExecutorService aiExecutor = Executors.newFixedThreadPool(1);
    /**
     * Static timestamp used for the AI cost logs; it is reset when a run starts and after each
     * onGenerateAlbum callback, so each logged cost is the time since the previous event.
     */
    public static long beginTime = 0;

    /**
     * Volatile because setSelectedTitle may be called from another thread while doInBackground
     * reads and clears it in the selection loop.
     */
    private volatile String selectedTitle = ""; // 默认需要展开的分类

    private String newYearTitle = "元旦";
    private String mayDayTitle = "五一";
    private String nationalDayTitle = "国庆节";
    private String valentineTitle = "情人节";
    private String springFestivalTitle = "春节";
    private String fatherDayTitle = "父亲节";
    private String motherDayTitle = "母亲节";
    private String childrenDayTitle = "儿童节";
    private Context appContext = null;
    /**
     * Every accepted image and video, filled by doInBackground and then sorted before grouping.
     */
    private List<LocalAlbumInfo> allPhotos = new ArrayList<LocalAlbumInfo>();
    // map用于根据分类标签分类照片，albumCount用于根据条件过滤掉不需要的分类标签，albumTitles作为满足条件的照片分类标签列表
    private HashMap<String, ArrayList<LocalAlbumInfo>> albumGroups =
            new HashMap<String, ArrayList<LocalAlbumInfo>>();
    /**
     * LinkedHashMap, so the order in which album keys are walked later is the order of their first
     * appearance in the sorted allPhotos.
     */
    private LinkedHashMap<String, Integer> albumCounts = new LinkedHashMap<String, Integer>();
    /**
     * The final ordered list of album titles; the constructor also stores it as resultData, so
     * onPostExecute hands the listener this same list.
     */
    private List<String> albumTitles =
            Collections.synchronizedList(new LinkedList<String>());
    /**
     * Ordered AI album titles, rebuilt on the executor thread and sent to the listener with
     * SMART_ALBUM.
     */
    private List<String> aiTypeList =
            Collections.synchronizedList(new LinkedList<String>());

    /**
     * Cover item per album key, written by doInBackground, by the AI callback and by
     * updateThumbNail; synchronized because those writers run on different threads.
     */
    private Map<String, LocalAlbumInfo> thumbNails =
            Collections.synchronizedMap(new HashMap<String, LocalAlbumInfo>());

    /**
     * Per album, either the score-trimmed list from chooseSelectedEntity or the list built from an
     * AI result; getAlbumDetailList prefers this map over albumGroups.
     */
    private Map<String, ArrayList<LocalAlbumInfo>> selectedDetailMap =
            Collections.synchronizedMap(new HashMap<String, ArrayList<LocalAlbumInfo>>());

    /**
     * Replaced as a whole with a freshly sorted map in the AI callback rather than edited in
     * place, so getAITypeIndex returns either the old map or the new one.
     */
    private volatile HashMap<String, Integer> aiTypeIndex = new HashMap<String, Integer>();

    /**
     * IDs of AI albums already produced; every access is inside synchronized (aiAlbumIds) because
     * the AI thread writes it and startAIModule reads it.
     */
    private ArrayList<String> aiAlbumIds = new ArrayList<>();

    /**
     * Compact scan trace: single letters and short tags mark skipped rows and failures; it is
     * reset at the start of each doInBackground run and set to null by clearLogInfo.
     */
    private StringBuilder logBuilder = null;
    /**
     * Counts every image or video with a supported extension, including ones later dropped for
     * size, ratio, duration or a missing file.
     */
    private int photoCount = 0;
    /**
     * Counted only when both latitude and longitude are greater than zero.
     */
    private int locatedPhotoNum = 0;

    protected String resultMessage = "";
    protected boolean cancelled = false;
    protected Object resultData = null;
    protected BaseTask.OnTaskResultListener resultListener = null;
    private AlbumDataManager.OnLoadResultListener detectedListener;


    /**
     * firstFiveCostTime is the time elapsed when the album list last had five or fewer titles;
     * totalCostTime covers the whole doInBackground run.
     */
    long firstFiveCostTime;
    long totalCostTime;

    private int todayYear;
    private int todayMonth;
    private int todayDay;
    private String todayDate;


    /**
     * With a null config every limit below stays 0 and subAlbumList stays null.
     */
    AlbumConfigEntity config;
    private int minPhotoNum;
    private int maxPhotoNum;

    private String mainStart;
    private String mainEnd;
    private String mainTitle;

    private int selectPhotoNum;
    private ArrayList<AlbumEntity> subAlbumList;

    /**
     * Takes the application context so the task does not keep an Activity alive, and records
     * today's date for checkIfSameDay.
     */
    public AlbumLoadTask(Context context, AlbumConfigEntity config,
                         BaseTask.OnTaskResultListener listener) {
        appContext = context.getApplicationContext();
        resultData = albumTitles;
        setOnResultListener(listener);

        Calendar cal = Calendar.getInstance();
        todayYear = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so one is added to get the calendar month.
        todayMonth = cal.get(Calendar.MONTH) + 1;
        todayDay = cal.get(Calendar.DAY_OF_MONTH);
        todayDate = todayYear + "." + todayMonth + "." + todayDay;

        this.config = config;
        if (this.config != null) {

            // mTitleSuffix must not be empty: Random.nextInt(0) throws. Each holiday title gets
            // its own random suffix, so two holidays may end up with different suffixes.
            Random random = new Random();
            ArrayList<String> titleSuffix = this.config.mTitleSuffix;
            int size = titleSuffix.size();
            newYearTitle += titleSuffix.get((random.nextInt(size)));
            mayDayTitle += titleSuffix.get((random.nextInt(size)));
            nationalDayTitle += titleSuffix.get((random.nextInt(size)));
            valentineTitle += titleSuffix.get((random.nextInt(size)));
            springFestivalTitle += titleSuffix.get((random.nextInt(size)));
            fatherDayTitle += titleSuffix.get((random.nextInt(size)));
            motherDayTitle += titleSuffix.get((random.nextInt(size)));
            childrenDayTitle += titleSuffix.get((random.nextInt(size)));

            minPhotoNum = this.config.minPhotoNum;
            maxPhotoNum = this.config.maxPhontoNum;
            mainStart = this.config.mainStart;
            mainEnd = this.config.mainEnd;
            mainTitle = this.config.mainTitle;
            selectPhotoNum = this.config.selectPhotoNum;
            subAlbumList = this.config.subAlbumList;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The cancelled flag stops a cancelled task from delivering its final result, even if the
        // background work had already finished.
        if (!cancelled && null != resultListener) {
            resultListener.onResult(result, resultMessage, resultData);
        }
    }

    /**
     * Sets the flag after super.cancel(true) so onPostExecute skips the listener.
     */
    public void cancel() {
        super.cancel(true);
        cancelled = true;
    }

    public void setOnResultListener(BaseTask.OnTaskResultListener listener) {
        resultListener = listener;
    }

    /**
     * True while the calendar date matches the one captured in the constructor, so a caller can
     * tell whether cached holiday and day titles are still current.
     */
    public boolean checkIfSameDay() {
        Calendar currentCal = Calendar.getInstance();
        return todayYear == currentCal.get(Calendar.YEAR)
                && todayMonth == currentCal.get(Calendar.MONTH) + 1
                && todayDay == currentCal.get(Calendar.DAY_OF_MONTH);
    }

    public void setSelectedTitle(String selectedTitle) {
        this.selectedTitle = selectedTitle;
    }

    public void setDetectedListener(
            AlbumDataManager.OnLoadResultListener detectedListener) {
        this.detectedListener = detectedListener;
    }

    public int getAllPhotoNum() {
        return photoCount;
    }

    /**
     * arg0 must hold at least one element: arg0[0] is passed to startAIModule as the album type.
     */
    @Override
    protected Boolean doInBackground(String... arg0) {

        // Main-timeline bounds in milliseconds, parsed from "yyyy-MM-dd" strings; the end gets no
        // time-of-day suffix, unlike the sub-album end below.
        long startTime = AlbumDataManager.getStringToDate(mainStart, "yyyy-MM-dd");
        long endTime = AlbumDataManager.getStringToDate(mainEnd, "yyyy-MM-dd");
        logBuilder = new StringBuilder();
        photoCount = 0;
        locatedPhotoNum = 0;

        // Video duration limits default to 3000 ms and 600000 ms (ten minutes).
        long startPreloadTime = System.currentTimeMillis();
        int defaultminTime = 3000;
        int defaultmaxTime = 10 * 60000;
        logBuilder.append("defRange[").append(defaultminTime).append(',').append(defaultmaxTime).append("], ");

        int minTime = defaultminTime;
        int maxTime = defaultmaxTime;
        // Config limits are in seconds and are multiplied by 1000 to get milliseconds. If
        // maxTimePhotoLimit parses but minTimePhotoLimit does not, the parsed maximum stays in
        // place with the default minimum.
        try {
            maxTime = Integer.parseInt(config.maxTimePhotoLimit) * 1000;
            minTime = Integer.parseInt(config.minTimePhotoLimit) * 1000;
            logBuilder.append("Range[").append(minTime).append(',').append(maxTime).append("], ");

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        try {
            // 首先优化查询，从相册获得照片信息，id，名称，时间，按倒序排列
            String[] projection = null;
            // 只筛选相机相关目录下的文件
            String[] params = {"Camera", "相机", "DCIM", "Selfie"};
            // Restricts rows to four bucket names, one per '?' placeholder; a null projection
            // returns every column. Newest images come first because of DATE_TAKEN DESC.
            String selection = MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME
                    + " IN (?,?,?,?)";
            String order = MediaStore.Images.Media.DATE_TAKEN + " DESC";
            Cursor sqlQurey = appContext.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection,
                    params, order);

            // A null cursor means the provider could not run the query, so the whole task fails.
            if (null == sqlQurey) {
                logBuilder.append("sqlQurey:null, ");
                return false;
            }

            logBuilder.append("sqlQureySize:").append(sqlQurey.getCount()).append(", ");

            try {
                int idIndex = sqlQurey
                        .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                int sizeIndex = sqlQurey
                        .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE);
                int widthIndex = sqlQurey
                        .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.WIDTH);
                int heightIndex = sqlQurey
                        .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.HEIGHT);
                int latitudeIndex = sqlQurey
                        .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.LATITUDE);
                int longitudeIndex = sqlQurey
                        .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.LONGITUDE);

                int mediaTypeIndex = sqlQurey
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);
                int imageIdIndex = sqlQurey
                        .getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);

                // The column index lookups above throw on a missing column, which the catch turns
                // into a false result.
                while (sqlQurey.moveToNext()) {
                    String photoUri = sqlQurey.getString(idIndex);
                    double latitude = 0;
                    double longitude = 0;

                    if (TextUtils.isEmpty(photoUri)) {
                        logBuilder.append('E');
                        continue;
                    }
                    // 在优化的查询结果上再次筛选出jpg和png格式的照片
                    int extPos = photoUri.lastIndexOf('.');
                    if (extPos < 0) {
                        logBuilder.append(".");
                        continue; // 没有找到后缀名
                    }

                    // The extension runs from the last dot and is lower-cased, so "IMG.JPG" is
                    // accepted as ".jpg".
                    String ext = photoUri.substring(extPos).toLowerCase();
                    // 只支持jpg、jpeg和png图片
                    if (!".png".equals(ext) &&
                            !".jpeg".equals(ext) &&
                            !".jpg".equals(ext)) {
                        logBuilder.append(ext);
                        continue; // 不是jpg和png格式
                    }

                    // Counted before the size and ratio checks, so the reported source count
                    // includes images that are later dropped.
                    photoCount++;

                    long photoSize = sqlQurey.getLong(sizeIndex);
                    int width = sqlQurey.getInt(widthIndex);
                    int heigth = sqlQurey.getInt(heightIndex);

                    // A width of zero or less is rejected before the division below.
                    if (width <= 0) {
                        logBuilder.append("width <= 0");
                        continue;
                    }
                    // ratio is height divided by width. Landscape images with ratio above 0.75 are
                    // dropped: 4000x3200 gives 0.8 and is skipped, while 4000x3000 gives exactly
                    // 0.75 and is kept. Portrait or square images are dropped above 2.5: 1000x2600
                    // gives 2.6 and is skipped.
                    float ratio = (float) heigth / width;

                    if (width > heigth) {
                        if (ratio > 0.75) {
                            logBuilder.append("3:4");
                            continue;
                        }
                    } else {
                        if (ratio > 2.5) {
                            logBuilder.append("2.5");
                            continue;
                        }
                    }

                    latitude = sqlQurey.getDouble(latitudeIndex);
                    longitude = sqlQurey.getDouble(longitudeIndex);
                    long photoDate = sqlQurey.getLong(mediaTypeIndex);

                    // Coordinates of zero, or any negative value, do not count as located.
                    if (latitude > 0 && longitude > 0) {
                        locatedPhotoNum++;
                    }

                    LocalAlbumInfo info = new LocalAlbumInfo();
                    info.setUri(photoUri);
                    info.setSize(photoSize);
                    info.width = width;
                    info.height = heigth;
                    info.date = photoDate;
                    // imageId is needed later by chooseSelectedEntity to fetch a MediaStore
                    // thumbnail.
                    info.imageId = sqlQurey.getInt(imageIdIndex);

                    allPhotos.add(info);
                }
            } catch (Exception e) {
                logBuilder.append(e.getMessage()).append(',');
                return false;
            } finally {
                // The cursor is closed on every path, including the early return from the catch;
                // '<' marks the end of this cursor in the log.
                if (null != sqlQurey) {
                    if (!sqlQurey.isClosed()) {
                        sqlQurey.close();
                    }
                }
                logBuilder.append('<');
            }

            // 视频
            String[] videoQueryTypes = {"Camera", "相机", "DCIM", "Video"};
            // Video buckets differ from image buckets in their last name; rows are ordered by
            // DATE_ADDED because the image DATE_TAKEN column is not used here.
            String videoSelection = MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME
                    + " IN (?,?,?,?)";

            Cursor videoQurey =
                    appContext.getContentResolver()
                            .query(
                                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                    null,
                                    videoSelection,
                                    videoQueryTypes,
                                    MediaStore.Video.VideoColumns.DATE_ADDED + " DESC");

            if (null == videoQurey) {
                logBuilder.append("sqlQurey:null, ");
                return false;
            }

            logBuilder.append("sqlQureySize:").append(videoQurey.getCount()).append(", ");

            // Videos are read only when videoMixSwitch is 1; otherwise the cursor is just closed.
            if (config.videoMixSwitch == 1) {

                try {
                    int idIndex = videoQurey.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA);
                    int durationIndex =
                            videoQurey.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION);
                    int sizeIndex = videoQurey.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE);
                    int widthIndex =
                            videoQurey.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.WIDTH);
                    int heightIndex =
                            videoQurey.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.HEIGHT);
                    int dateIndex =
                            videoQurey.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_ADDED);
                    int latitudeIndex =
                            videoQurey.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.LATITUDE);
                    int longitudeIndex =
                            videoQurey.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.LONGITUDE);

                    double latitude = 0;
                    double longitude = 0;

                    while (videoQurey.moveToNext()) {
                        String videoUri = videoQurey.getString(idIndex);

                        if (TextUtils.isEmpty(videoUri)) {
                            logBuilder.append('E');
                            continue;
                        }

                        // 在优化的查询结果上再次筛选出mp4和mov格式的照片
                        int extPos = videoUri.lastIndexOf('.');
                        if (extPos < 0) {
                            logBuilder.append(".");
                            continue; // 没有找到后缀名
                        }

                        String ext = videoUri.substring(extPos).toLowerCase();
                        if (!".mp4".equals(ext) &&
                                !".mov".equals(ext)) {
                            logBuilder.append(ext);
                            continue; // 不是mp4和mov格式
                        }

                        photoCount++;

                        // Durations are in milliseconds and are compared against minTime and
                        // maxTime. A video outside that range is skipped after being counted in
                        // photoCount.
                        long duration = videoQurey.getInt(durationIndex);
                        long photoSize = videoQurey.getLong(sizeIndex);
                        int width = videoQurey.getInt(widthIndex);
                        int heigth = videoQurey.getInt(heightIndex);
                        long photoDate = videoQurey.getLong(dateIndex);

                        //过滤掉不符合视频时长阈值的视频
                        if (duration > maxTime || duration < minTime) {
                            continue;
                        }

                        latitude = videoQurey.getDouble(latitudeIndex);
                        longitude = videoQurey.getDouble(longitudeIndex);

                        if (latitude > 0 && longitude > 0) {
                            locatedPhotoNum++;
                        }

                        // MediaStore rows can outlive their files, so a missing file is logged as
                        // 'N' and skipped.
                        File videoFile = new File(videoUri);
                        if (!videoFile.exists()) {
                            logBuilder.append('N');
                            continue;
                        }

                        LocalAlbumInfo info = new LocalAlbumInfo();
                        info.setUri(videoUri);
                        // DATE_ADDED is in seconds, while image DATE_TAKEN is in milliseconds;
                        // multiplying by 1000 puts both on the same scale for sorting and date
                        // grouping.
                        info.date = photoDate * 1000;
                        info.setDuration(duration);
                        info.setSize(photoSize);
                        info.width = width;
                        info.heigth = heigth;
                        info.mediaType = 1;

                        // Config start and end times are in seconds and are stored as
                        // milliseconds; mediaType 1 marks the item as a video for the scoring in
                        // chooseSelectedEntity.
                        info.startTime = (long) (config.videoStartTime * 1000);
                        info.endTime = (long) (config.videoEndTime * 1000);

                        if (duration > maxTime) {
                            info.durationType = 2;
                        } else if (duration < minTime) {
                            info.durationType = 1;
                        } else {
                            info.durationType = 0;
                        }
                        allPhotos.add(info);
                    }
                } catch (Exception e) {
                    logBuilder.append(e.getMessage()).append(',');
                    return false;
                } finally {
                    if (null != videoQurey) {
                        if (!videoQurey.isClosed()) {
                            videoQurey.close();
                        }
                    }
                    logBuilder.append('<');
                }
            } else if (!videoQurey.isClosed()) {
                // Closes the unused video cursor when video mixing is off.
                videoQurey.close();
            }

            // 排序
            Collections.sort(allPhotos);

            // 将照片按类型归类
            for (LocalAlbumInfo info : allPhotos) {

                // 按时间轴框
                if (info.date >= startTime && info.date <= endTime) {
                    // allPhotos has been sorted by LocalAlbumInfo's own ordering, so items inside
                    // each group, and each group's first item used as its cover, follow that
                    // order. The main and sub-album groups receive info.clone(), while the day
                    // groups below receive info itself.
                    if (albumCounts.get(mainTitle) != null) {
                        Integer tmpInteger = albumCounts.get(mainTitle) + 1;
                        albumCounts.put(mainTitle, tmpInteger);
                        albumGroups.get(mainTitle).add(info.clone());
                    } else {
                        albumCounts.put(mainTitle, 1);
                        ArrayList<LocalAlbumInfo> arr = new ArrayList<LocalAlbumInfo>();
                        arr.add(info.clone());
                        albumGroups.put(mainTitle, arr);
                    }
                }

                // 按子时间轴框
                for (AlbumEntity subAlbum : subAlbumList) {
                    // Sub-album bounds are recomputed for every photo and written back onto the
                    // AlbumEntity. The end gets " 23:59:59" so that photos taken any time on the
                    // last day still fall in range.
                    subAlbum.startTime =
                            AlbumDataManager.getStringToDate(subAlbum.start, "yyyy-MM-dd");
                    subAlbum.endTime =
                            AlbumDataManager.getStringToDate(subAlbum.end + " 23:59:59",
                                    "yyyy-MM-dd HH:mm:ss");

                    if (info.date >= subAlbum.startTime && info.date <= subAlbum.endTime) {
                        // Sub-album keys join title and subTitle with ';'; collectAlbumKeys builds
                        // the same string to recognise them.
                        String albumTitle = subAlbum.title + ";" + subAlbum.subTitle;
                        if (albumCounts.get(albumTitle) != null) {
                            Integer tmpInteger = albumCounts.get(albumTitle) + 1;
                            albumCounts.put(albumTitle, tmpInteger);
                            albumGroups.get(albumTitle).add(info.clone());
                        } else {
                            albumCounts.put(albumTitle, 1);
                            ArrayList<LocalAlbumInfo> arr = new ArrayList<LocalAlbumInfo>();
                            arr.add(info.clone());
                            albumGroups.put(albumTitle, arr);
                        }
                    }
                }

                // 按天
                String currentDate =
                        AlbumDataManager.getDateToString(info.date, "yyyy.M.dd");
                // Day keys use "yyyy.M.dd" form, and checkHoliday replaces a holiday date with
                // "<holiday title>;<year>年". Every listed day of a multi-day holiday in the same
                // year therefore lands in one group.
                String photoDate = checkHoliday(currentDate);
                if (albumCounts.get(photoDate) != null) {
                    Integer tmpInteger = albumCounts.get(photoDate) + 1;
                    albumCounts.put(photoDate, tmpInteger);
                    // When a key already exists, albumGroups always holds its list as well,
                    // because both maps are filled together.
                    albumGroups.get(photoDate).add(info);
                } else {
                    albumCounts.put(photoDate, 1);
                    ArrayList<LocalAlbumInfo> arr = new ArrayList<LocalAlbumInfo>();
                    arr.add(info);
                    albumGroups.put(photoDate, arr);
                }
            }

        } catch (Exception e) {
            logBuilder.append(e.getMessage()).append(',');
            return false;
        }

        // Collects main and sub-timeline titles apart from the other titles so they can be placed
        // at the front afterwards.
        List<String> albumNamelist = new ArrayList<String>();
        // 循环相册
        for (String type : albumCounts.keySet()) {
            // Groups smaller than minPhotoNum are dropped; the comparison auto-unboxes the Integer
            // count.
            if (albumCounts.get(type) >= minPhotoNum) {
                // 主时间轴和子时间轴分类单独收集
                boolean result = collectAlbumKeys(type, albumNamelist);
                if (!result) {
                    albumTitles.add(type);
                }

                // The first item of each group is cloned as the cover unless one is already
                // stored; the AI thread may have set covers under its own titles.
                if (!thumbNails.containsKey(type)) {
                    LocalAlbumInfo info = albumGroups.get(type).get(0).clone();
                    thumbNails.put(type, info);
                }
                // Updated on each qualifying key while the title list has five or fewer entries,
                // so it ends up holding the time when the fifth title was reached.
                if (albumTitles.size() <= 5) {
                    firstFiveCostTime = System.currentTimeMillis() - startPreloadTime;
                }
            }
        }

        // 若存在主时间轴选项将其提前
        if (albumNamelist.size() > 0 && albumNamelist.get(0).equals(mainTitle)) {
            // Example: titles [A, B] with timeline keys [S1, S2] and no main title give [A, S1,
            // S2, B]. When the main title heads the list, every timeline key goes first instead:
            // [M, S1, A, B].
            albumTitles.addAll(0, albumNamelist);
        } else {
            if (albumTitles.size() > 0) {
                albumTitles.addAll(1, albumNamelist);
            } else {
                albumTitles.addAll(0, albumNamelist);
            }
        }

        // The listener gets the title list from this background thread before face scoring starts,
        // and again from onPostExecute at the end.
        if (null != resultListener) {
            resultListener.onResult(true, null, albumTitles);
        }

        // A null start type means no AI entry filtering and no check against aiAlbumIds.
        startAIModule(arg0[0], null);

        // 筛选后期处理
        String nonselect = "";
        // The selected title is scored first, on the first type that differs from it. It is
        // remembered in nonselect so that it is skipped when the loop reaches it, and
        // selectedTitle is cleared so this happens only once.
        for (String type : albumTitles) {
            if (!TextUtils.isEmpty(selectedTitle)
                    && !selectedTitle.equals(type)) {
                nonselect = selectedTitle;
                chooseSelectedEntity(albumGroups.get(selectedTitle), selectedTitle);
                selectedTitle = "";
            }

            if (!TextUtils.isEmpty(nonselect) && nonselect.equals(type)) {
                nonselect = "";
                continue;
            }

            chooseSelectedEntity(albumGroups.get(type), type);
        }

        long endPreloadTime2;
        endPreloadTime2 = System.currentTimeMillis();
        totalCostTime = endPreloadTime2 - startPreloadTime;

        // Reports source counts, located count, total time and the number of albums with covers,
        // but only when a report callback is registered.
        if (MediaProcessorSdk.getInstance().getUgcSdkReportCallback() != null) {
            List<AbstractMap.SimpleEntry<String, String>> extend_fields = new ArrayList<AbstractMap.SimpleEntry<String, String>>(1);
            extend_fields.add(new AbstractMap.SimpleEntry<String, String>("source_cnt", Long.toString(photoCount)));
            extend_fields.add(new AbstractMap.SimpleEntry<String, String>("source_with_loc_cnt", Long.toString(locatedPhotoNum)));
            extend_fields.add(new AbstractMap.SimpleEntry<String, String>("time", Long.toString(totalCostTime)));
            extend_fields.add(new AbstractMap.SimpleEntry<String, String>("total_cnt", Integer.toString(thumbNails.size())));
            MediaProcessorSdk.getInstance().getUgcSdkReportCallback().doOtherKeyReport("perf_timeline", "perf_timeline", "", "" ,null, "", "", "", extend_fields);
        }

        // 'Y' marks a full successful run in the log.
        logBuilder.append('Y');
        return true;
    }

    /**
     * 主时间轴标题放到列表首位，子时间轴标题追加到列表末尾
     *
     * @return 标题属于主时间轴或子时间轴时为true
     */
    private boolean collectAlbumKeys(String title1, List<String> albumKeyList) {

        boolean f = false;
        // The main title is inserted at index 0 and sub-album titles are appended in the order
        // they are met; a title matching several sub-albums is added once per match.
        if (title1.equals(mainTitle)) {
            albumKeyList.add(0, title1);
            f = true;

        } else {
            for (AlbumEntity subAlbum : subAlbumList) {
                String albumTitle = subAlbum.title + ";" + subAlbum.subTitle;
                if (title1.equals(albumTitle)) {
                    albumKeyList.add(title1);
                    f = true;
                }
            }
        }
        return f;
    }

    /**
     * Queues AI album generation on the shared single-thread executor and returns at once; results
     * arrive through the callbacks below, which run on the executor or a thread the API chooses.
     */
    public void startAIModule(final String albumType, final String startType) {
        Log.w("elieen", "startAIModuletye is " + startType);
        // An aiSwitch of 0 disables AI albums entirely.
        if (config.aiSwitch == 0) {
            return;
        }
        // A non-empty startType that is already in aiAlbumIds stops a repeat run.
        if (!TextUtils.isEmpty(startType)) {
            synchronized (aiAlbumIds) {
                if (aiAlbumIds.contains(startType)) {
                    return;
                }
            }
        }
        aiExecutor.submit(new Runnable() {
            @Override
            public void run() {

                beginTime = System.currentTimeMillis();
                // This is a copy of config.aiEntityList. The clear() and add() below narrow only
                // this copy, so later runs with this config still see every entry.
                final ArrayList<String> aiEntityList = new ArrayList<String>(config.aiEntityList);
                c aiPhotoAPI = d.b();
                // Keeps only the first entry whose JSON "type" equals startType. Entries that fail
                // to parse are skipped, and if none match, all entries stay.
                if (!TextUtils.isEmpty(startType)) {
                    for (int i = 0; i < aiEntityList.size(); i++) {
                        String item = aiEntityList.get(i);
                        try {
                            JSONObject jsonObject = new JSONObject(item);
                            String type = jsonObject.optString("type");
                            if (type.equals(startType)) {
                                aiEntityList.clear();
                                aiEntityList.add(item);
                                break;
                            }
                        } catch (Exception e) {

                        }
                    }
                }
                try {
                    // The album type and the filtered entry list go to the API; its callback
                    // object handles both results and failures.
                    aiPhotoAPI.a(aiEntityList, albumType, new b() {
                        @Override
                        public void onGenerateAlbum(a aiAlbumBean, String type, boolean isfinal) {
                            if (aiAlbumBean != null && aiAlbumBean.e() != null) {
                                Log.w("elieen", " onGenerateAlbum result type is " + type + " aiAlbumBean param " + aiAlbumBean
                                        + " isfinal " + isfinal + " result size is " + aiAlbumBean.e().size() + "  cost time is " + (System.currentTimeMillis() - beginTime));
                            } else {
                                Log.w("elieen", " onGenerateAlbum result type is " + type + " aiAlbumBean param " + aiAlbumBean
                                        + " isfinal " + isfinal + " result is NULL" + "   cost time is " + (System.currentTimeMillis() - beginTime));
                            }

                            // A result counts only when the bean and its e() list are non-null and
                            // e() has at least minPhotoNum entries; anything else is reported as
                            // REPORT_TYPE_AIRESULT_ERROR.
                            if (aiAlbumBean != null && aiAlbumBean.e() != null) {
                                //防止业务数据异常
                                if (aiAlbumBean.e().size() >= minPhotoNum) {
                                    // AI titles use the same "title;subTitle" form as the
                                    // sub-album keys.
                                    String aiTitle = aiAlbumBean.b() + ";" + aiAlbumBean.c();

                                    JSONObject returnJson = null;
                                    try {
                                        returnJson = new JSONObject(type);
                                    } catch (Exception e) {

                                    }

                                    // Ordering is rebuilt only for a title not seen before; a
                                    // repeated title just refreshes its detail list and cover
                                    // below.
                                    if (!aiTypeList.contains(aiTitle)) {
                                        aiTypeList.clear();
                                        if (null != returnJson) {
                                            //按照pai返回顺序实现排序
                                            int index = returnJson.optInt("index", 1);
                                            // Works on a copy of aiTypeIndex with the new title's
                                            // "index" added (default 1), then sorts the entries by
                                            // ascending index. Example: existing {P:2} plus new Q
                                            // with index 1 gives aiTypeList [Q, P].
                                            HashMap<String, Integer> indexCopy = new HashMap<String, Integer>(aiTypeIndex);
                                            indexCopy.put(aiTitle, index);
                                            List<Map.Entry<String, Integer>> list = new LinkedList<Map.Entry<String, Integer>>(indexCopy.entrySet());
                                            // Ascending comparison by Integer value; equal indexes
                                            // keep their relative order because the list sort is
                                            // stable.
                                            Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {
                                                @Override
                                                public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) {
                                                    if (o2.getValue().compareTo(o1.getValue()) > 0) {
                                                        return -1;
                                                    } else if (o2.getValue().compareTo(o1.getValue()) < 0) {
                                                        return 1;
                                                    } else {
                                                        return 0;
                                                    }
                                                }
                                            });

                                            // A LinkedHashMap keeps the sorted order; the cast
                                            // below works because LinkedHashMap extends HashMap.
                                            Map<String, Integer> sortMap = new LinkedHashMap<String, Integer>();
                                            for (Map.Entry<String, Integer> iter : list) {
                                                sortMap.put(iter.getKey(), iter.getValue());
                                                aiTypeList.add(iter.getKey());
                                            }

                                            if (!aiTypeList.contains(aiTitle)) {
                                                aiTypeList.add(aiTitle);
                                            }

                                            // Records the album's a() value so that a later
                                            // startAIModule call with that value as startType is
                                            // skipped.
                                            synchronized (aiAlbumIds) {
                                                if (!aiAlbumIds.contains(aiAlbumBean.a())) {
                                                    aiAlbumIds.add(aiAlbumBean.a());
                                                }
                                            }

                                            // Publishes the new map with one volatile write after
                                            // it is fully built.
                                            aiTypeIndex = (HashMap<String, Integer>) sortMap;
                                        }
                                    }

                                    ArrayList<LocalAlbumInfo> detailList = new ArrayList<LocalAlbumInfo>();
                                    List<f> photoList = aiAlbumBean.e();

                                    int temp = 0;
                                    // At most MaxNum items are pre-selected, where MaxNum is
                                    // selectPhotoNum, or minPhotoNum when selectPhotoNum is 0,
                                    // capped by the result size. Example: 12 results,
                                    // selectPhotoNum 0, minPhotoNum 6 mark the first 6 as
                                    // selected.
                                    int MaxNum = Math.min(photoList.size(), selectPhotoNum == 0 ? minPhotoNum : selectPhotoNum);
                                    for (f photoBean : photoList) {
                                        LocalAlbumInfo info = new LocalAlbumInfo();
                                        info.uri = photoBean.a();
                                        if (temp < MaxNum) {
                                            info.isSelected = true;
                                            temp++;
                                        }
                                        detailList.add(info);
                                    }

                                    // Without a d() value the first detail item is cloned as the
                                    // cover; otherwise a cover is built from d().a().
                                    if (aiAlbumBean.d() == null) {
                                        LocalAlbumInfo info = detailList.get(0).clone();
                                        thumbNails.put(aiTitle, info);
                                    } else {
                                        LocalAlbumInfo info = new LocalAlbumInfo();
                                        info.uri = aiAlbumBean.d().a();
                                        thumbNails.put(aiTitle, info);
                                    }

                                    // The AI list is stored straight into selectedDetailMap and
                                    // skips chooseSelectedEntity, so these items carry no face
                                    // scores.
                                    selectedDetailMap.put(aiTitle, detailList);
                                    if (null != resultListener) {
                                        resultListener.onResult(true, SMART_ALBUM, aiTypeList);
                                    }
                                } else {
                                    // Results below minPhotoNum are reported with their length,
                                    // elapsed time and preview flag, and the listener is not
                                    // called.
                                    if (MediaProcessorSdk.getInstance().getUgcSdkReportCallback() != null) {
                                        List<AbstractMap.SimpleEntry<String, String>> extend_fields = new ArrayList<AbstractMap.SimpleEntry<String, String>>();
                                        extend_fields.add(new AbstractMap.SimpleEntry<String, String>("message", "type = " + type + ", len = " + String.valueOf(aiAlbumBean.e().size()) + ", time = " + (System.currentTimeMillis() - beginTime) + ", preview = " + String.valueOf(isfinal)));
                                        MediaProcessorSdk.getInstance().getUgcSdkReportCallback().doOtherKeyReport(KEY_REPORT_PHOTO_MOMENT, REPORT_TYPE_AIRESULT_ERROR, "", "", null, "", "", "", extend_fields);
                                    }
                                }
                            } else {
                                if (MediaProcessorSdk.getInstance().getUgcSdkReportCallback() != null) {
                                    List<AbstractMap.SimpleEntry<String, String>> extend_fields = new ArrayList<AbstractMap.SimpleEntry<String, String>>();
                                    extend_fields.add(new AbstractMap.SimpleEntry<String, String>("message", "type = " + type + ", len = " + "null" + ", time = " + (System.currentTimeMillis() - beginTime) + ", preview = " + String.valueOf(isfinal)));
                                    MediaProcessorSdk.getInstance().getUgcSdkReportCallback().doOtherKeyReport(KEY_REPORT_PHOTO_MOMENT, REPORT_TYPE_AIRESULT_ERROR, "", "", null, "", "", "", extend_fields);
                                }
                            }
                            // Resets the timer so the next callback's logged cost is measured from
                            // this point.
                            beginTime = System.currentTimeMillis();
                        }

                        @Override
                        public void onFail(String type, AiPhotoException aiexception) {
                            Log.w("elieen", " onFail aiphotoexception is type" + type + " " + aiexception.toString());
                            aiexception.printStackTrace();
                            if (MediaProcessorSdk.getInstance().getUgcSdkReportCallback() != null) {
                                List<AbstractMap.SimpleEntry<String, String>> extend_fields = new ArrayList<AbstractMap.SimpleEntry<String, String>>();
                                extend_fields.add(new AbstractMap.SimpleEntry<String, String>("message", aiexception.toString()));
                                MediaProcessorSdk.getInstance().getUgcSdkReportCallback().doOtherKeyReport(KEY_REPORT_PHOTO_MOMENT, REPORT_TYPE_AIRESULT_ERROR, "", "", null, "", "", "", extend_fields);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Exceptions thrown synchronously by the API call are caught here, logged and
                    // reported the same way as onFail.
                    Log.w("elieen", " searchAlbums crash is " + e.toString());
                    if (MediaProcessorSdk.getInstance().getUgcSdkReportCallback() != null) {
                        List<AbstractMap.SimpleEntry<String, String>> extend_fields = new ArrayList<AbstractMap.SimpleEntry<String, String>>();
                        extend_fields.add(new AbstractMap.SimpleEntry<String, String>("message", e.toString()));
                        MediaProcessorSdk.getInstance().getUgcSdkReportCallback().doOtherKeyReport(KEY_REPORT_PHOTO_MOMENT, REPORT_TYPE_AIRESULT_ERROR, "", "", null, "", "", "", extend_fields);
                    }
                }
            }
        });
    }

    /**
     * Returns whichever sorted map the AI callback last published; it is empty until the first new
     * AI title arrives.
     */
    public HashMap<String, Integer> getAITypeIndex() {
        return aiTypeIndex;
    }

    /**
     * Both times are meaningful only after doInBackground has reached its title loop and its end
     * respectively.
     */
    public long getFirstFiveLoadTime() {
        return firstFiveCostTime;
    }

    public long getTotalTime() {
        return totalCostTime;
    }

    /**
     * Works on detailList in place: for album keys this is the list inside albumGroups, so
     * removals, scores and order changes show up there too. detailList must be non-null. The
     * trimmed selection is stored in selectedDetailMap under type.
     */
    public void chooseSelectedEntity(ArrayList<LocalAlbumInfo> detailList, String type) {

        ArrayList<LocalAlbumInfo> tmpArrayList = new ArrayList<LocalAlbumInfo>();

        // 计算得分并删除图片列表中被删除的图片
        Iterator<LocalAlbumInfo> iterator = detailList.iterator();
        // Scores are random within a band: videos get 10–29, images with faces 20–39, and images
        // without faces 0–9. This ranks faces highest without a fixed order inside a band.
        Random random = new Random();
        while (iterator.hasNext()) {
            LocalAlbumInfo info = iterator.next();
            File file = new File(info.uri);
            // Files deleted since the scan are dropped from the list.
            if (!file.exists()) {
                iterator.remove();
                continue;
            }
            // Items already scored are kept as they are, so a second call on the same album skips
            // face detection for them. Items whose score came out as 0 are detected again.
            if (info.score > 0) {
                continue;
            }

            // Videos get no face detection; they receive a score from 10 to 29.
            if (info.mediaType == 1) {
                info.score = random.nextInt(20) + 10;
                continue;
            } else {
                // android.media.FaceDetector only accepts RGB_565 bitmaps, so both decode paths
                // ask for that format.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;

                Bitmap bitmap = null;
                try {
                    // The MINI_KIND thumbnail is tried first because it is much smaller than the
                    // full image; failures are caught as Throwable so an error here does not end
                    // the scoring loop.
                    bitmap = MediaStore.Images.Thumbnails.getThumbnail(appContext.getContentResolver(), info.imageId,
                            MediaStore.Images.Thumbnails.MINI_KIND, options);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                if (null != bitmap) {
                    FaceDetector detector =
                            new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), 20);
                    FaceDetector.Face[] faces = new FaceDetector.Face[20];
                    info.faceNum = detector.findFaces(bitmap, faces);
                } else {
                    // Fallback: decodes the file itself at a quarter of its width and height; if
                    // that also fails the item is removed.
                    options.inSampleSize = 4;
                    bitmap = BitmapFactory.decodeFile(info.uri, options);
                    if (bitmap != null) {
                        FaceDetector detector =
                                new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), 20);
                        FaceDetector.Face[] faces = new FaceDetector.Face[20];
                        info.faceNum = detector.findFaces(bitmap, faces);
                    } else {
                        iterator.remove();
                        continue;
                    }
                }
                // The bitmap is recycled right after detection to free its pixel memory before the
                // next image is decoded.
                bitmap.recycle();

                if (info.faceNum > 0) {
                    info.score = random.nextInt(20) + 20; // 20-39分
                } else {
                    info.score = random.nextInt(10); // 0-9分
                }
            }
        }

        // photoNum counts what is left after removals, so an album may drop below minPhotoNum
        // here. It is then stored unsorted with nothing marked selected.
        int photoNum = detailList.size();

        int selectMin = selectPhotoNum;
        if (selectMin == 0) {
            selectMin = minPhotoNum;
        }
        selectMin = Math.min(photoNum, selectMin);
        int selectMax = Math.min(photoNum, maxPhotoNum);
        if (photoNum < minPhotoNum) {
            selectedDetailMap.put(type, detailList);
            return;
        }

        // 按得分降序排列
        Collections.sort(detailList, new Comparator<LocalAlbumInfo>() {

            @Override
            public int compare(LocalAlbumInfo arg0, LocalAlbumInfo arg1) {
                if (arg0.score > arg1.score) {
                    return -1;
                } else if (arg0.score < arg1.score) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        // Example: 30 items, selectPhotoNum 9, maxPhotoNum 20: after the descending score sort the
        // top 9 are marked selected and the top 20 are kept.
        for (int i = 0; i < selectMin; i++) {
            detailList.get(i).isSelected = true;
        }

        // subList is copied into a new list, so the stored selection does not change when
        // detailList is modified later.
        tmpArrayList.addAll(detailList.subList(0, selectMax));
        selectedDetailMap.put(type, tmpArrayList);

        // The top-scored item goes to the listener as a clone; detailList is non-empty here
        // whenever minPhotoNum is at least 1.
        if (null != detectedListener) {
            detectedListener.faceDetectSuccess(type, detailList.get(0).clone());
        }
    }

    /**
     * Linear scan that returns true on the first match and false for an empty array.
     */
    public boolean contans(int[] cates, int cate) {
        for (int i = 0; i < cates.length; i++) {
            if (cates[i] == cate) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null before a run and after clearLogInfo; otherwise the trace with the photoCount total
     * appended.
     */
    public String getLogInfo() {
        return logBuilder != null ? (logBuilder.toString() + ",AbleNum:" + photoCount) : null;
    }

    /**
     * Clearing the builder makes getLogInfo return null until the next doInBackground run.
     */
    public void clearLogInfo() {
        logBuilder = null;
        photoCount = 0;
        locatedPhotoNum = 0;
    }

    /**
     * Returns the trimmed or AI list when one is stored; otherwise the full group, or null for an
     * unknown type.
     */
    public ArrayList<LocalAlbumInfo> getAlbumDetailList(String type) {
        if (selectedDetailMap.get(type) != null) {
            return selectedDetailMap.get(type);
        }
        return albumGroups.get(type);
    }

    public LocalAlbumInfo getThumbNail(String type) {
        return thumbNails.get(type);
    }

    /**
     * Returns the previous cover for the key, or null if there was none.
     */
    public LocalAlbumInfo updateThumbNail(String type, LocalAlbumInfo info) {
        return thumbNails.put(type, info);
    }

    public ArrayList<LocalAlbumInfo> getAlbumSelectedDetailList(String type) {
        return selectedDetailMap.get(type);
    }

    /**
     * Replaces any stored selection for type with arrayList.
     */
    public void setAlbumSelectedDetailList(String type, ArrayList<LocalAlbumInfo> arrayList) {
        selectedDetailMap.remove(type);
        selectedDetailMap.put(type, arrayList);
    }


    /**
     * Takes a "yyyy.M.dd" string and returns "<holiday title>;<year>年" for a recognised holiday,
     * or the input unchanged. A string with no '.' after its first character also comes back
     * unchanged.
     */
    public String checkHoliday(String date) {

        // Splits at the first dot: the year goes before it, and the month-day part, such as
        // "1.01", goes after it.
        int index = date.indexOf(".");
        if (index > 0) {
            String year = date.substring(0, index);
            String subStr = date.substring(index + 1);

            String tmpts = null;

            // 元旦 (1.1;1.2;1.3)一般为阳历1月1日–1月3日: 只有1号的情况下显示，否则不显示
            if ("1.01".contains(subStr)) {
                // Matching uses String.contains on the literal, so the month-day part must be a
                // substring of the listed text.
                tmpts = newYearTitle;
            }
            // 国际劳动节(5.1)
            else if ("5.01".contains(subStr)) {
                tmpts = mayDayTitle;
            }
            // 国庆节(10.1、10.2、10.3、10.4、10.5、10.6、10.7)
            else if ("10.01, 10.02, 10.03, 10.04, 10.05, 10.06, 10.07".contains(subStr)) {
                // A month-day part found anywhere in the comma-separated list, such as "10.03",
                // selects the national day title.
                tmpts = nationalDayTitle;
            }
            // 情人节 (2月14日)
            else if ("2.14".contains(subStr)) {
                tmpts = valentineTitle;
            }
            // 春节
            else if ("2019.2.03".contains(date)) {
                // From here on the whole date string, year included, is matched against the listed
                // full dates, so these holidays match only in the listed years.
                tmpts = springFestivalTitle;
            }
            // 父亲节(2018.6.17;2019.6.16)6月的第三个星期日; 2020.6.21
            else if ("2018.6.17,2019.6.16, 2020.6.21".contains(date)) {
                tmpts = fatherDayTitle;
            }
            // 母亲节
            else if ("2018.5.13,2019.5.12, 2020.5.10".contains(date)) {
                tmpts = motherDayTitle;
            }
            // 儿童节(6月1日)
            else if ("2018.6.01,2019.6.01, 2020.6.01".contains(date)) {
                tmpts = childrenDayTitle;
            }

            // The year before the first dot is appended, so the same holiday in different years
            // gives separate album keys.
            if (!TextUtils.isEmpty(tmpts)) {
                return new StringBuilder(tmpts).append(";").append(year).append("年").toString();
            }
        }

        // Non-holiday dates stay as the plain day key used for grouping.
        return date;
    }

}
