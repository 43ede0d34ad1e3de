package com.baidu.ugc.ar.duar;

/**
 * A Baidu AR sticker found in the local sticker folder (DuFileStickerManager), not in the list
 * from the server; it needs no download.
 */
public class DuFileFaceItem extends DuFaceItem {
}
