/*
 * Hands out BdMediaMetadataRetriever instances, each set to force MediaCodec, and tracks them in a
 * shared static list capped at three. Asking for a new one when three are tracked releases and
 * drops the oldest first. Callers can release one early or all at once, and every path works under
 * the same lock object.
 */
package com.baidu.ugc.editvideo.view.shaft;

import com.baidu.ugc.editvideo.editvideo.addfilter.BdMediaMetadataRetriever;

import java.util.ArrayList;
import java.util.List;

public class ShaftUtils {

    private static List<BdMediaMetadataRetriever> mBDMediaMetadataRetrievers;
    private static Object mSynObj = new Object();

    /**
     * Always creates a fresh retriever rather than reusing one from the list.
     */
    public static BdMediaMetadataRetriever getBdMediaMetadataRetriever() {
        synchronized (mSynObj) {
            if (mBDMediaMetadataRetrievers == null) {
                mBDMediaMetadataRetrievers = new ArrayList<>();
            }

            if (mBDMediaMetadataRetrievers.size() >= 3) {
                BdMediaMetadataRetriever fetcher = mBDMediaMetadataRetrievers.remove(0);
                fetcher.release();
            }
            
            final BdMediaMetadataRetriever fetcher = new BdMediaMetadataRetriever();
            fetcher.forceUseMediaCodec();
            mBDMediaMetadataRetrievers.add(fetcher);

            return fetcher;
        }

    }

    public synchronized static void removeBdMediaMetadataRetriever(final BdMediaMetadataRetriever bdMediaMetadataRetriever) {
        synchronized (mSynObj) {
            if (mBDMediaMetadataRetrievers == null || bdMediaMetadataRetriever == null) {
                return;
            }

            // Released even when it is not in the list; remove then simply finds nothing.
            bdMediaMetadataRetriever.release();
            mBDMediaMetadataRetrievers.remove(bdMediaMetadataRetriever);
        }
    }

    public synchronized static void releaseBdMediaMetadataRetrievers() {
        synchronized (mSynObj) {
            if (mBDMediaMetadataRetrievers == null) {
                return;
            }
            // Entries are dropped from the list after release, so they no longer count toward the
            // cap of three.
            for (BdMediaMetadataRetriever retriever :
                    mBDMediaMetadataRetrievers) {
                if (retriever != null) {
                    retriever.release();
                }
            }
            mBDMediaMetadataRetrievers.clear();
        }
    }
}
