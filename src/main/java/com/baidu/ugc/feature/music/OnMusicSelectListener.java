/*
 * Single callback that reports a chosen track as audio play data plus its music metadata.
 */
package com.baidu.ugc.feature.music;

import com.baidu.ugc.bean.MusicData;
import com.baidu.ugc.editvideo.player.AudioPlayData;

public interface OnMusicSelectListener {

    void onMusicSelect(AudioPlayData baseAudioPlayData, MusicData musicData);
}
