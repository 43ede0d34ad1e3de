/*
 * Holds one photo's metadata and model outputs as public mutable fields that the album generators
 * fill in and filter on; toString supplies the description that each AlbumItem carries.
 */
package com.baidu.feedcv.aiphoto.album;

import com.baidu.feedcv.aiphoto.utils.HashUtils;

import java.io.Serializable;
import java.util.List;

public final class DetailPhotoInfo implements Serializable {
    public String path;
    public long dateMillis;
    public long addedMillis;
    public int width;
    public int height;
    public int orientation;
    public int personCount;
    public float sharpness;
    public double lat;
    public double lng;
    public List<String> predictResults;
    public float nimaScore;
    public String label;
    public int status = 0;
    /**
     * Left at -2.0 when unset, which passes the outdoor filter's at-most-0.5 test.
     */
    public float inDoor = -2.0f;

    @Override
    public String toString() {
        return "DetailPhotoInfo{path='" + this.path + "', date=" + this.dateMillis +
                ", predictResults=" + HashUtils.joinList(this.predictResults) +
                ", nimaResults=" + this.nimaScore +
                ", inDoor=" + this.inDoor + '}';
    }
}
