/*
 * Adapts a player from the com.google.android.exoplayer2 package to the app's IPlayer interface.
 * It plays either one URI or a list of video or audio clips joined into one timeline. Each
 * setDataSource variant builds a media source and reads size and duration figures; prepareAsync
 * hands that source to the internal player. The inner PlayerListener turns the player's state
 * callbacks into prepared, seek-complete, buffering, completion and loop notifications. Positions
 * use one global clock: getCurrentPosition adds up earlier windows and seekTo walks them the other
 * way. Calls must go setDataSource, prepareAsync, then start or seekTo, because those return early
 * until the listener marks the player prepared.
 */
package com.baidu.ugc.editvideo.record.source.multimedia.exoplayer;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.baidu.ugc.editvideo.player.AudioPlayData;
import com.baidu.ugc.editvideo.player.IPlayer;
import com.baidu.ugc.editvideo.player.VideoPlayData;
import com.baidu.ugc.editvideo.record.source.multimedia.exo.AMediaPlayer;
import com.baidu.ugc.editvideo.record.source.multimedia.exo.EventLogger;
import com.baidu.ugc.editvideo.record.source.multimedia.exo.IMediaExoFeature;
import com.baidu.ugc.editvideo.record.source.multimedia.exo.L;
import com.baidu.ugc.editvideo.record.source.multimedia.exo.ijk.IMediaPlayer;
import com.baidu.ugc.utils.JavaTypesHelper;
import com.baidu.ugc.utils.ListUtils;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.b.a;
import com.google.android.exoplayer2.b.c;
import com.google.android.exoplayer2.b.g;
import com.google.android.exoplayer2.c_2;
import com.google.android.exoplayer2.e;
import com.google.android.exoplayer2.f;
import com.google.android.exoplayer2.o;
import com.google.android.exoplayer2.p;
import com.google.android.exoplayer2.source.d;
import com.google.android.exoplayer2.source.hls.j;
import com.google.android.exoplayer2.source.l;
import com.google.android.exoplayer2.u;
import com.google.android.exoplayer2.upstream.i;
import com.google.android.exoplayer2.upstream.k;
import com.google.android.exoplayer2.v;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * An {@link IPlayer} based on ExoPlayer v2.
 */
