/*
 * Runs HttpRequest jobs on a two-thread pool, tracks the in-flight ones with the caller's tag so
 * they can be cancelled, and posts results back to the main thread. executeRequest submits a
 * request and records its Future and tag. The request calls removeRequest when it finishes,
 * cancelRequest interrupts and drops requests whose tag is the same object, and release cancels
 * all of them and shuts the pool down. Changes to the list in these methods happen under the
 * instance's monitor.
 */
package com.baidu.ugc.network;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * http请求结构。
 * request 作为线程池的一个工作线程。
 * 支持将所有的网络请求和回调包装在一个request中。
 */
public class HttpManager {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built manager
     * to other threads.
     */
    private static volatile HttpManager instance = null;
    private final ExecutorService mThreadPool;
    private List<HttpRequest> mList;
    private Handler mHandler;

    public HttpManager() {
        // With two workers, at most two tasks run at once, counting both requests and the
        // background cache refreshes that HttpRequest submits.
        mThreadPool = Executors.newFixedThreadPool(2);
        mList = new ArrayList<>();
        // Bound to the main looper, so everything passed to runOnUiThread runs on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static HttpManager getInstance() {
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runnables sent here are not added to mList, so cancelRequest and release can only stop them
     * through shutdownNow.
     */
    public void submitThread(Runnable runnable) {
        mThreadPool.submit(runnable);
    }

    public void executeRequest(Object tag, HttpRequest request) {
        synchronized (this) {
            // The Future and tag are set after submit but inside the lock. removeRequest takes the
            // same lock, so a request that finishes quickly cannot be removed before it has been
            // added.
            Future future = mThreadPool.submit(request);
            request.setFuture(future);
            request.setTag(tag);
            mList.add(request);
        }
    }

    /**
     * 取消请求
     *
     * @param tag : 注意对象的内存泄漏
     */
    public void cancelRequest(Object tag) {
        synchronized (this) {
            List<HttpRequest> list = null;
            for (HttpRequest httpRequest : mList) {
                // Tags are compared by identity, not equals. A matching request without a Future
                // stays in the list.
                if (httpRequest.getTag() == tag) {
                    if (httpRequest.getFuture() != null) {
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        list.add(httpRequest);
                        // cancel(true) interrupts a running request. HttpRequest.run checks
                        // isCancelled before posting its result, so a cancelled request delivers
                        // nothing to the UI.
                        httpRequest.getFuture().cancel(true);
                    }
                }
            }
            if (list != null) {
                mList.removeAll(list);
            }
        }
    }

    /**
     * request 完成请求后移除
     *
     * @param request
     */
    void removeRequest(HttpRequest request) {
        synchronized (this) {
            mList.remove(request);
        }
    }

    /**
     * 主线程
     *
     * @param runnable
     */
    void runOnUiThread(Runnable runnable) {
        mHandler.post(runnable);
    }

    /**
     * After release the instance is null, so the next getInstance builds a new manager with a
     * fresh pool. shutdownNow interrupts the old pool's workers.
     */
    public static void release() {
        if (instance != null) {
            if (instance.mList != null) {
                synchronized (instance) {
                    for (HttpRequest request : instance.mList) {
                        if (request != null && request.getFuture() != null) {
                            request.getFuture().cancel(true);
                        }
                    }
                    instance.mList.clear();
                }
            }
            if (instance.mThreadPool != null) {
                instance.mThreadPool.shutdownNow();
            }
            instance = null;
        }

    }
}
