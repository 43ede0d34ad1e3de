/*
 * Hosts a playback area that turns a channel into a playable stream and reports on it.
 * prepareToPlay checks the channel, fills channelInfo, adds the ad overlay and requests the
 * channel's URLs. The results come back as events on internalListener, which builds the ordered
 * videoUrls list and calls playChannel. playChannel picks the entry at urlLevel, sets streamType,
 * and either starts p2p playback in PlayerCore or hands the URL to the host through dispatchEvent.
 * The Handler, bound to the constructing thread's looper, runs delayed work and host callbacks,
 * while StatsReporter gets start, consume, error and stop reports; release must be the last call.
 */
package com.selnofen.media;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.norleria.stream.sdk.StreamP2p;
import com.selnofen.AdRequester;
import com.selnofen.AdView;
import com.selnofen.ApiConstants;
import com.selnofen.ChannelInfo;
import com.selnofen.DisplayUtil;
import com.selnofen.HttpClient;
import com.selnofen.Logger;
import com.selnofen.PlayerCore;
import com.selnofen.PlaylistCallback;
import com.selnofen.SessionUtil;
import com.selnofen.StatsReporter;
import com.selnofen.StreamUrlCallback;
import com.selnofen.UmengReporter;
import com.selnofen.VideoUrls;
import com.selnofen.abs.event.EventBusListener;
import com.selnofen.event.SimpleEvent;
import com.selnofen.sdk.player.NativeUtils;
import com.selnofen.types.DChannel;
import com.selnofen.types.SDKConf;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类作为视频库设置的控制者
 */
public class ThinkoPlayer extends RelativeLayout
{
    /**
     * 播放器内核 start
     */
    private PlayerCore streamManager;
    /**
     * 播放器内核 end
     */

    /**
     * 统计 start
     */
    private StatsReporter statsReporter;
    /**
     * 统计 end
     */

    /**
     * 广告 start
     */
    private AdView adView;
    /**
     * 广告 end
     */

    private Context context;

    /**
     * Copied from ApiConstants.DEBUG once, at class load; it gates the logging of URLs, sizes and
     * positions.
     */
    private static final boolean enableDebug = ApiConstants.DEBUG;

    /**
     * Codes for handler messages; msgPrepared is the 0 that onPrepared sends through
     * sendEmptyMessage(0).
     */
    private final int msgPrepared = 0, msgPlayChannel = 1, msgRetry = 5, msgSeek = 10, msgPlayUrl = 20, msgStartEvent = 21;

    private boolean isInitialized = false;//播放逻辑是否初始化过了
    private String videoType = "vv";
    private String sessionId;
    /**
     * Replaced by each prepareToPlay that is not switching and shared with statsReporter;
     * playChannel overwrites its url and p2pUrl.
     */
    private ChannelInfo channelInfo;
    /**
     * When true, prepareToPlay skips the URL request and replays the existing list; stop and
     * msgPlayChannel clear it.
     */
    private boolean isSwitching = false;//是否正在切换节目
    /**
     * Set by onPrepared; a switch to landscape creates the overlay and shows the preinsert only
     * while this is true.
     */
    private boolean isPrepared = false;//是否显示视频画面了
    /**
     * Distinct codes taken from event 131075; a repeated code is not added twice.
     */
    private ArrayList<Integer> errorCodes = new ArrayList<>();//播放出错的错误码
    /**
     * Error count per ip from event 131075; for example, two errors from one ip leave a count of
     * 2.
     */
    private HashMap<String, Integer> ipErrorCounts = new HashMap<>();//播放出错的ip次数
    /**
     * Stays -1 until a layout pass matches the view width to a screen side; after that 0 means
     * portrait and 1 landscape, and only a change triggers ad work.
     */
    private int orientation = -1;
    /**
     * Built by event 1048577 in the order p2p, real p2p, the m3u8 entries, then real; urlLevel
     * indexes it.
     */
    private ArrayList<VideoUrls.Url> videoUrls;
    /**
     * Start offset passed to PlayerCore.play for p2p streams; switchVideoUrl sets it from the
     * current position.
     */
    private int resumePosition = 0;
    private boolean isSeeking = false;
    private int preinsertCount;
    /**
     * Starts true and becomes false once the preinsert is shown; nothing in this class sets it
     * back, so the preinsert appears at most once per player.
     */
    private boolean preinsertPending = true;
    /**
     * Set by event 21 for a "float" or "banner" result; it skips one preinsert check and is then
     * reset.
     */
    private boolean isFloatAd = false;
    /**
     * Time stamp taken when p2p playback starts; it goes into the p2p consume report of event
     * 131074.
     */
    private String p2pStartTime;
    private String playKey;

