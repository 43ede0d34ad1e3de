/*
 * Extracts subtitles from a video by pulling its audio track into an mp3 next to the video,
 * sending that audio to a caption service and turning the returned JSON into SubTitleUnit items.
 * startExtractFromVideo does the file work on a thread pool and then returns to a SafeHandler
 * thread for extractTextFromAudio. The service response is stored in one reused
 * SubtitleRequestRunnable, which runs on mHandler after mPoolStepTime and parses the result. The
 * mIsCancel flag is shared by every stage: once set, late responses and errors are dropped, and
 * cancel and release also remove the pending runnable.
 */
package com.baidu.ugc.editvideo.editsubtitle.textvideo;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Base64;

import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.api.http.RequestCallback;
import com.baidu.ugc.api.http.RequestResult;
import com.baidu.ugc.bean.SubtitleBean;
import com.baidu.ugc.editvideo.subtitle.SubTitleUnit;
import com.baidu.ugc.encoder.audio.MediaUtils;
import com.baidu.ugc.publish.upload.UploadManager;
import com.baidu.ugc.utils.BdFileHelper;
import com.baidu.ugc.utils.BdLog;
import com.baidu.ugc.utils.FileUtils;
import com.baidu.ugc.utils.Md5;
import com.baidu.ugc.utils.Md5Utils;
import com.baidu.ugc.utils.SafeHandler;
import com.baidu.ugc.utils.VideoUtils;
import com.google.gson.Gson;

