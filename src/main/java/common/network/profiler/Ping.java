/*
 * Measures how reachable one host is by sending repeated batches of IPv4 probes on a dedicated
 * handler thread, then publishing packet loss and average round-trip time. start creates the
 * thread and posts this runnable. Each run executes one batch through ping, which hands the
 * per-probe results to stat, and then reschedules itself until quit stops the looper. The getters
 * read volatile fields, so other threads see the figures from the most recently finished batch.
 */
package common.network.profiler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import common.network.Inet;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

public class Ping implements Runnable {

    @SuppressWarnings("WeakerAccess")
    public static final int COUNT = 15;
    public static final int TIMEOUT = 4000;
    public static final long UNREACHABLE = -1;

    public static final String TAG = "Ping";

    private int mCount;
    private int mTimeout;
    private String mHostname;
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    /**
     * Starts at total loss so that readers see the host as unreachable until the first batch
     * finishes.
     */
    private volatile double mPacketLoss = 1.0;
    private volatile double mAverageRTT = Double.POSITIVE_INFINITY;

    public Ping(String hostnameOrIp) {
        this(hostnameOrIp, TIMEOUT, COUNT);
    }

    public Ping(String hostnameOrIp, int timeout, int count) {
        mTimeout = timeout;
        mCount = count;
        mHostname = hostnameOrIp;
    }

    /**
     * quit uses the thread created here, so start must be called first.
     */
    public void start() {
        mHandlerThread = new HandlerThread(String.format("Ping-%s", mHostname));
        mHandlerThread.start();
        // Binds the handler to the new thread's looper, so every run and ping happens off the
        // caller's thread.
        mHandler = new Handler(mHandlerThread.getLooper());
        mHandler.post(this);
    }

    public void quit() {
        mHandlerThread.quit();
    }

    public synchronized void ping() {
        long[] roundTripTime = new long[mCount];
        InetAddress dst = null;
        for (short i = 0; i < mCount; ++i) {
            try {
                // Resolution is retried on later probes only while it keeps failing; once it
                // succeeds, the address is reused for the rest of the batch.
                if (dst == null) {
                    dst = InetAddress.getByName(mHostname);
                }
                byte[] addr = dst.getAddress();
                // only IPv4 addresses can be pinged
                if (addr.length != 4) {
                    throw new UnknownHostException("ipv6 ?!!");
                }
                int host = ByteBuffer.wrap(addr).getInt();
                roundTripTime[i] = Inet.ping4(host, mTimeout, i);
            } catch (UnknownHostException e) {
                // A failed lookup or a non-IPv4 address is recorded as a lost probe.
                roundTripTime[i] = UNREACHABLE;
            }
        }
        stat(roundTripTime);
    }

    @Override
    public void run() {
        long now = SystemClock.uptimeMillis();
        ping();
        long end = SystemClock.uptimeMillis();
        // schedule the next round so that each round spans at least timeout * count
        long delay = mTimeout * mCount - (end - now);
        if (delay > 0) {
            mHandler.postDelayed(this, delay);
        } else {
            mHandler.post(this);
        }
    }

    private synchronized void stat(long[] roundTripTime) {
        int successCount = 0;
        long totalRoundTripTime = 0;
        for (long each : roundTripTime) {
            if (each != UNREACHABLE) {
                successCount += 1;
                totalRoundTripTime += each;
            }
        }
        // With 15 probes and 12 successes, loss is 1 - 12/15 = 0.2; multiplying by 1.0 forces
        // floating-point division.
        mPacketLoss = (1 - 1.0 * successCount / roundTripTime.length);
        // The average covers successful probes only.
        mAverageRTT = successCount == 0 ? Double.POSITIVE_INFINITY : 1.0 * totalRoundTripTime / successCount;
    }

    /**
     * ping holds the same monitor, so this call waits for a running batch to end, and the new
     * values apply from the next batch.
     */
    public synchronized void configure(int timeout, int count) {
        mTimeout = timeout;
        mCount = count;
    }

    public double getPacketLoss() {
        return mPacketLoss;
    }

    public double getAverageRTT() {
        return mAverageRTT;
    }

}
