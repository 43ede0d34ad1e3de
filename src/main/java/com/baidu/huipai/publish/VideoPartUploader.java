/*
 * Uploads a local video file in 1 MB (1048576-byte) parts, each sent base64-encoded with its own
 * MD5 and the whole file's MD5. uploadVideo works out the part count, then on a pool thread reads
 * each part and passes it to uploadPart. uploadPart posts the request asynchronously and blocks
 * that thread on a lock condition until the reply callback signals, so parts go strictly one after
 * another. The fields uploadedParts and success are shared between the loop and the reply
 * callbacks and are never reset, so a second upload on the same instance starts from the state the
 * first one left.
 */
package com.baidu.huipai.publish;

import android.util.Base64;

import com.baidu.huipai.bean.UploadVideoResponse;
import com.baidu.huipai.file.FileUtils2;
import com.baidu.huipai.file.Md5Utils2;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.api.http.RequestCallback;
import com.baidu.ugc.api.http.RequestResult;
import com.google.gson.Gson;

import common.utils.ThreadPool;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class VideoPartUploader {
    private int uploadedParts;
    private Gson gson = new Gson();
    private boolean success = true;

    public interface UploadCallback {
        void onStart();

        void onProgress(int progress);

        void onSuccess(UploadVideoResponse response);

        void onError(Throwable throwable);
    }

    public void uploadVideo(final String fileName, final String filePath, final UploadCallback callback) {
        final String fileMd5 = Md5Utils2.md5OfFile(new File(filePath));

        final double fileLength = FileUtils2.getFileLength(filePath);
        // Rounds up so a partial tail still gets a part: for example, 2621440 bytes is 2.5 MB and
        // gives 3 parts, while an empty file gives 0.
        final int partCount = (int) Math.ceil(fileLength / 1048576.0);
        callback.onStart();
        // A zero-length file reports onStart and then onError with no exception, and nothing is
        // sent.
        if (partCount == 0) {
            callback.onError(null);
            return;
        }
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // the file is sent in 1 MB parts, one request after the other
                for (int i = 0; i < partCount; i++) {
                    int part = 1048576;
                    int position = part * i;
                    // A file smaller than one part is sent whole, as a single part read from
                    // offset 0.
                    if (part > fileLength) {
                        part = (int) fileLength;
                        position = 0;
                    } else if ((i + 1) * part > fileLength) {
                        part = (int) (fileLength % 1048576.0);
                    }
                    byte[] bytes = FileUtils2.readFileBytes(filePath, position, part);
                    String md5 = Md5Utils2.md5OfBytes(bytes);
                    // Once a part has failed, no further parts are sent, but onError(null) is
                    // called again for every remaining part.
                    if (success) {
                        uploadPart(fileName, partCount, i, bytes, md5, fileMd5, callback);
                    } else {
                        callback.onError(null);
                    }
                }
            }
        });
    }

    private void uploadPart(String fileName, final int maxPartNo, int partIndex, byte[] bytes, String partMd5, String fileMd5, final UploadCallback callback) {
        final HashMap params = new HashMap<>();
        params.put("fileMd5", fileMd5);
        params.put("videoName", fileName);
        String parsedToString = Base64.encodeToString(bytes, Base64.DEFAULT);
        // Evaluated left to right, so the int sum comes first and partIndex 0 becomes the 1-based
        // string "1".
        params.put("partNo", partIndex + 1 + "");
        params.put("partMd5", partMd5);
        params.put("partSize", bytes.length + "");
        params.put("format", "mp4");
        params.put("maxPartNo", maxPartNo + "");
        params.put("transcodeType", "1");
        params.put("source", "31");
        params.put("base64Content", parsedToString);

        // The lock, condition and answered flag let this pool thread wait for the asynchronous
        // reply before the loop reads and sends the next part.
        final ReentrantLock lock = new ReentrantLock();
        final Condition done = lock.newCondition();
        final boolean[] answered = {false};
        try {
            // The lock is taken before posting, so the reply callback, which locks the same lock,
            // cannot run its body until this thread releases the lock inside await.
            lock.lock();
            UgcSdk.getInstance().getIPoxy().getHttpRequester().postAsyncRequest("VideoUploadAPI/addVideoMutiPart", params, new RequestCallback() {
                @Override
                public void onRequest(final RequestResult result) {
                    try {
                        lock.lock();
                        UploadVideoResponse response = gson.fromJson(result.result, UploadVideoResponse.class);
                        // a part with no reply, or one the server refused, fails the upload
                        if (response == null || response.getHeader() == null || response.getHeader().getStatus() != 0) {
                            // Thrown on purpose so the catch below handles a refused part and a
                            // parse failure the same way.
                            throw new IllegalStateException("part " + params.get("partNo") + " not uploaded: " + result.result);
                        }
                        uploadedParts++;
                        // Progress is the percentage of finished parts, truncated; for example, 2
                        // of 3 parts gives 66.
                        callback.onProgress((int) (((double) uploadedParts / (double) maxPartNo) * 100));
                        // onSuccess fires only once the last part is confirmed, and it receives
                        // that last part's response.
                        if (maxPartNo == uploadedParts) {
                            callback.onSuccess(response);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Clearing success makes the upload loop stop sending the remaining parts.
                        success = false;
                        callback.onError(e);
                    } finally {
                        // Runs on success and failure alike, so the waiting thread is always
                        // released.
                        answered[0] = true;
                        done.signal();
                        lock.unlock();
                    }
                }
            });
            try {
                // Looping on the flag covers spurious wakeups and a reply that set the flag before
                // this thread began waiting.
                while (!answered[0]) {
                    done.await();
                }
            } catch (InterruptedException e) {
                // An interrupt is only logged, and the method returns without waiting for the
                // reply.
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }
}
