/*
 * Uploads a local file to the server in 1 MiB parts, each with its own MD5 and Base64 content,
 * plus the whole-file MD5 and the part count. upload computes the part count, calls onStart, then
 * reads and sends the parts one after another on a pool thread. sendPart posts a part
 * asynchronously and blocks until its reply arrives, so parts go out strictly in order. The
 * accepted-part counter and the start flag are shared across parts and replies.
 */
package com.baidu.huipai.publish;

import android.util.Base64;

import com.baidu.huipai.bean.UploadVideoResponse;
import com.baidu.huipai.util.FileUtils;
import com.baidu.huipai.util.Md5Utils;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.api.http.RequestCallback;
import com.baidu.ugc.api.http.RequestResult;
import com.google.gson.Gson;

import common.utils.ThreadPool;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class UploadVideo {

	/**
	 * Counts parts the server accepted; it drives the progress percentage and detects the last
	 * part.
	 */
	private int process;
	private Gson gson = new Gson();

	/**
	 * Cleared by the first failed part; each later part then reports onFailed instead of being
	 * sent.
	 */
	private boolean start = true;


	public void upload(final String name, final String path, final TaskCallback callback) {

		// The whole-file MD5 is sent with every part, so the server can tie the parts to one file.
		final String md5 = Md5Utils.getFileMD5s(new File(path));
		final double fileLength = FileUtils.getFileLength(path);
		// A 2.5 MiB file gives 3 parts. An empty file gives 0, so no part is sent and onFailed
		// is called.
		final int maxProcess = (int) Math.ceil(fileLength / (1024 * 1024));
		

		callback.onStart();
		if (maxProcess == 0) {
			callback.onFailed(null);
			return;
		}

		ThreadPool.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < maxProcess; i++) {
					byte[] bytes; 
					int offset = i * (1024 * 1024);
					int readLength = 1024 * 1024;
					// A file under 1 MiB is one part read whole from offset 0. For a 2.5 MiB file,
					// part i=2 reads the remaining 0.5 MiB at offset 2 MiB, while an exact 2 MiB
					// file gets two full parts.
					if (1024 * 1024 > fileLength) {
						readLength = (int) fileLength;
						offset = 0;
					} else if ((i + 1) * (1024 * 1024) > fileLength) {
						readLength = (int) (fileLength % (1024 * 1024));
					}
					bytes = FileUtils.getFileSubBytes(path, offset, readLength);
					String partMd5 = Md5Utils.getFileMD5s(bytes);
					
					if (start == true) {
						sendPart(name, maxProcess, i, bytes, partMd5, md5, callback);
					} else {
						callback.onFailed(null);
					}

				}
			}

			
		});
		

	}

	private void sendPart(String name, int maxProcess, int process, byte[] bytes, String partMd5, String md5, final TaskCallback callback) {
		Map<String, String> m = new HashMap<>();
		m.put("fileMd5", md5);
		m.put("videoName", name);
		String content = Base64.encodeToString(bytes, Base64.DEFAULT);
		// Part numbers sent to the server start at 1.
		m.put("partNo", "" + (process+1));
		m.put("partMd5", partMd5);
		m.put("partSize", "" + bytes.length);
		m.put("format", "mp4");
		m.put("maxPartNo", "" + maxProcess);
		m.put("transcodeType", "1");
		m.put("source", "31");
		m.put("base64Content",content);


		// The sender holds the lock while posting; the reply handler cannot run its body until
		// await releases the lock, so the signal is not lost, and answered guards against spurious
		// wakeups.
		final ReentrantLock lock = new ReentrantLock();
		final Condition condition = lock.newCondition();
		final boolean[] answered = {false};
		try {
			lock.lock();
			UgcSdk.getInstance().getIPoxy().getHttpRequester().postAsyncRequest("VideoUploadAPI/addVideoMutiPart", m, new RequestCallback() {
				@Override
				public void onRequest(RequestResult response) {
					try {
						
						lock.lock();
						UploadVideoResponse uploadVideoResponse = gson.fromJson(response.result, UploadVideoResponse.class);
						// a part with no reply, or one the server refused, fails the upload
						if (uploadVideoResponse == null || uploadVideoResponse.getHeader() == null || uploadVideoResponse.getHeader().getStatus() != 0) {
							throw new IllegalStateException("part " + (process + 1) + " not uploaded: " + response.result);
						}
						UploadVideo.this.process++;

						// With 2 of 3 parts accepted this reports 66.
						callback.onProgress((int) ((((double)UploadVideo.this.process / maxProcess)) * 100));
						if (maxProcess == UploadVideo.this.process) {
							callback.onSuccess(uploadVideoResponse);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						start = false;
						callback.onFailed(e);
					} finally {
						// Runs on both success and failure, so the waiting sender always resumes.
						answered[0] = true;
						condition.signal();
						lock.unlock();
					}
				}
			});
			// Block until the asynchronous request for this part has answered
			try {
				while (!answered[0]) {
					condition.await();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			lock.unlock();
		}

	}

   
   
	/**
	 * Copies count bytes starting at begin into a new array; throws if that range falls outside
	 * src.
	 */
	private byte[] subBytes(byte[] src, int begin, int count) {
		byte[] bs = new byte[count];
		System.arraycopy(src, begin, bs, 0, count);
		return bs;
	}



	/**
	 * onStart fires once, before any part is read; onProgress fires after each accepted part, and
	 * onSuccess after the last. onFailed can fire for an empty file, for a refused part, and again
	 * for each part after it.
	 */
	public interface TaskCallback {
		 void onProgress(int progress);
		 void onSuccess(UploadVideoResponse response);
		 void onFailed(Throwable err);
		 void onStart();
	   }
}
