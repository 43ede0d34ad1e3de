/*
 * Uploads one local file as a task on the shared upload framework, with progress shown through the
 * base class's progress methods. run calls the base uploadFile and finishes by setting status 4
 * with a success notification or status 5 with a failure notification. innerUpload makes one
 * session upload and retries once with different arguments if the first one fails.
 * isSameSourceVideo computes the file MD5 that handleCompress later stores in the process cache,
 * so it must run first. stop flags user cancellation and shuts down the session's workers.
 */
package com.baidu.ugc.editvideo.editsubtitle.textvideo;

import android.text.TextUtils;
import android.util.Pair;

import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.log.PageInfo;
import com.baidu.ugc.publish.upload.FileUploadSession;
import com.baidu.ugc.publish.upload.ProcessCacheManager;
import com.baidu.ugc.publish.upload.UploadFileTask;
import com.baidu.ugc.utils.BdLog;
import com.baidu.ugc.utils.Md5Utils;
import com.baidu.ugc.utils.NetUtils;
import com.baidubce.services.bos.model.ObjectMetadata;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadAudioFragmentTask extends UploadFileTask {
	private static final String CONTENT_TYPE = "video/mp4";
	private static final String PREVIEW_MODE = "preview";
	private FileUploadSession mFileUploadSession;
	private String mCurrentVideoMd5;

	public UploadAudioFragmentTask(PageInfo uploadPageInfo, String uploadVideoPath) {
		super(uploadPageInfo);
		// The same path is used as both the original and the compressed name, so run uploads the
		// given file unchanged.
		setFileName(uploadVideoPath);
		setCompressFileName(uploadVideoPath);
		ObjectMetadata objectMetadata = new ObjectMetadata();
		objectMetadata.setContentType(CONTENT_TYPE);
		setObjectMetadata(objectMetadata);

	}

	/**
	 * No compression is done; the file is only recorded with mCurrentVideoMd5, which stays null
	 * unless isSameSourceVideo ran first.
	 */
	@Override
	public boolean handleCompress() {
		ProcessCacheManager.getInstance().uploadCacheBean.updateNewVideo(getFileName(), mCurrentVideoMd5);
		return true;
	}

	/**
	 * Returns false for an empty path or an unreadable MD5, and true only when the MD5 equals the
	 * cached one.
	 */
	public boolean isSameSourceVideo(String videoPath){
		if(TextUtils.isEmpty(videoPath)) return false;
		mCurrentVideoMd5 = Md5Utils.getFileMD5(videoPath);
		//视频的md5 相同才认为是同一个视频，否则需要重新上传
		return !TextUtils.isEmpty(mCurrentVideoMd5)
			&& mCurrentVideoMd5.equals(ProcessCacheManager.getInstance().uploadCacheBean.videoPathMd5);
	}

	@Override
	protected boolean innerUpload(File uploadFile) {
		mFileUploadSession = new FileUploadSession(this, mBosClient, new FileUploadSession.MultipartUploadProgressListener () {
			@Override
			public void notifyPercent(int percent) {
				// Session percentages drive the base progress display.
				playProgressByPercent(percent);
			}
		});
		boolean result = false;
		if(mFileUploadSession != null){
			result = mFileUploadSession.upload(uploadFile, mBucketName, mBosKey, mPageInfo, 1, false);
		}
		// As the existing note says, a failed first upload falls back to a normal upload with the
		// second argument set.
		if(!result){ //上传失败，继续普通上传
			result = mFileUploadSession.upload(uploadFile, mBucketName, mBosKey, mPageInfo, 2, true);
		}
		return result;
	}

	@Override
	public void run() {
		// Status 2 marks the upload as running; it ends as 4 on success or 5 on failure.
		setStatus(2);
		if (mPageInfo == null) {
			mPageInfo = new PageInfo();
		}
		try {
			if (uploadFile(getCompressFileName())) {
				uploadVideoSuccess();
				return;
			} else {
				BdLog.e("upload failed");
			}
		} catch (Exception e) {
			if(UgcSdk.DEBUG) e.printStackTrace();

			List<Pair<String, String>> entries = new LinkedList<Pair<String, String>>();
			String uploadType = getLogUploadVideoType();
			entries.add(new Pair<String, String>("type", uploadType));
			if (isCanceledByUser) {//用户点击取消
				uploadVideoFail();
				return;
			}
			if (!TextUtils.isEmpty(e.getMessage())) {
				if (e.getMessage().contains("Delay interrupted")) {
					uploadVideoFail();
					return;
				}
			}
		}
		uploadVideoFail();
	}

	/**
	 * The wait on latch lets the progress display reach full before status 4 is set; an
	 * interruption is ignored and success is still reported.
	 */
	private void uploadVideoSuccess(){
		finishPlayProgress();
		try {
			//等待进度表达最后一格进满
			latch.await();
		} catch (InterruptedException e) {
		}
		mStatus = 4;
		notifySuccessOrFailed(true);
	}

	private void uploadVideoFail(){
		stopPlayProgress();
		mStatus = 5;
		notifySuccessOrFailed(false);
	}

	/**
	 * Builds a fixed prefix, the local IP, the file extension and the file MD5, joined by
	 * underscores.
	 */
	private String getVodTitle() {
		StringBuilder sb = new StringBuilder();
		sb.append("haokancreator_");
		sb.append(NetUtils.getLocalIpAddress());
		sb.append("_");

		String suffix = "mp4";
		try {
			// "/a/b.m4a" gives "m4a"; a name without a dot gives the whole name back, and only an
			// exception keeps the "mp4" default.
			suffix = getCompressFileName().substring(getCompressFileName().lastIndexOf('.') + 1);
		} catch (Exception e) {
		}
		sb.append(suffix);
		sb.append("_");
		sb.append(Md5Utils.getFileMD5(getCompressFileName()));
		return sb.toString();
	}

	private String getVodDescription() {
		// A JSONException is only printed, so the fields added before it are still returned.
		JSONObject json = new JSONObject();
		try {
			json.put("timestamp", "" + System.currentTimeMillis());
			json.put("source_from", "" + mUploadVideoType);
			//需要主端实现 getUserUK 接口
			json.put("author_id", UgcSdk.getInstance().getUgcSdkCallback().getUserUK());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json.toString();
	}

	/**
	 * @description 停止上传操作
	 */
	@Override
	public void stop() {
		super.stop();
		isCanceledByUser = true;
		if (mFileUploadSession != null) {
			mFileUploadSession.releaseUploadListener();
			//防止子任务阻塞时无法取消
			mFileUploadSession.singlePoolShutDownNow();
		}
		stopPlayProgress();
	}

	private void getMediaErrorReport(String errmsg) {
		if (mPageInfo == null) {
			mPageInfo = new PageInfo();
		}
		List<Pair<String, String>> entries = new LinkedList<Pair<String, String>>();
		String uploadType = getLogUploadVideoType();
		entries.add(new Pair<String, String>("type", uploadType));
		String ak = "";
		String sk = "";
		String token = "";
		if (mSTSInfo != null) {
			ak = mSTSInfo.ak;
			sk = mSTSInfo.sk;
			token = mSTSInfo.token;
		}
		String errorMsg = "获取视频 mediaId 失败, "
				+ " url:" + getUrl() + " , 错误描述" + errmsg
				+ " , bosKey:" + getBosKey() + " , bucketName:" + getBucketName()
				+ " , ak:" + ak + " , sk:" + sk + " , tokenLog" + token;
	}

}