    private String currentUrl;
    /**
     * Stream kind, as named by getStreamTypeName: 0 m3u8, 2 p2p, 3 real p2p, 4 real m3u8.
     */
    private int streamType = 2;


    /**
     * Index into videoUrls; playChannel sends event -1 when it is past the end.
     */
    private int urlLevel = 0;//播放链接的级别
    /**
     * Set when event 1048577 arrives and cleared by stop and by a fresh prepareToPlay; playChannel
     * and seekBack test it.
     */
    private boolean urlsReady = false; //视频链接是否获取到了

    /**
     * Set by startProject so that the next URL from event 131073 goes to urlListener as event 10
     * instead of being played.
     */
    private boolean isRestarting = false;
    /**
     * When true as URLs arrive, startProject runs in place of playChannel.
     */
    private boolean pendingRestart = false;

    public ThinkoPlayer(Context context) {
        this(context, null);
    }

    public ThinkoPlayer(Context context, AttributeSet attrs) {
        // Passes -1 as the default style to the three-argument constructor.
        this(context, attrs, -1);
    }

    public ThinkoPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Runs on every layout pass, so the orientation guards keep ad work from repeating. On a
        // 1080x1920 screen, a view 1080 wide counts as portrait and hides the ad; a view 1920 wide
        // counts as landscape and, once prepared, adds the overlay if absent and shows the
        // preinsert. Other widths leave orientation unchanged.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                final int videoViewWidth = getWidth();
                final int videoViewHeight = getHeight();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
                final int screenWidth = displayMetrics.widthPixels;
                final int screenHeight = displayMetrics.heightPixels;
                // Taking the short and long sides makes the width test independent of how the
                // display is rotated.
                int smallWidth = screenWidth < screenHeight ? screenWidth : screenHeight;
                int bigWidth = screenWidth > screenHeight ? screenWidth : screenHeight;
                if (enableDebug) {
                    Logger.verbose("sdk", "videoViewWidth:" + videoViewWidth + ", videoViewHeight:" + videoViewHeight);
                    Logger.verbose("sdk", "screenWidth:" + screenWidth + ", screenHeight:" + screenHeight);
                }
                if (videoViewWidth == smallWidth && orientation != 0) {
                    orientation = 0;
                    Logger.verbose("sdk", "竖屏");
                    if (adView != null) {
                        adView.hide();
                    }
                } else if (videoViewWidth == bigWidth && orientation != 1) {
                    orientation = 1;
                    Logger.verbose("sdk", "横屏");
                    if (isPrepared) {
                        if (adView == null) {
                            adView = new AdView(ThinkoPlayer.this.context);
                            adView.listener = internalListener;
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            addView(adView, lp);
                        }
                        if (!isFloatAd) {
                            if (preinsertPending) {
                                Logger.verbose("sdk", "addPreinsertAd");
                                adView.showPreinsert(channelInfo.id, 0);
                                preinsertPending = false;
                            }
                        }
                        // Reset after one check, so a float or banner result suppresses a single
                        // preinsert.
                        isFloatAd = false;
                    }
                }
            }
        });
        // PlayerCore reports back through internalListener and this handler, so its events run
        // this class's state machine.
        streamManager = new PlayerCore(this.context);
        streamManager.eventListener = internalListener;
        streamManager.handler = handler;

        statsReporter = new StatsReporter(context);

        // getAdRequester can be null before the SDK is set up; prepareToPlay attaches the listener
        // again later if it is still unset.
        try {
            ThinkoEnvironment.getAdRequester().listener = internalListener;
            ThinkoEnvironment.getAdRequester().handler = handler;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= 21)
            this.setTranslationZ(0);
    }

    /**
     * Gives a position only for p2p kinds 2 and 3: the media player's play time if one exists,
     * otherwise the StreamP2p position cut to int; every other kind gives 0.
     */
    public int getCurrentPosition() {
        if (streamType == 2 || streamType == 3) {
            if (streamManager != null) {
                if (streamManager.mediaPlayer != null) {
                    return streamManager.mediaPlayer.getCurrentPlayTime();
                } else {
                    return (int) StreamP2p.get().getPosition();
                }
            }
        }
        return 0;
    }

    /**
     * Seek offset from prepareToPlay or seekByEpg; playUrl reports a seek view when it is above 0.
     */
    private int epgTime = 0;

    public void seekByEpg(int secod) {
        if (enableDebug) {
            Logger.debug("sdk", "[seekByEpg] epgTime:" + secod);
        }
        // epgTime is set after seekBack; it is only read later, when playUrl runs.
        seekBack(secod);
        epgTime = secod;
    }

    public void toLive() {
        // An offset of 0 returns to the live point.
        seekBack(0);
    }

    /**
     * Before URLs arrive, the offset is only stored in PlayerCore. HTTP kinds 0 and 4 are refused
     * with event 402. Otherwise playback and statistics stop and a msgSeek follows one second
     * later; removing earlier ones means calls at 30 and then 60 within that second replay only
     * 60.
     */
    private void seekBack(int second) {
        Log.i("sdk_player", "seekBack");
        if (enableDebug) {
            Logger.debug("sdk_player", "[seekBack] second:" + second);
        }
        if (!urlsReady) {
            streamManager.seekTo(second);
            return;
        }
        if (streamType == 0 || streamType == 4) {
            dispatchEvent(new SimpleEvent(402, "The Video does not support revisiting"));
            return;
        }

        if (channelInfo != null) {

            isSeeking = true;
            if (streamManager != null) {
                streamManager.stop();
            }
            stopStatistic();

            Message message = Message.obtain();
            message.what = msgSeek;
            // Boxed as Integer; the msgSeek case casts it back.
            message.obj = second;
            handler.removeMessages(msgSeek);
            handler.sendMessageDelayed(message, 1000);
        }
    }

    public void setMediaType(int type) {
        streamManager.mediaType = type;
    }

    private EventBusListener eventListener;

    /**
     * The host listener; dispatchEvent delivers every event to it on the handler's thread.
     */
    public void setEventListener(EventBusListener listener) {
        this.eventListener = listener;
    }

    public int getVideoUrlCount() {
        if (videoUrls != null) {
            return videoUrls.size();
        } else {
            return 0;
        }
    }

    /**
     * Saves the current position, then replays at the new level; the saved position is nonzero and
     * used only for p2p kinds.
     */
    public void switchVideoUrl(int level) {
        Logger.info("sdk", "switchVideoUrl:" + level);
        stopStatistic();

        urlLevel = level;
        resumePosition = getCurrentPosition();
        Logger.info("sdk", "cur pos:" + resumePosition);
        playChannel();
    }

    public void setUrlLevel(int level) {
        urlLevel = level;
    }

    public int getUrlLevel() {
        return urlLevel;
    }

    private void notifyNoUrl() {
        dispatchEvent(new SimpleEvent(404, "video url is null"));
    }

    /**
     * Posting defers delivery to the handler thread; the listener is read when the post runs, and
     * if it is null the event is dropped.
     */
    private void dispatchEvent(final SimpleEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (eventListener != null) {
                    eventListener.onEvent(event);
                }
            }
        });
    }

    /**
     * Throws IllegalArgumentException for a null channel, an id of 0 or less, or an SDK whose app
     * context is unset. seekTime goes to PlayerCore before any URL exists and is also kept as
     * epgTime.
     */
    public void prepareToPlay(DChannel channel, final int seekTime) {
        if (channel == null) {
            throw new IllegalArgumentException("channel is null");
        }
        if (channel.id <= 0) {
            throw new IllegalArgumentException("channel.id is null");
        }

        if (ThinkoEnvironment.getAppContext() == null) {
            throw new IllegalArgumentException("The SDK is not initialized");
        }

        // Attaches the listener here if the constructor could not, for example because the
        // requester did not exist yet.
        if (ThinkoEnvironment.getAdRequester() != null && ThinkoEnvironment.getAdRequester().listener == null) {
            ThinkoEnvironment.getAdRequester().listener = internalListener;
            ThinkoEnvironment.getAdRequester().handler = handler;
        }

        Log.i("sdk_player", "prepareToPlay seektime:" + seekTime);
        ThinkoEnvironment.loadConfig();
        if (SDKConf.mUmengReport) {
            Logger.info("sdk", "umeng report");
            try {
                UmengReporter.init(context);
                UmengReporter.onEvent(context, "play_sdk_xiaomi");
            } catch (Exception e) {
            }
        }
        if (streamManager != null) {
            streamManager.seekTo(seekTime);
        }
        epgTime = seekTime;
        isPrepared = false;// 不显示视频播放区域
        // A fresh request resets urlsReady. While switching, playChannel replays the current list,
        // and it returns early unless urlsReady is still true.
        if (!isSwitching) {
            urlsReady = false;
            channelInfo = new ChannelInfo();
            channelInfo.id = "" + channel.id;
            // A url_id of 0 becomes an empty string, which selects the request by channel id
            // below.
            channelInfo.urlId = channel.url_id == 0 ? "" : channel.url_id + "";
            channelInfo.name = channel.name;
            channelInfo.type = channel.type;
            channelInfo.url = channel.url;

            channelInfo.header = buildReportHeader();
            statsReporter.channelInfo = channelInfo;

            if (channelInfo != null) {
                Logger.info("sdk", "[initAdView]");
                if (adView == null) {
                    adView = new AdView(context);
                    adView.listener = internalListener;
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    addView(adView, lp);
                }
            }

            String streamId = channelInfo.id;
            String streamUrlId = channelInfo.urlId;

            if (enableDebug) {
                Logger.info("sdk_player", "[getVideoUrls] vid:" + streamUrlId);
            }

            // With no url id, two GETs fetch the stream info and its play URLs, handled by their
            // callbacks. Otherwise the requester's requestUrls is used. Playback then waits for
            // event 1048577.
            try {
                if (TextUtils.isEmpty(streamUrlId)) {
                    // 没有链接id时按频道id请求频道信息和播放链接
                    AdRequester adRequester = ThinkoEnvironment.getAdRequester();
                    Logger.info("sdk", "[getVideoUrl_2]");
                    Logger.info("sdk", "[getVideoInfo]");
                    HttpClient.get(ApiConstants.BASE_URL + "/cms/sdk/v1.0/stream?" + adRequester.commonParams + "&id=" + streamId, new StreamUrlCallback(adRequester));
                    HttpClient.get(ApiConstants.BASE_URL + "/cms/sdk/v1.0/stream/playurls?" + adRequester.commonParams + "&stream_id=" + streamId, new PlaylistCallback(adRequester));
                } else {
                    ThinkoEnvironment.getAdRequester().requestUrls(streamUrlId);
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            playChannel();
        }
    }

    /**
     * Starts channelInfo.p2pUrl at the given position only for p2p kinds 2 and 3; for other kinds
     * it does nothing.
     */
    private void requestP2pUrl(int resumePosition) {
        Logger.info("sdk", "[getP2pUrl] " + resumePosition);
        if (streamManager != null) {
            if (streamType == 2 || streamType == 3) {
                streamManager.play(channelInfo.p2pUrl, "", resumePosition);
                p2pStartTime = SessionUtil.now();
            }
        }
    }

    /**
     * The position is read before stop, because stopping PlayerCore would lose it. isRestarting
     * makes the next URL event go to urlListener.
     */
    private void startProject() {
        Logger.info("sdk", "[startProject]");
        isRestarting = true;
        int position = getCurrentPosition();
        stop();

        requestP2pUrl(position);
    }

    /**
     * Report types passed to reportPlayStart for the ad view and the seek view.
     */
    private String adViewKey = "";
    private String seekViewKey = "";

    private void startAdView() {
        adViewKey = "ad_view";
        reportPlayStart(adViewKey, 0);
    }

    private void startSeekView() {
        seekViewKey = "seek_view";
        reportPlayStart(seekViewKey, epgTime);
    }

    private void playChannel() {
        Log.i("sdk_player", "[playChannel]");
        // Quiet return until the SDK context, URLs and channel all exist; event 17 or new URLs
        // call it again.
        if (ThinkoEnvironment.getAppContext()==null || !urlsReady || channelInfo == null) {
            return;
        }

        if (!ThinkoEnvironment.isP2pReady()) {
            Log.i("sdk_player", "Initialization of SDK is not complete");
            // Repeats every second, with no limit, until isP2pReady returns true.
            handler.postDelayed(new Runnable() { //此处可能该优化
                @Override
                public void run() {
                    playChannel();
                }
            }, 1000);
            return;
        }

        if (videoUrls == null || videoUrls.size() == 0) {
            notifyNoUrl();
            return;
        }

        Log.i("sdk", "playChannel index:" + urlLevel);
        if (urlLevel >= videoUrls.size()) {
            dispatchEvent(new SimpleEvent(-1, "Index out of bounds"));
            return;
        }

        VideoUrls.Url url = videoUrls.get(urlLevel);
        if (url == null || TextUtils.isEmpty(url.url) || streamManager == null) {
            Logger.verbose("sdk", "[playChannel] url is null");
            notifyNoUrl();
            return;
        }

        String realUrl = url.url;

        channelInfo.url = realUrl;
        statsReporter.channelInfo = channelInfo;

        if (url.url.startsWith("p2p://")) {
            streamType = url.isReal ? 3 : 2;
            channelInfo.p2pUrl = realUrl;
            isStopped = false;
            streamManager.play(realUrl, "", resumePosition);
            p2pStartTime = SessionUtil.now();
        } else {
            // The "http" prefix test also covers https; an http URL containing "real" gives kind
            // 4, for example, and any other gives 0.
            if (url.url.startsWith("http") || url.url.startsWith("https")) {
                if (url.url.contains("real")) {
                    streamType = 4;
                } else {
                    streamType = 0;
                }
            } else {
                // Other links take their kind from isReal and are passed through NativeUtils
                // before playing.
                streamType = url.isReal ? 4 : 0;
                realUrl = NativeUtils.getInstance().a(url.url);
                Logger.info("sdk", "realUrl:" + realUrl);
            }

            playUrl(realUrl);
        }
    }

    /**
     * Reports ad_view while switching, seek_view with epgTime when it is above 0, and otherwise a
     * plain start. It then sends the URL to the host as event 0 for kinds 0 and 2, or 1 for kinds
     * 3 and 4. An empty URL skips reports and events but still clears isStopped and stamps the
     * session.
     */
    private void playUrl(String url) {
        Log.i("sdk_player", "[play]");
        if (enableDebug) {
            Logger.info("sdk_player", "[play] url:" + url);
        }
        isStopped = false;
        if (!TextUtils.isEmpty(url)) {
            if (enableDebug) {
                Logger.info("sdk_player", "play url:" + url);
            }
            if (isSwitching) {
                startAdView();
            } else {
                if (epgTime > 0) {
                    startSeekView();
                } else {
                    reportPlayStart("", 0);
                }
            }
            if (streamType == 2 || streamType == 0) {
                dispatchEvent(new SimpleEvent(0, url));
            } else if (streamType == 3 || streamType == 4) {
                dispatchEvent(new SimpleEvent(1, url));
            }
        }

        // reportConsume sends this session stamp with each consume report.
        sessionId = SessionUtil.now();
    }

    private boolean isStopped = false;

    /**
     * Stops statistics and playback, then detaches and drops the ad overlay so the next prepare
     * builds a new one. Clearing urlsReady makes playChannel return early until new URLs arrive.
     */
    public void stop() {
        Log.d("sdk_player", "stop");
        stopStatistic();

        if (streamManager != null) {
            streamManager.stop();
        }
        if (adView != null) {
            adView.hide();
            adView.release();
            if(adView.getParent()!=null){
                ((ViewGroup)adView.getParent()).removeView(adView);
            }
            adView = null;
        }

        ThinkoEnvironment.loadConfig();
        if (SDKConf.mUmengReport) {
            try {
                UmengReporter.onPause(context);
            } catch (Exception e) {
            }
        }
        isSwitching = false;
        isPrepared = false;// 不显示视频播放区域
        isStopped = true;
        playKey = "";
        urlsReady = false;
    }

    /**
     * Stops if needed, then clears every queued message and runnable, including playChannel
     * retries and a pending seek. Nothing else should be called afterwards, since streamManager
     * and the report thread are gone.
     */
    public void release() {
        Log.d("sdk_player", "release");

        if (!isStopped) {
            stop();
        }

        handler.removeCallbacksAndMessages(null);
        statsReporter.reportThread.quit();
        statsReporter.reportThread = null;
        statsReporter.reportHandler = null;

        streamManager.eventListener = null;
        streamManager = null;

        try {
            ThinkoEnvironment.getAdRequester().listener = null;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Playback callback: marks the picture shown, ends a seek, reports consume "1" and queues
     * msgPrepared to decide on the preinsert ad.
     */
    public void onPrepared() {
        Logger.info("sdk_player", "onPrepared");
        isPrepared = true;
        isSeeking = false;
        reportConsume("1");
        handler.sendEmptyMessage(0);
    }

    /**
     * Sends report message 4 with what and extra as strings, then consume "0"; it neither stops
     * nor retries playback.
     */
    public void onError(int what, int extra) {
        String whatStr = String.valueOf(what);
        String extraStr = String.valueOf(extra);
        Logger.info("sdk-event", "play error");
        Logger.info("ReportData-sdk-eventid", "play error");
        Message message = Message.obtain();
        message.what = 4;
        Bundle bundle = new Bundle();
        bundle.putString("what", whatStr);
        bundle.putString("extra", extraStr);
        message.setData(bundle);
        statsReporter.sendReport(message);
        reportConsume("0");
        if (enableDebug) {
            Logger.debug("sdk_player", "onError [what:" + what + ", extra:" + extra + "]");
        }
    }

    /**
     * Passed to stopStatistic; this class never changes it from 0.
     */
    private int statisticsIndex = 0;    /* 统计播放时长Index */

    /**
     * Joins the device info and the display info into the header that reports carry.
     */
    private static String buildReportHeader() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(SessionUtil.getDeviceInfo());
        buffer.append(DisplayUtil.getDisplayInfo());
        return buffer.toString();
    }

    private void reportPlayStart(String type, int epgTime) {
        Log.i("sdk_player", "playstart view");
        statsReporter.reportPlayStart(type, epgTime);
    }

    private void stopStatistic() {
        Log.i("sdk_player", "stop_statistic");
        statsReporter.stopStatistic(statisticsIndex, streamManager);
    }

    private void reportConsume(String result) {
        Logger.info("sdk-event", "play consume");
        statsReporter.reportConsume(result, sessionId, getStreamTypeName());
    }

    /**
     * Kind 1 or any unknown value maps to an empty name.
     */
    private String getStreamTypeName() {
        String type = "";
        switch (streamType) {
            case 0:
                type = "m3u8";
                break;
            case 2:
                type = "p2p";
                break;
            case 3:
                type = "real_p2p";
                break;
            case 4:
                type = "real_m3u8";
                break;
        }
        return type;
    }

    /**
     * Receives the events of PlayerCore, the requester and the ad overlay. Playback is started by
     * 17 and new URLs; 401, 404, 405 and 500 go to the host unchanged; 1048583 goes out as event
     * 100.
     */
    private EventBusListener internalListener = new EventBusListener() {
        @Override
        public void onEvent(SimpleEvent event) {
            switch (event.mType) {
                case 17:
                    playChannel();
                    break;
                case 18:
                    break;
                case 19:
                    break;
                case 20:
                    break;
                case 21:
                    // Expects a String here; a null result would throw.
                    String result = (String) event.mObj;
                    if (result.equals("float") || result.equals("banner")) {
                        isFloatAd = true;
                    }
                    break;
                case 401:
                case 404:
                case 405:
                case 500:
                    dispatchEvent(event);
                    break;
                // A URL from PlayerCore: while restarting, it goes to urlListener once as event
                // 10, and otherwise playUrl reports it to the host.
                case 131073: //获取播放地址
                    currentUrl = (String) event.mObj;
                    if (isRestarting) {
                        isRestarting = false;
                        if (urlListener != null) {
                            urlListener.onEvent(new SimpleEvent(10, currentUrl));
                        }
                    } else {
                        playUrl((String) event.mObj);
                    }
                    break;
                case 131074: {
                    // The p2p consume type must be an Integer; it goes out as report message 2
                    // with the p2p start time.
                    int consumeP2pType = (Integer) event.mObj;
                    Logger.info("sdk-event", "p2p_consume");
                    Logger.info("ReportData-sdk-eventid", "p2p_consume");
                    Message message = Message.obtain();
                    message.what = 2;
                    Bundle bundle = new Bundle();
                    bundle.putInt("p2p_type", consumeP2pType);
                    bundle.putString("startTime", p2pStartTime);
                    message.setData(bundle);
                    statsReporter.sendReport(message);
                    break;
                }
                case 131075:
                    // JSON with code and ip; fields that are absent fall back to the defaults of
                    // optInt and optString, and bad JSON is only logged.
                    String errorInfo = (String) event.mObj;
                    if (!TextUtils.isEmpty(errorInfo)) {
                        try {
                            JSONObject jsonObject = new JSONObject(errorInfo);
                            int code = jsonObject.optInt("code");
                            String ip = jsonObject.optString("ip");
                            if (!errorCodes.contains(code)) {
                                errorCodes.add(code);
                            }

                            if (!ipErrorCounts.containsKey(ip)) {
                                ipErrorCounts.put(ip, 1);
                            } else {
                                int count = ipErrorCounts.get(ip) + 1;
                                ipErrorCounts.put(ip, count);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                // Fills the list in a fixed order. With p2p and two m3u8 links, for example, it is
                // [p2p, m3u8a, m3u8b], so level 0 is p2p and level 2 is the second m3u8. p2pUrl,
                // realP2pUrl and realUrl must be non-null objects.
                case 1048577: //获取所有链接成功
                    VideoUrls videoUrls = (VideoUrls) event.mObj;
                    Log.i("sdk_player", "[getVideoUrlsSuccess]");
                    urlsReady = true;
                    if (videoUrls != null) {

                        ThinkoPlayer.this.videoUrls = new ArrayList<>();
                        if (!TextUtils.isEmpty(videoUrls.p2pUrl.url)) {
                            Logger.verbose("sdk", "parse new p2p url");
                            ThinkoPlayer.this.videoUrls.add(videoUrls.p2pUrl);
                        }

                        if (!TextUtils.isEmpty(videoUrls.realP2pUrl.url)) {
                            Logger.info("sdk", "parse real-p2p");
                            ThinkoPlayer.this.videoUrls.add(videoUrls.realP2pUrl);
                        }

                        if (videoUrls.m3u8Urls != null && videoUrls.m3u8Urls.size() > 0) {
                            Logger.verbose("sdk", "parse m3u8 url");
                            for (VideoUrls.Url url : videoUrls.m3u8Urls) {
                                ThinkoPlayer.this.videoUrls.add(url);
                            }
                        }

                        if (!TextUtils.isEmpty(videoUrls.realUrl.url)) {
                            Logger.info("sdk", "parse real");
                            ThinkoPlayer.this.videoUrls.add(videoUrls.realUrl);
                        }
                        if (pendingRestart) {
                            pendingRestart = false;
                            startProject();
                        } else {
                            playChannel();
                        }
                    } else {
                        Log.i("sdk_player", "[getVideoUrlsSuccess] url is null");
                        notifyNoUrl();
                    }
                    break;
                case 1048583:
                    dispatchEvent(new SimpleEvent(100, event.mObj));
                    break;
                case 1048584:
                    // channelInfo must already exist when the name arrives.
                    channelInfo.name = (String) event.mObj;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Gets the restart URL as event 10 after startProject.
     */
    private EventBusListener urlListener;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgPrepared:

                    // Outside a switch, the preinsert shows only in landscape with the overlay
                    // present and no float ad pending. While switching with an overlay, nothing is
                    // shown.
                    preinsertCount = 0;
                    if (isSwitching) {
                        if (adView != null) {  //如果正在切换节目中
                            return;
                        }
                    } else {

                        if (adView != null && orientation == 1) {
                            if (!isFloatAd) {
                                if (preinsertPending) {
                                    adView.showPreinsert(channelInfo.id, 0);
                                    preinsertPending = false;
                                }
                            }
                            isFloatAd = false;
                        }
                    }
                    break;
                // Ends a switch: it closes the current statistics and clears isSwitching.
                case msgPlayChannel:
                    if (isSwitching) {
                        if (enableDebug) {
                            Logger.debug("sdk_player", "prepareToPlay ch");
                        }
                        stopStatistic();
                        isSwitching = false;
                    }
                    break;
                // Refreshes the report header only while the preinsert is still pending, then
                // restarts p2p at the seek offset.
                case msgSeek: {
                    if (preinsertPending) {
                        channelInfo.header = buildReportHeader();
                        statsReporter.channelInfo = channelInfo;
                    }
                    requestP2pUrl((Integer) msg.obj);

                }
                break;
                // Forces the p2p kind before playUrl; an empty URL sends event 404 instead.
                case msgPlayUrl: {
                    String url = (String) msg.obj;
                    if (!TextUtils.isEmpty(url)) {
                        streamType = 2;
                        playUrl(url);
                    } else {
                        notifyNoUrl();
                    }
                }
                break;
            }
        }
    };

}