import common.utils.ThreadPool;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubtitleExtractManager {
	public static final int MAX_POOL_TIME = 30000;  //轮询时间长度30s
	public static final int POOL_STEP_TIME = 2000;  //轮询时间间隔2s
	public static final int UPLOAD_AUDIO_BY_BASE64 = 0;
	public static final int UPLOAD_AUDIO_BY_VOD = 1;

	private SubtitleExtractCallBack mSubtitleExtractCallBack;
	private int mPoolTime;
	private boolean mIsCancel;
	private int mMaxTextNum = 8; //最大8个字符
	private Context mContext;
	private SubtitleRequestRunnable subtitleRequestRunnable;
	private Handler mHandler;
	private String mOriginPath;
	private boolean mIsNeedEng;   //是否需要提取英文
	private int mAudioUploadType;
	/**
	 * These start at the 30s and 2s defaults and change only in syncTimeConfig; mPoolStepTime is
	 * the delay before a received result is parsed.
	 */
	private int mMaxPoolTime = MAX_POOL_TIME;
	private int mPoolStepTime = POOL_STEP_TIME;
	// 用于动态修改轮询的时间
	private float mMaxPoolTimePercent = -1;  //最大轮询时间为视频时长的百分之多少
	private int mPoolMaxTimes = -1;  //最大轮询次数


	public interface SubtitleExtractCallBack{
		void onSuccess(List<SubTitleUnit> subTitleList, String originPath);
		void onCancel();
		void onFail(String errorMsg, String originPath);
		void onProgress(int progress);
	}
	public SubtitleExtractManager(SubtitleExtractCallBack subtitleExtractCallBack, Context context){
		mSubtitleExtractCallBack = subtitleExtractCallBack;
		mContext = context;
		mAudioUploadType = UPLOAD_AUDIO_BY_VOD;
		// The no-argument Handler binds to the Looper of the constructing thread, so the manager
		// must be built on a Looper thread such as the main thread.
		mHandler = new Handler();
		// A single instance is reused so removeCallbacks can find the pending post; each response
		// overwrites its result.
		subtitleRequestRunnable = new SubtitleRequestRunnable("");
		mIsNeedEng = true;
	}

	/**
	 * The flag is set first so in-flight callbacks and onError become no-ops, then any pending
	 * delivery is removed before onCancel is reported.
	 */
	public void cancel(){
		mIsCancel = true;
		mHandler.removeCallbacks(subtitleRequestRunnable);
		if(mSubtitleExtractCallBack != null) mSubtitleExtractCallBack.onCancel();
	}
	/**
	 * Does the same as cancel but reports nothing, and also releases the shared UploadManager
	 * instance.
	 */
	public void release(){
		mIsCancel = true;
		mHandler.removeCallbacks(subtitleRequestRunnable);
		UploadManager.getInstance().release();
	}
	public void startExtractFromVideo(final String videopath){
		mIsCancel = false;
		mOriginPath = videopath;
		if(!BdFileHelper.checkFile(videopath)){
			onError("startExtractFromVideo-videopath-notexit:"+videopath);
			return;
		}
		ThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// For example, /x/clip.mp4 becomes /x/clip.mp3; if extraction fails, the file
				// check in extractTextFromAudio reports the error.
				final String audioPath = BdFileHelper.removeExtention(videopath)+".mp3";
				VideoUtils.getAudioFromVideo(videopath, audioPath);
				final MediaUtils.AudioFormatData audioFormatData = MediaUtils.getAudioFormat(audioPath);
				final long videoDuration = VideoUtils.getVideoDuration(videopath);
				// Timing is adjusted here in the background, after the video duration is known and
				// before any request is sent.
				syncTimeConfig(videoDuration);
				SafeHandler.getInst().post(new Runnable() {
					@Override
					public void run() {
						extractTextFromAudio(audioPath, audioFormatData);
					}
				});
			}
		});
	}

	private void extractTextFromAudio(final String audioPath, MediaUtils.AudioFormatData audioFormatData){
		if(mIsCancel) return;
		if(!BdFileHelper.checkFile(audioPath)){
			onError("ExtractTextFromAudio-audioPath-notexit:"+audioPath);
			return;
		}

		if(mAudioUploadType == UPLOAD_AUDIO_BY_BASE64){
			ThreadPool.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					File  file =new File(audioPath);
					try {
						FileInputStream inputFile = new FileInputStream(file);
						byte[] buffer = new byte[(int)file.length()];
						inputFile.read(buffer);
						inputFile.close();

						String base64str = Base64.encodeToString(buffer, Base64.DEFAULT);
						String md5str = Md5.toMd5(Uri.encode(base64str));

						SafeHandler.getInst().post(new Runnable() {
							@Override
							public void run() {

							}
						});
					} catch (Exception e) {
						e.printStackTrace();

					}
				}
			});
			BdLog.e("UploadAudioTask", "ExtractTextFromAudio-base64:"+audioPath);
		}else if(mAudioUploadType == UPLOAD_AUDIO_BY_VOD){
			// The whole mp3 is loaded into memory and sent as base64 together with its MD5, along
			// with fixed request options.
			final HashMap<String, String> param = new HashMap<>();
			String md5 = Md5Utils.getFileMD5s(new File(audioPath));
			String base64data = Base64.encodeToString(FileUtils.loadDataFromFile(audioPath), Base64.DEFAULT);
			param.put("serviceType", "1");
			param.put("fileBase64", base64data);
			param.put("fileMd5", md5);
			param.put("switchTrans", "0");
			param.put("maxSentenceLen", "6");
			param.put("format", "mp3");

			UgcSdk.getInstance().getIPoxy().getHttpRequester().postAsyncRequest("CaptionService/autoCaption", param, new RequestCallback() {
				@Override
				public void onRequest(RequestResult result) {
					// A response that arrives after cancel or release is dropped.
					if(mIsCancel) return;
					subtitleRequestRunnable.setResult(result.result);
					// Removing the pending post before posting again leaves at most one delivery
					// queued if responses overlap.
					mHandler.removeCallbacks(subtitleRequestRunnable);
					mHandler.postDelayed(subtitleRequestRunnable, mPoolStepTime);

				}
			});
		}
	}

	private void subtitleResult(String resultString) {
		List<SubTitleUnit> list = new ArrayList<>();

		try {
			SubtitleBean subtitleBean = new Gson().fromJson(resultString, SubtitleBean.class);

			List<SubtitleBean.BodyBean.DataBean.CaptionsBean> subList = new ArrayList<>();
			// Only the captions of the first data entry are used; if any part of the chain is
			// missing, the list stays empty and onSuccess gets an empty list.
			if (subtitleBean != null
					&& subtitleBean.getBody() != null
					&& subtitleBean.getBody().getData() != null
					&& !subtitleBean.getBody().getData().isEmpty()
					&& subtitleBean.getBody().getData().get(0) != null
					&& subtitleBean.getBody().getData().get(0).getCaptions() != null) {
				subList.addAll(subtitleBean.getBody().getData().get(0).getCaptions());
			}

			for (int i = 0; i < subList.size(); i++) {
				SubtitleBean.BodyBean.DataBean.CaptionsBean captionBean = subList.get(i);
				SubTitleUnit subtitleUnit = new SubTitleUnit();
				subtitleUnit.line = captionBean.getText();
				subtitleUnit.startTime = captionBean.getStart();
				subtitleUnit.endTime = captionBean.getEnd();
				list.add(subtitleUnit);
			}
		} catch (Exception e){
			e.printStackTrace();
			onError("ExtractTextFromAudio-pollRequestResult-fail:net-error-5:"+resultString);
			return;
		}

		mSubtitleExtractCallBack.onSuccess(list, mOriginPath);
	}

	/**
	 * Prefixes the message, and skips it when no callback is set or extraction was cancelled.
	 */
	private void onError(String error){
		if(mSubtitleExtractCallBack != null && !mIsCancel)
			mSubtitleExtractCallBack.onFail("ExtractTextFromAudio-requestapi-fail:" + error, mOriginPath);
	}

	public void setMaxTextNum(int maxTextCount){
		mMaxTextNum = maxTextCount;
	}
	public void setNeedEng(boolean needEng){
		mIsNeedEng = needEng;
	}

	public class SubtitleRequestRunnable implements Runnable{
		private String result;
		public SubtitleRequestRunnable(String result){
			this.result = result;
		}
		public void setResult(String result){
			this.result = result;
		}
		@Override
		public void run() {
			subtitleResult(result);
		}
	}
	private void setPoolStepTime(int mPoolStepTime) {
		this.mPoolStepTime = mPoolStepTime;
	}
	private void setMaxPoolTime(int mMaxPoolTime) {
		this.mMaxPoolTime = mMaxPoolTime;
	}

	/**
	 * @param videoDuration 视频时长
	 * 同步更新时间配置（单位：毫秒）：
	 * 1、如果轮询的时间设置为视频时长的百分比的话，maxPoolTime = videoDuration * mMaxPoolTimePercent
	 * 2、如果输入轮询的最大次数：poolStepTime = maxPoolTime / mPoolMaxTimes
	 */
	private void syncTimeConfig(long videoDuration) {
		if (mMaxPoolTimePercent > 0) {
			setMaxPoolTime((int) (videoDuration * mMaxPoolTimePercent));
		}
		// 轮询次数有可能导致 如果视频太长按每个2000毫秒去计算的话，可能最终轮询的时间总和会超过最大时间 maxPoolTime
		if (mPoolMaxTimes > 0) {
			// With a 40000 ms video, a percent of 0.5 and 5 times, mMaxPoolTime is 20000 and the
			// step is 4000. With 20 times the step would be 1000, so the code below raises
			// mMaxPoolTime to 40000 and the step to 2000.
			int poolStepTime = mMaxPoolTime / mPoolMaxTimes;
			// 引入2000兜底，因为要保证，除轮询次数之外，其他超时保证轮询时间控制在 maxPoolTime，这里做兜底操作
			if (poolStepTime < POOL_STEP_TIME) {
				setMaxPoolTime(POOL_STEP_TIME * mPoolMaxTimes);
				poolStepTime = POOL_STEP_TIME;
			}
			setPoolStepTime(poolStepTime);
		}
	}

	public void setMaxPoolTimePercent(float mMaxPoolTimePercent) {
		this.mMaxPoolTimePercent = mMaxPoolTimePercent;
	}

	public void setPoolMaxTimes(int mPoolMaxTimes) {
		this.mPoolMaxTimes = mPoolMaxTimes;
	}
}
