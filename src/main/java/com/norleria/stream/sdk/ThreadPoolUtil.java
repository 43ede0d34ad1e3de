/*
 * Runs the SDK's background calls on a shared bounded pool: 2 core threads, at most 8, a 2-slot
 * queue and an 8-second idle timeout for extra threads. execute(Runnable) refuses work up front
 * when active threads reach the maximum, and both execute overloads turn a
 * RejectedExecutionException into false, so callers get a boolean instead of an exception.
 */
package com.norleria.stream.sdk;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolUtil {

    private static int CORE_POOL_SIZE     = 2;
    private static int MAX_POOL_SIZE      = 8;
    private static int KEEP_ALIVE_TIME    = 8;
    /**
     * Once 2 core threads are busy and 2 tasks wait here, new tasks start extra threads up to 8;
     * past that the executor rejects.
     */
    private static BlockingQueue workQueue =
            new ArrayBlockingQueue<Runnable>(CORE_POOL_SIZE);

    private static ThreadFactory threadFactory=new ThreadFactory() {

        private final AtomicInteger integer=new AtomicInteger();

        @Override
        public final Thread newThread(Runnable r) {
            return new Thread(r,"myThreadPool thread:"+integer.getAndIncrement()   );
        }
    };

    private static ThreadPoolExecutor threadPool=new ThreadPoolExecutor(
            CORE_POOL_SIZE,
            MAX_POOL_SIZE,
            KEEP_ALIVE_TIME,
            TimeUnit.SECONDS,
            workQueue,
            threadFactory);

    private ThreadPoolUtil(){};

    public static boolean execute(Runnable command) {
        if (isFull())
            return false;
        try {
            threadPool.execute(command);
        } catch (RejectedExecutionException e) {
            return false;
        }
        return true;
    }

    /**
     * Skips the isFull check; false when the pool refuses the task.
     */
    public static boolean execute(FutureTask futureTask){
        try {
            threadPool.execute(futureTask);
        } catch (RejectedExecutionException e) {
            return false;
        }
        return true;
    }

    public static void cancel(FutureTask futureTask){
        futureTask.cancel(true);
    }

    public static boolean isFull() {
        // getActiveCount is approximate, so the rejection catch in execute covers tasks this check
        // lets through.
        return (threadPool.getActiveCount()>=
                threadPool.getMaximumPoolSize());
    }

}
