package com.baidu.ugc.editvideo.record.source.multimedia.exo;

import com.baidu.ugc.editvideo.record.source.multimedia.exo.definition.IPositionUnit;
import com.baidu.ugc.editvideo.record.source.multimedia.exo.definition.IPositionUnitList;

import java.util.List;

/**
 * Helper
 */
public class PositionsHelper {
    /**
     * Binary search.
     *
     * @param list     Segments ordered by start position.
     * @param position Target position.
     * @return Index of Segment contains or is closer to the position. -1 when list is null or empty,
     * position is negative or lies before the first segment.
     */
    public static int searchStartIndex(List<? extends IPositionUnit> list, long position) {
        // Returns the index of the last segment whose start is at or before position. With starts
        // [0, 100, 200] and position 150, the result is 1. A position past every start gives the
        // last index. If starts repeat, an exact match may return any of the equal indexes.
        if (list != null && list.size() > 0 && position >= 0) {
            int low = 0;
            int high = list.size() - 1;
            while (low <= high) {
                int mid = (low + high) >>> 1;
                long startPos = list.get(mid).getStartPos();
                if (startPos < position) {
                    low = mid + 1;
                    // If the next start already passes position, mid is the answer and the search
                    // stops early.
                    if (low <= high) {
                        if (list.get(low).getStartPos() > position) {
                            return mid;
                        }
                    }
                } else if (startPos > position) {
                    // mid's start is past position, so mid itself is dropped. The new mid is
                    // checked as a possible answer and then becomes the upper bound.
                    mid = mid - 1;
                    if (low <= mid) {
                        if (list.get(mid).getStartPos() <= position) {
                            return mid;
                        }
                    }
                    high = mid;
                } else {
                    return mid;
                }
            }
            // Once the range empties, high is the last start not past position. It is -1 when
            // every start exceeds position.
            return high;
        }
        return -1;
    }

    /**
     * Binary search.
     *
     * @param pul      Segments ordered by start position.
     * @param position Target position.
     * @return Index of Segment contains or is closer to the position. -1 when list is null or empty,
     * position is negative or lies before the first segment.
     */
    public static int searchStartIndex(IPositionUnitList pul, long position) {
        // Same search as the List overload, read through IPositionUnitList.
        if (pul != null && pul.positionUnitSize() > 0 && position >= 0) {
            int low = 0;
            int high = pul.positionUnitSize() - 1;
            while (low <= high) {
                int mid = (low + high) >>> 1;
                long startPos = pul.getStartPosition(mid);
                if (startPos < position) {
                    low = mid + 1;
                    if (low <= high) {
                        if (pul.getStartPosition(low) > position) {
                            return mid;
                        }
                    }
                } else if (startPos > position) {
                    mid = mid - 1;
                    if (low <= mid) {
                        if (pul.getStartPosition(mid) <= position) {
                            return mid;
                        }
                    }
                    high = mid;
                } else {
                    return mid;
                }
            }
            return high;
        }
        return -1;
    }

}