public class
QMExoMediaPlayer extends AMediaPlayer implements IPlayer{

  /**
   * The identity hash in hex is part of the tag, so log lines from several instances can be told
   * apart.
   */
  private final String TAG = L.makeTag("ExoMP@" + Integer.toHexString(hashCode()));

  /**
   * Created once in the constructor and never reassigned; release detaches the listeners but keeps
   * this reference.
   */
  private final u internalPlayer;
  /**
   * Set to null by release, which makes any later release call return at once.
   */
  private PlayerListener playerListener;
  /**
   * Built by each setDataSource variant and consumed by prepareAsync; stop, reset and release
   * clear it, so a new setDataSource is needed before preparing again.
   */
  private l mediaSource;
  private EventLogger eventLogger;

  private Handler mainHandler;
  private Context context;
  private String userAgent;
  /**
   * Shared by every branch of buildMediaSource, and built with the same bandwidth meter as the
   * track selector.
   */
  private k mediaDataSourceFactory;

  private int mVideoWidth;
  private int mVideoHeight;
  /**
   * Becomes true only in PlayerListener, when a pending prepare reaches state 3; every
   * setDataSource, stop, reset and release clears it.
   */
  private boolean mHasPrepared;
  private boolean mHasRenderer;
  private boolean looping;
  /**
   * Milliseconds. For clip lists it is the sum of end minus start over the clips, and getDuration
   * falls back to it.
   */
  private int mDuration;
  /**
   * Kept so getCurrentPlayData can map a position to a clip through the offsets filled in by
   * setDataSource.
   */
  private List<VideoPlayData> mPlayDataList;
  private List<AudioPlayData> mAudioPlayDataList;
  private OnPlayerPlayStateListener mOnPlayStateListener;
  private OnLoopListener mOnLoopListener;
  public u internalPlayer() {
    return internalPlayer;
  }

  public QMExoMediaPlayer(Context context) {
    super();
    // Only the application context is kept, so the player does not hold on to an Activity.
    this.context = context.getApplicationContext();

    // This one meter instance feeds both the track selection factory and the data source factory
    // built at the end of the constructor.
    i bandwidthMeter = new i();
    a.a_2 videoTrackSelectionFactory = new a.a_2(bandwidthMeter);
    c trackSelector = new c(videoTrackSelectionFactory);

    eventLogger = new EventLogger(trackSelector);

    playerListener = new PlayerListener();
    internalPlayer = f.a(this.context, trackSelector, new c_2(), null);
    // The same listener object is registered through two callback interfaces, and eventLogger is
    // registered as well.
    internalPlayer.a(eventLogger);
    internalPlayer.a((p.a) playerListener);
    internalPlayer.b((u.b) playerListener);
    // This is the same call pause makes with false, so preparing alone does not begin playback;
    // start has to be called.
    internalPlayer.a(false);

    // Passed with eventLogger into every media source that buildMediaSource creates.
    mainHandler = new Handler(Looper.getMainLooper());
    userAgent = com.google.android.exoplayer2.util.u.a(this.context, "ExoMediaPlayer");
    mediaDataSourceFactory = new k(this.context, userAgent, bandwidthMeter);
  }

  @Override
  public void setDataSource(String path) throws IOException {
    // Percent-encoding before parsing keeps characters such as spaces or '#' part of the path
    // rather than starting a query or fragment.
    Uri uri = Uri.parse(Uri.encode(path));
    setDataSource(null, uri, null);
  }

  @Override
  public void setDataSource(Context context, Uri uri,
                            Map<String, String> headers) throws IOException {
    // Clearing both flags makes start and seekTo wait for a fresh prepare of the new source.
    mHasPrepared = false;
    mHasRenderer = false;

    super.setDataSource(context, uri, headers);

    mediaSource = buildMediaSource(uri, "");
    // The base class records this state value until PlayerListener overwrites it with the player's
    // state on the next change.
    setPlaybackState(9161);

    // 先暂时用下MediaMetadataRetriever读取一下信息
    MediaMetadataRetriever m = new MediaMetadataRetriever();
    String widthStr;
    String heightStr;
    String durationStr;
    try {
      // If this throws, the finally block still releases the retriever and the exception leaves
      // the old size and duration fields untouched.
      m.setDataSource(uri.getPath());
      widthStr = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
      heightStr = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
      durationStr = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
    } finally {
      m.release();
    }
    mVideoWidth = JavaTypesHelper.toInt(widthStr, 0);
    mVideoHeight = JavaTypesHelper.toInt(heightStr, 0);
    mDuration = JavaTypesHelper.toInt(durationStr, 0);
  }

  @Override
  public void setDataSource(List<VideoPlayData> playDataList) throws IOException {
    mHasPrepared = false;
    mHasRenderer = false;
    mDuration = 0;

    // One clipped source per clip, in list order; they are joined into one concatenated source
    // after the loop.
    l[] mediaSources = new l[playDataList.size()];
    int offset = 0;
    for (int i = 0; i < playDataList.size(); i++) {
      VideoPlayData playData = playDataList.get(i);
      // A new retriever per clip reads rotation, size and the file's real duration, and it is
      // released even when reading fails.
      MediaMetadataRetriever m = new MediaMetadataRetriever();
      String rotationStr;
      String widthStr;
      String heightStr;
      String durationStr;
      try {
        m.setDataSource(playData.videoPath);
        rotationStr = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        widthStr = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        heightStr = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        durationStr = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
      } finally {
        m.release();
      }
      int rotation = JavaTypesHelper.toInt(rotationStr, 0);
      int width = JavaTypesHelper.toInt(widthStr, 0);
      int height = JavaTypesHelper.toInt(heightStr, 0);
      int realDuration = JavaTypesHelper.toInt(durationStr, 0);

      // The results are written back into the caller's VideoPlayData objects, so the list passed
      // in is changed.
      playData.rotation = rotation;
      playData.width = width;
      playData.height = height;
      // The offset is where the clip starts on the global clock. Clips with start/end (1000, 4000)
      // and (0, 2000) get offsets 0 and 3000, and mDuration ends at 5000.
      playData.offset = offset;

      // Offset and total use the requested start and end, not the clamped values computed below.
      int duration = playData.end - playData.start;
      offset += duration;
      mDuration += duration;

      l mediaSource = buildMediaSource(Uri.parse(playData.videoPath), "");
      int startTime = playData.start, endTime = playData.end;
      // Clamping keeps the window inside the file: a negative start becomes 0 and an end past the
      // real duration is cut to it.
      if (startTime < 0) {
        startTime = 0;
      }
      if (endTime > realDuration) {
        endTime = realDuration;
      }
      // Bounds are scaled by 1000 in long arithmetic, so an end of 3,000,000 becomes 3,000,000,000
      // without int overflow.
      mediaSources[i] = new d(
          mediaSource, startTime * 1000L, endTime * 1000L);
      // Only the first clip's size is reported through getVideoWidth and getVideoHeight until a
      // size-change callback replaces it.
      if (i == 0) {
        mVideoWidth = width;
        mVideoHeight = height;
      }
    }
    mediaSource = new com.google.android.exoplayer2.source.f(mediaSources);
    setPlaybackState(9161);
    mPlayDataList = playDataList;
  }

  /**
   * Follows the video list variant, but each clip's real duration comes from the caller instead of
   * a retriever, and no size or rotation is read.
   */
  public void setAudioDataSource(List<AudioPlayData> playDataList) {
    mHasPrepared = false;
    mHasRenderer = false;
    mDuration = 0;

    l[] mediaSources = new l[playDataList.size()];
    int offset = 0;
    for (int i = 0; i < playDataList.size() && i < mediaSources.length; i++) {
      AudioPlayData playData = playDataList.get(i);
      int realDuration = playData.realDuration;

      // Offsets follow the same running sum as video clips: each clip starts where the previous
      // end minus start left off.
      playData.offset = offset;

      int duration = playData.end - playData.start;
      offset += duration;
      mDuration += duration;

      l mediaSource = buildMediaSource(Uri.parse(playData.audioPath), "");
      int startTime = playData.start, endTime = playData.end;
      if (startTime < 0) {
        startTime = 0;
      }
      if (endTime > realDuration) {
        endTime = realDuration;
      }
      mediaSources[i] = new d(
          mediaSource, startTime * 1000L, endTime * 1000L);
    }
    mediaSource = new com.google.android.exoplayer2.source.f(mediaSources);
    setPlaybackState(9161);
    mAudioPlayDataList = playDataList;
  }

  @Override
  public boolean hasPrepared() {
    return mHasPrepared;
  }

  @Override
  public boolean hasRenderer() {
    return mHasRenderer;
  }

  private l buildMediaSource(Uri uri, @SuppressWarnings("SameParameterValue") String overrideExtension) {
    // An empty override, which every caller passes, makes the type come from the URI itself.
    int type = TextUtils.isEmpty(overrideExtension)
        ? com.google.android.exoplayer2.util.u.b(uri)
        : com.google.android.exoplayer2.util.u.i("." + overrideExtension);
    switch (type) {
      // Types 0 and 1 give the manifest a fresh factory built without the bandwidth meter, and
      // give chunk loading one wrapped around the shared factory.
      case 0:
        return new com.google.android.exoplayer2.source.b.c(uri,
            new k(context, userAgent),
            new com.google.android.exoplayer2.source.b.f.a(mediaDataSourceFactory), mainHandler, this.eventLogger);
      case 1:
        // This branch builds its source from the smoothstreaming package.
        return new com.google.android.exoplayer2.source.smoothstreaming.d(uri,
            new k(context, userAgent),
            new com.google.android.exoplayer2.source.smoothstreaming.a.a_2(mediaDataSourceFactory),
            mainHandler, eventLogger);
      case 2:
        // This branch builds its source from the hls package.
        return new j(uri, mediaDataSourceFactory, mainHandler, eventLogger);
      case 3:
        return new com.google.android.exoplayer2.source.i(uri, mediaDataSourceFactory,
            new com.google.android.exoplayer2.extractor.c_2(), mainHandler, eventLogger);
      default: {
        // Any other type throws, and no setDataSource variant catches this.
        throw new IllegalStateException("Unsupported type: " + type);
      }
    }
  }

  @Override
  public void prepareAsync() {
    // Once prepared, repeated calls do nothing. The isPreparing flag stops the same source being
    // handed over twice while a prepare is still pending.
    if (mHasPrepared) {
      return;
    }
    if (mediaSource != null && playerListener != null && !playerListener.isPreparing) {
      internalPlayer.a(mediaSource);
      playerListener.isPreparing = true;
    }
  }

  @Override
  public void start() {
    // Before preparation completes, this is a no-op and no state change is reported.
    if (!mHasPrepared || internalPlayer == null) {
      return;
    }
    // In state 4 playback is restarted by seeking to 0 instead of making the play call; the state
    // listener gets 1 either way.
    if (internalPlayer.a() == 4) {
      seekTo(0);
      L.dd(TAG, "start()-$>seekTo(0)");
    } else {
      internalPlayer.a(true);
      L.dd(TAG, "start()-$>setPlayWhenReady(true)");
    }
    if (mOnPlayStateListener != null) {
      mOnPlayStateListener.onStateChange(this, 1);
    }
  }

  @Override
  public void pause() {
    if (!mHasPrepared) {
      return;
    }
    // The listener is told 2 even when no playback call could be made.
    if (internalPlayer != null) {
      internalPlayer.a(false);
    }
    if (mOnPlayStateListener != null) {
      mOnPlayStateListener.onStateChange(this, 2);
    }
    L.dd(TAG, "pause()-$>setPlayWhenReady(false)");
  }

  @Override
  public void seekTo(long timeMs) {
    if (!mHasPrepared || internalPlayer == null) {
      return;
    }

    // Map the global position onto a window of the concatenated timeline
    int currentWindowIndex;
    // Example with windows of 3000 and 2000: seekTo(4000) skips window 0 and lands at 1000 in
    // window 1. seekTo(6000) reaches the last window with 3000 left and clamps to 2000 there. An
    // empty timeline keeps the current window and the requested time.
    v timeline = internalPlayer.m();
    if (!timeline.a()) {
      currentWindowIndex = 0;
      int windowCount = timeline.b();
      while (true) {
        long windowDuration = timeline.a(currentWindowIndex, new v.b()).b();
        if (timeMs < windowDuration) {
          break;
        } else if (currentWindowIndex == windowCount - 1) {
          timeMs = windowDuration;
          break;
        } else {
          timeMs -= windowDuration;
          currentWindowIndex++;
        }
      }
    } else {
      currentWindowIndex = internalPlayer.g();
    }
    internalPlayer.a(currentWindowIndex, timeMs);
    if (playerListener != null) {
      // PlayerListener reports seek completion the next time the state reaches 3.
      playerListener.isSeekToing = true;
    }
    L.dd(TAG, "seekTo(" + timeMs + ")");
  }

  @Override
  public void seekToForce(long timeMs) {
    this.seekTo(timeMs);
  }

  @Override
  public void stop() {
    // Unlike reset, stop keeps mDuration and tells the play-state listener 2.
    mediaSource = null;
    mHasPrepared = false;
    mHasRenderer = false;
    if (playerListener != null) {
      playerListener.isPreparing = false;
    }
    if (mOnPlayStateListener != null) {
      mOnPlayStateListener.onStateChange(this, 2);
    }
    if (internalPlayer != null) {
      internalPlayer.d();
    }
  }

  @Override
  public void reset() {
    // Unlike stop, reset clears mDuration and sends no play-state notification.
    mediaSource = null;
    mHasPrepared = false;
    mHasRenderer = false;
    if (playerListener != null) {
      playerListener.isPreparing = false;
    }
    mDuration = 0;
    if (internalPlayer != null) {
      internalPlayer.d();
    }
  }

  @Override
  public void release() {
    // A null playerListener means release already ran, so a second call is a no-op.
    if (playerListener == null) {
      return;
    }
    mediaSource = null;
    mHasPrepared = false;
    mHasRenderer = false;
    if (playerListener != null) {
      playerListener.isPreparing = false;
    }
    mDuration = 0;
    internalPlayer.e();
    internalPlayer.b((p.a) playerListener);
    internalPlayer.b(eventLogger);
    eventLogger = null;
    playerListener = null;

    // Both listeners were removed from the internal player before this call.
    releaseListeners();
  }

  @Override
  public void setScreenOnWhilePlaying(boolean screenOn) {

  }

  @Override
  public void seekToEnd() {

  }

  @Override
  public void setVideo(SurfaceView surfaceView) {
    if (internalPlayer != null) {
      internalPlayer.a(surfaceView);
    }
  }

  @Override
  public void setVideo(TextureView textureView) {
    if (internalPlayer != null) {
      internalPlayer.a(textureView);
    }
  }

  @Override
  public void clearVideo() {
    if (internalPlayer != null) {
      internalPlayer.a((SurfaceView) null);
      internalPlayer.a((TextureView) null);
    }
  }

  @Override
  public void setVolume(float leftVolume, float rightVolume) {
    internalPlayer.a(leftVolume);
  }

  @Override
  public boolean isEnd() {
    // Counts as ended within 200 of the duration, but only in state 4: with duration 5000,
    // position 4850 in state 4 returns true.
    return getCurrentPosition() >= getDuration() - 200
        && getPlaybackState() == 4;
  }

  @Override
  public float getVolume() {
    return internalPlayer != null ? internalPlayer.f() : 0;
  }

// 预览暂时用不到
  @Override
  public boolean isValid() {
    return false;
  }

  @Override
  public void overMaxSize() {

  }

// 预览暂时用不到
  @Override
  public void setAudioStreamType(int streamtype) {

  }

// 预览暂时用不到
  @Override
  public void setOnOverMaxSizeListener(IMediaPlayer.OnOverMaxSizeListener listener) {

  }

  @Override
  public void setDisplay(SurfaceHolder holder) {
    if (internalPlayer != null) {
      internalPlayer.a(holder);
    }
  }

// 预览暂时用不到
  @Override
  public int getAudioSessionId() {
    return 0;
  }

  @Override
  public void setSurface(Surface surface) {
    if (internalPlayer != null) {
      internalPlayer.a(surface);
    }
  }

  @Override
  public void setLooping(boolean looping) {
    this.looping = looping;
  }

  @Override
  public boolean isLooping() {
    return looping;
  }

  @Override
  public boolean setPlaybackSpeed(float speed) {
    if (internalPlayer != null) {
      // The speed goes in as the first argument with 1.0 as the second, and the method reports
      // true whether or not a player exists.
      internalPlayer.a(new o(speed, 1.0F));
    }
    return true;
  }

  @Override
  public float getPlaybackSpeed() {
    return internalPlayer != null ? internalPlayer.c().b : 1;
  }

  @Override
  public long getCurrentPosition() {
    if (internalPlayer == null) {
      return 0;
    }
    // Example: windows of 3000 and 2000, current window 1 at 500 gives 3500. The loop visits every
    // window but adds only those before the current one.
    v timeline = internalPlayer.m();
    int windowIndex = internalPlayer.g();
    long posMs = internalPlayer.i();

    // Add the durations of all windows before the current one
    v.b window = new v.b();
    if (timeline != null) {
      for (int i = 0; i < timeline.b(); i++) {
        long duration = timeline.a(i, window).b();
        if (i < windowIndex) {
          posMs += duration;
        }
      }
    }
    return posMs;
  }

  @Override
  public long getDuration() {
    // Before preparation the value comes from the metadata or clip sums stored by setDataSource.
    if (!mHasPrepared || internalPlayer == null) {
      return mDuration;
    }
    long durationMs = 0;
    v timeline = internalPlayer.m();

    int windowIndex = internalPlayer.g();
    long posMs = internalPlayer.i();

    v.b window = new v.b();
    if (timeline != null) {
      for (int i = 0; i < timeline.b(); i++) {
        long duration = timeline.a(i, window).b();
        durationMs += duration;
      }
    }
    // A timeline that sums to 0 falls back to the stored duration as well.
    if (durationMs == 0) {
      durationMs = mDuration;
    }
    return durationMs;
  }

  @Override
  public int getVideoWidth() {
    return mVideoWidth;
  }

  @Override
  public int getVideoHeight() {
    return mVideoHeight;
  }

  @Override
  public void setOnErrorListener(final IPlayer.OnErrorListener listener) {
    // Each adapter wraps an IPlayer listener and passes this outer instance instead of the
    // internal player. A null listener makes onError return false.
    setOnErrorListener(new IMediaExoFeature.OnErrorListener() {
      @Override
      public boolean onError(IMediaPlayer mp, int framework_err, int impl_err, Exception e) {
        if (listener == null) {
          return false;
        }
        return listener.onError(QMExoMediaPlayer.this, framework_err, impl_err, e);
      }
    });
  }

  @Override
  public void setOnPlayerPreparedListener(final IPlayer.OnPlayerPreparedListener listener) {
    setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {

      @Override
      public void onPrepared(IMediaPlayer mp) {
        if (listener == null) {
          return;
        }
        listener.onPrepared(QMExoMediaPlayer.this);
      }
    });
  }

  @Override
  public void setOnPlayerVideoSizeChangedListener(final IPlayer.OnPlayerVideoSizeChangedListener listener) {
    setOnVideoSizeChangedListener(new IMediaExoFeature.OnVideoSizeChangedListener() {

      @Override
      public void onVideoSizeChanged(IMediaExoFeature mp, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        if (listener == null) {
          return;
        }
        listener.onVideoSizeChanged(width, height);
      }
    });
  }

  @Override
  public void setOnPlayerCompletionListener(final IPlayer.OnPlayerCompletionListener listener) {
    setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {

      @Override
      public void onCompletion(IMediaPlayer mp) {
        if (listener == null) {
          return;
        }
        listener.onCompletion(QMExoMediaPlayer.this);
      }
    });
  }

  @Override
  public void setOnPlayerPlayStateListener(OnPlayerPlayStateListener listener) {
    this.mOnPlayStateListener = listener;
  }

  @Override
  public void setOnPlayerInfoListener(final IPlayer.OnPlayerInfoListener listener) {
    setOnInfoListener(new IMediaPlayer.OnInfoListener() {

      @Override
      public boolean onInfo(IMediaPlayer mp, int arg1, int arg2) {
        if (listener == null) {
          return false;
        }
        listener.onInfo(QMExoMediaPlayer.this, arg1, arg2);
        // Returns false whether or not a listener is set.
        return false;
      }
    });
  }

  /*
   * 获取当前播放器的playbackstate
   */
  @Override
  public int getPlaybackState() {
    return internalPlayer.a();
  }

  @Override
  public boolean isPlayable() {
    // States 1 and 2 count as not playable; every other state, 4 included, counts as playable.
    switch (internalPlayer.a()) {
      case 1:
      case 2:
        return false;
      default:
        return true;
    }
  }

  public boolean getPlayWhenReady() {
    return internalPlayer.b();
  }

  @Override
  public boolean isPlaying() {
    // Playing means playable, not in state 4, and the player's b() flag is set.
    return isPlayable() && (internalPlayer != null && internalPlayer.a() !=
        4 && internalPlayer.b());
  }

  /**
   * Its flags carry requests across callbacks: prepare and seek wait for state 3, buffering waits
   * for state 3 or 4, and isCompletion stops state 4 from being handled twice.
   */
  private class PlayerListener implements e.a, u.b {

    private boolean isPreparing = false;
    private boolean isSeekToing = false;
    private boolean isBuffering = false;
    private boolean isCompletion = false;


    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
      mVideoWidth = width;
      mVideoHeight = height;
      notifyOnVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
    }

    @Override
    public void onRenderedFirstFrame() {
      mHasRenderer = true;
      notifyOnInfo(3, 0);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
      setPlaybackState(playbackState);
      // End of buffering is resolved before the prepared and seek-complete checks, so info 702 is
      // sent ahead of those callbacks in the same state change.
      if (isBuffering && (playbackState == 3 || playbackState == 4)) {
        isBuffering = false;
        notifyOnInfo(702, internalPlayer.k());
      }
      if (isPreparing && playbackState == 3) {
        isPreparing = false;
        mHasPrepared = true;
        notifyOnPrepared();
      }
      if (isSeekToing && playbackState == 3) {
        isSeekToing = false;
        notifyOnSeekComplete();
      }
      switch (playbackState) {
        // Entering state 2 sends info 701 and arms the matching 702 above.
        case 2:
          // TODO 这里的percent怎么获取？
          notifyOnInfo(701, internalPlayer.k());
          isBuffering = true;
          break;
        case 3:
          // Reaching state 3 again re-arms completion handling for the next time playback ends.
          isCompletion = false;
          break;
        case 4:
          if (!isCompletion) {
            isCompletion = true;
            // When looping, seekTo(0) replaces the completion callback and the play state is not
            // changed, so playback restarts and onLoop fires.
            if (isLooping()) {
              seekTo(0);
              if (mOnLoopListener != null) {
                mOnLoopListener.onLoop();
              }
            } else {
              if (mOnPlayStateListener != null) {
                mOnPlayStateListener.onStateChange(QMExoMediaPlayer.this, 2);
              }
              notifyOnCompletion();
            }
          }
          break;
        case 1:
        default:
      }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
      // Every player error is reported with both error codes set to 1.
      notifyOnError(1, 1, error);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlaybackParametersChanged(o playbackParameters) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    public void onRepeatModeChanged(int repeatMode) {

    }

    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onTimelineChanged(v timeline, Object manifest) {

    }

    @Override
    public void onTracksChanged(com.google.android.exoplayer2.source.u trackGroups, g trackSelections) {

    }

    @Override
    public void onSeekProcessed() {

    }
  }

  @Override
  public VideoPlayData getCurrentPlayData() {
    VideoPlayData videoPlayData = null;
    // Returns null when no video list was set or no clip covers the position; the audio list is
    // never searched.
    if (ListUtils.isEmpty(mPlayDataList)) {
      return videoPlayData;
    }
    long position = getCurrentPosition();
    for (VideoPlayData vpd : mPlayDataList) {
      if (vpd != null && vpd.offset <= position) {
        // Both bounds are inclusive, so with offsets 0 and 3000 and durations 3000 and 2000,
        // position 3000 matches the first clip because list order decides ties.
        if (vpd.offset + vpd.end - vpd.start >= position) {
          videoPlayData = vpd;
          break;
        }
      }
    }
    return videoPlayData;
  }

  public void setOnLoopListener(OnLoopListener listener) {
    mOnLoopListener = listener;
  }

  /**
   * Called only from PlayerListener, when looping is on and playback reaches state 4.
   */
  public interface OnLoopListener {
    void onLoop();
  }
}
